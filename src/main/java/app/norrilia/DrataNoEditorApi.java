package app.norrilia;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.SalesDocument;
import app.model2.NamedEntry;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.order.list.FreeProductFragment;

import app.service.SaleService;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.List;

/**
 * Contract a sales document editor must meet to give helpers its settings, document and services.
 */
public interface DrataNoEditorApi {
    /**
     * @return 单据类型标题
     */
    String getTypeLabel();

    /**
     * @return Sales Organization
     */
    String getSalesOrg();

    /**
     * @return Distribution channel
     */
    String getDistributionChannel();

    /**
     * @return Request Code
     */
    int getRequestCode();

    /**
     * @return The currently used language key
     */
    String getLanguage();

    /**
     * @return is item allowed to delete
     */
    boolean isDeletable(Long itemId);

    /**
     * @return is item already in document
     */
    boolean isItemInDocument(Long itemId, Long exchangeGroupId);

    /**
     * @return is item key locked
     */
    boolean isLocked(Long id);

    /**
     * @return The number of positions that should be displayed on the amounts
     */
    int getDecimals();

    /**
     * @return The number of positions that should be displayed on the quantities
     */
    int getQuantityDecimals();

    /**
     * @return The currency key
     */
    String getCurrency();

    /**
     * @return The tax code
     */
    String getTaxCode();

    /**
     * @return default counting unit
     */
    String getUnit();

    /**
     * @return The page size
     */
    int getPageSize();

    String getPartnerName();

    /**
     * clear the caches
     */
    void clearCache();

    /**
     * @return The selected article discount mode
     */
    int getDiscountMode();

    /**
     * @return The action type
     */
    String getDescription();

    /**
     * @return The number of warehouses
     */
    int getWarehouseCount();

    /**
     * @return The number of items inside the document
     */
    int getItemCount();

    /**
     * Value formatter
     */
    String formatValue(String value);

    /**
     * Prepare the document
     */
    void prepareDocument(SalesDocument document);

    /**
     * Opens a document editor
     */
    void openDocumentEditor(Activity context, Assignment2 assignment, boolean negDoc, boolean isSalesOfPacks, SalesDocument finalDocument, String name);

    int getVersion();

    /**
     * The flags choose between a detached copy and a reload of the stored document.
     */
    BaseEntity loadDocumentResult(Long id, boolean isDetached, boolean isReload) throws BusinessException;

    /**
     * Opens the item selection
     */
    void openItemSelection(Context context, long style, boolean reload);

    /**
     * Checks the sales document item
     */
    DrataNoItemFragment checkItems(boolean active, boolean mode, DrataNoItem item, int firstOffset, DocumentHolder view, List<DrataNoItem> data, String supplier, OrderPolicyCache attr);

    /**
     * Remove an item from the document
     *
     * @throws BusinessException e
     */
    void removeItem(Long item) throws BusinessException;

    int getDocumentStatus();

    Date getDocumentDate(Long id) throws BusinessException;

    /**
     * Passes the confirm callback on to the rest controller when the document is sent.
     */
    void submitDocument(SalesDocument doc, boolean flag, boolean place, Activity context, RestServiceController.ConfirmCallback savedDocumentDate);

    void saveDocument(SalesDocument document, boolean finish) throws BusinessException;

    void deleteDocument(SalesDocument document) throws BusinessException;

    /**
     * Attach a sales document
     */
    void attachDocument(Long param, SalesDocument doc);

    void copyDocument(SalesDocument doc, Activity context);

    void sendDocument(SalesDocument doc, Activity context);

    void printDocument(SalesDocument doc, Activity context);

    void validateDocument(SalesDocument doc, boolean isFinish) throws BusinessException;

    void exportDocument(SalesDocument doc, Activity context);

    void shareDocument(SalesDocument doc, Activity context);

    /**
     * Reloads a single item and reports the result through the callback.
     */
    void reloadItem(Long itemId, SalesDocument document, Activity activity, RestServiceController.ConfirmCallback callback);

    void showDialogMessage(String title, String text, String date);

    void updateDocumentFlag(SalesDocument doc, Boolean param) throws BusinessException;

    FreeProductFragment getServiceConfig();

    void refreshList();

    /**
     * @return 文档持有者
     */
    DocumentHolder getDocumentHolder();

    /**
     * 公共编辑容器
     */
    AbstractDrataNoItemsFragment getEditorFragment();

    /**
     * @return 位置申请服务
     */
    LocationFetcher getGpsService(Context context);

    /**
     * @return document header fragment
     */
    DrataNoHeaderFragment getEditorPresenter();

    /**
     * @return customer name
     */
    String getCustomerName();

    SaleService getPresenterState();

    List<NamedEntry> findSummaries(Customer2 sel2);

    /**
     * Together with getMinItems this gives the allowed number of items in a document.
     */
    int getMaxItems();

    int getMinItems();
}
