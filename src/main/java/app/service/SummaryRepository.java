/*
 * Declares summary and sales document queries over SaleService and RouteReportService. It covers
 * existence checks, counts, item searches with policy filters, loading of summaries and orders,
 * and renaming and closing. The results of listSummaryEntries, listSummaryByName and
 * findSummaryItems are marked NonNull, so callers need not null-check them. Only some methods
 * declare BusinessException.
 */
package app.service;

import app.ledger.ExtendedRecord;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.OrderData;
import app.model2.DrataNoSettlementRespiteData;
import app.model2.SalesDocument;

import app.model4.PolicyInterpretationFilterData;

import app.pricing.SortOrder;
import app.pricing.SortType;

import products.filter.FilterConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface SummaryRepository extends SaleService, RouteReportService {
    boolean hasSummary(@NonNull Long entityId);

    @NonNull
    List<CartItem> listSummaryEntries(@NonNull String code, @NonNull Long departmentDocId, boolean isLimitedVersion, Long customerCode, Long clientForFilter, PolicyInterpretationFilterData searchData);

    /**
     * Returns a boxed Integer count and declares BusinessException, while hasSummary answers a
     * yes-or-no question about an entity id without declaring it.
     */
    Integer countSummaries(Long entityId) throws BusinessException;

    boolean hasSummaries(List<OrderData> list);

    void renameSummary(String currentName, Long projectCode) throws BusinessException;

    /**
     * The current id must not be null, while updateWelcome is a boxed Integer that may be null.
     */
    void closeSummary(@NonNull Long currentId, @Nullable final Integer updateWelcome) throws BusinessException;

    List<SalesDocument> listSummaryLines(Long documentCode) throws BusinessException;

    ExtendedRecord findSummaryTotal(Long aClass) throws BusinessException;

    List<OrderData> listAllSummaries() throws BusinessException;

    @NonNull
    List<CartItem> listSummaryByName(@NonNull String name, boolean includeExport, Long userProjectSettingCode, Long productCodeFilter, Long locationNameFilter, Long currencyCodeFilter, Long orderCodeFilter, PolicyInterpretationFilterData filters);

    /**
     * Takes a fromLocal flag alongside the product name. The name is the only argument marked
     * NonNull.
     */
    @NonNull
    List<CartItem> findSummaryItems(@NonNull String productName, Long priceGroup, boolean fromLocal, final Long categoryId, final Long showExtra, PolicyInterpretationFilterData filters);

    OrderData loadSummary(Long id, boolean filterPref) throws BusinessException;

    /** The sales document with this id, with its lines and/or its parent document as asked. */
    SalesDocument loadOrder(Long id, boolean includeChildren, boolean includeParent);

    boolean isSummaryBetween(Long a, Date startDate, Date endDate) throws BusinessException;

    /**
     * Both the summary id and the result are marked NonNull, so this lookup declares it always
     * returns a value.
     */
    @NonNull
    DrataNoSettlementRespiteData findSummaryDetail(@NonNull Long summary);

    /**
     * Takes no argument, so whether a summary is open depends on state inside the implementation.
     */
    boolean isSummaryOpen();

    ExtendedRecord findSummaryHeader(Long documentCode) throws BusinessException;

    List<OrderData> listSummaryRows(Long startOrder) throws BusinessException;

    List<OrderData> listClientRecordsByRoute(Long startOrder, Date startDate, Date endDate) throws BusinessException;

    List<OrderData> listClientRecordsInPeriod(Date startDate, Date endDate) throws BusinessException;

    List<CartItem> searchSummary(String[] attrValsFilter, List<Attribute> countingRunFilterValues, Long groupForFilter, int containerItemsFilter, String status, boolean showVisibleProducts, boolean filterActive, Long customerCode, Long orderCode, @Nullable PolicyInterpretationFilterData searchParams, @Nullable FilterConfig config);

    /**
     * Unlike searchSummary, this also receives a CartItem list, a sort type and a sort direction,
     * and its FilterConfig is not marked Nullable.
     */
    List<CartItem> searchSummaryItems(String[] allowedFilters, List<Attribute> availableValues, int futureOnly, String title, boolean onlyChanged, boolean hasNotes, Long providerUnitId, Long refId, SortType typeOfSort, SortOrder sortDirection, List<CartItem> list, String makats, Long productCode, Long accountCode, Long labelCode, PolicyInterpretationFilterData policySearchParams, FilterConfig FillFilterByDate);

    List<OrderData> listSummaryNotes(Long version) throws BusinessException;

    List<OrderData> listSummaryDetails(Long id) throws BusinessException;

    OrderData findSummaryByKey(Long key, boolean condition) throws BusinessException;
}
