/*
 * Persists return permits, their items and return reasons in local SQLite tables and rebuilds them
 * as model objects. Writing turns each referenced object into a local row id through the
 * collaborating DAOs, then inserts the permit row first and its attachments, items and item
 * allotments after it, so each can carry the id just created. Reading reverses the mapping column
 * by column, loads items per permit, and links each item to its parent by item index once the
 * whole item list is read. Return reasons are synced in bulk: commitPending flags every reason
 * deleted, and updateItems or createItems leave rewritten or new reasons unflagged.
 */
package app.talledex;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.database.DocumentDao;
import app.distribution.DistributionDao;
import app.model2.AbstractDocument;
import app.model2.Customer3;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnItemData;
import app.model2.PelriVoData;
import app.model2.Resource2;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.ServiceOrder;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.provider.TellaTecDao;
import app.pelrivo.PelriVoColumns;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dratano.DistributionAssignmentDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.tour3.TourActivityDao;
import app.util.DateTimeUtils;
import dao.broker.sql.MainBrokerSqlDao;
import db.schema.MainBrokerDao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the return-permit DAO interface over the database handle inherited from DaoBase.
 * Interface methods that do not apply to return permits throw UnsupportedOperationException or do
 * nothing.
 */
public class PelriVoDao extends DaoBase implements app.pelrivo.PelriVoDao {

    /**
     * Resolves lookup data in both directions between server keys and local row ids: payment
     * agreements, currencies, sales types, sales areas and named lookup entries.
     */
    private DataDao dataDao;
    /**
     * Product, measurement unit, stock and tracking factor collection lookups used when items are
     * written and read.
     */
    private ProductRepository productRepository;
    /**
     * Finds the registrant's open user location period row when writing and its header when
     * reading.
     */
    private DocumentDao documentDao;
    /**
     * Free product policy lookups for item rows.
     */
    private EnforcementDao enforcementDao;
    /**
     * Customer, sales account and address lookups; it also creates a missing sales account during
     * insert.
     */
    private CustomerDao customerDao;
    /**
     * Plant lookups, held as a PlantDao behind the TellaTecDao type.
     */
    private TellaTecDao plantDao;
    /**
     * Loads the distribution assignment stored in FK_DIST_ASSIGNMENT when reading.
     */
    private DistributionDao distributionDao;
    /**
     * Handles allotments, attachments, signature, creation date and pending documents for permits;
     * it is built with PelriVoTableInfo.
     */
    private SalesDocumentDao salesDocumentDao;
    /**
     * Loads the main broker for FK_MAIN_BROKER when reading.
     */
    private MainBrokerDao mainBrokerDao;

    /**
     * Every collaborator is built over the same accessor, so all of them read and write the same
     * database as this DAO.
     */
    public PelriVoDao(SqliteAccessor accessor) {
        super(accessor);
        this.dataDao = new SalesDatabaseDao(accessor);
        this.productRepository = new ProductDao(accessor);
        this.documentDao = new CyvoTroDaoImpl(accessor);
        this.enforcementDao = new SalesPolicyDao(accessor);
        this.customerDao = new app.customer.CustomerDao(accessor);
        this.plantDao = new PlantDao(accessor);
        this.distributionDao = new DistributionAssignmentDaoImpl(accessor);
        this.salesDocumentDao = new SalesDocumentDao(accessor, new PelriVoTableInfo());
        this.mainBrokerDao = new MainBrokerSqlDao(accessor);
    }

    // With deletePartial set, prices and allotments are not written and deleted items are skipped.
    private Long insertPermit(SalesDocument response, boolean deletePartial) throws CreateException {
        Long docId;
        // The cast means any SalesDocument that is not a PelriVoData fails here with a
        // ClassCastException before anything is written.
        PelriVoData pelriVo = (PelriVoData) response;
        try {
            ContentValues permitValues = buildPermitValues(pelriVo, deletePartial);
            // CREATE_DATE is set only on insert; buildPermitValues stamps CHANGE_DATE, so a new
            // row holds the current time in both.
            permitValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            docId = this.database.insertRow("TBL_DM_RETURN_PERMIT", null, permitValues);
            // The new row id is written back into the caller's object so the caller can use it
            // right away.
            pelriVo.setId(docId);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", pelriVo);
        }
        // Permit attachments go in only after the permit row exists, because they are keyed by
        // docId. They are skipped for a partial insert or when there are none.
        if (!(deletePartial || pelriVo.getAttachments() == null || pelriVo.getAttachments().isEmpty())) {
            this.salesDocumentDao.insertAllotments(pelriVo.getAttachments(), docId);
        }
        // Items are inserted one by one in list order, each after the permit so it can point at
        // docId. A full insert also writes items marked deleted.
        for (ReturnItemData submittedItem : pelriVo.getItems()) {
            if (!deletePartial || !submittedItem.isDeleted()) {
                try {
                    // buildItemValues puts the tracking factor's own id into the collection
                    // column; the block below replaces it with the id of a matching stock
                    // collection.
                    ContentValues itemValues = buildItemValues(submittedItem, docId, deletePartial);
                    if (submittedItem.getTrackingFactor() != null) {
                        Long defaultCollectionId;
                        try {
                            // Looks for an existing stock collection matching all ten tracking
                            // values (code, batch, lot, serial and expiry, each with its id) and
                            // uses its row id. When that lookup throws FinderException, the
                            // tracking factor is saved as a new collection and the returned id is
                            // used instead.
                            defaultCollectionId = this.productRepository.findProductStock(submittedItem.getTrackingFactor().getCode(), submittedItem.getTrackingFactor().getCodeId(), submittedItem.getTrackingFactor().getBatchNumber(), submittedItem.getTrackingFactor().getBatchId(), submittedItem.getTrackingFactor().getLotNumber(), submittedItem.getTrackingFactor().getLotId(), submittedItem.getTrackingFactor().getSerialNumber(), submittedItem.getTrackingFactor().getSerialId(), submittedItem.getTrackingFactor().getExpiry(), submittedItem.getTrackingFactor().getExpiryId()).getId();
                        } catch (FinderException e2) {
                            defaultCollectionId = this.productRepository.saveAttachment(submittedItem.getTrackingFactor());
                        }
                        itemValues.put("FK_TRACKING_FACTOR_COLLECTION", defaultCollectionId);
                    }
                    Long entryId = this.database.insertRow("TBL_DM_RETURN_PERMIT_ITEM", null, itemValues);
                    // The item gets its row id before its allotments are written against it.
                    submittedItem.setId(entryId);
                    // Item allotments go through insertFilteredAllotments keyed by the item row
                    // id, not the permit id. They are skipped for partial inserts or empty lists.
                    if (!(deletePartial || submittedItem.getAllotments() == null || submittedItem.getAllotments().isEmpty())) {
                        this.salesDocumentDao.insertFilteredAllotments(submittedItem.getAllotments(), entryId);
                    }
                } catch (FinderException e3) {
                    // Lookup and database failures for one item are both wrapped with that item
                    // attached and end the loop, so items after it are not written.
                    throw new CreateException(e3, "\u0642\u0644\u0645 \u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", submittedItem);
                } catch (DataBaseException e4) {
                    throw new CreateException(e4, "\u0642\u0644\u0645 \u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", submittedItem);
                }
            }
        }
        return docId;
    }

    private ContentValues buildPermitValues(PelriVoData permit, boolean sparse) throws FinderException {
        ContentValues row = new ContentValues();
        try {
            row.put("SRV_PK", permit.getSrvPk() == null ? null : permit.getSrvPk());
            row.put("NUMBER", permit.getNumber() == null ? null : permit.getNumber());
            row.put("SALES_EMPLOYEE_NAME", permit.getReference() == null ? null : permit.getReference());
            // FK_TOUR_ITEM takes the permit type's id as is, without a lookup; readPermits
            // rebuilds only that id into a ServiceOrder.
            row.put("FK_TOUR_ITEM", permit.getPermitType() == null ? null : permit.getPermitType().getId());
            row.put("FK_DIST_ASSIGNMENT", permit.getBilling() == null ? null : permit.getBilling().getId());
            Long customerRowId = null;
            // The customer is resolved by server id to its local row, and a failed lookup ends the
            // build. The row id is kept because a missing agent is created under it below.
            if (permit.getCustomerRecord() != null) {
                customerRowId = this.customerDao.loadCustomerById(permit.getCustomerRecord().getServerId(), false).getId();
            }
            row.put("FK_CSMR", customerRowId);
            Long agentRowId = null;
            // The sales account is matched by its secondary id, and a null result leaves the
            // column null. A FinderException instead creates the account under the customer row;
            // if that creation fails, the column is also left null rather than failing the insert.
            if (permit.getAgent() != null) {
                try {
                    Suggestion existing = this.customerDao.findRecordByCustomerId(permit.getAgent().getSecondaryId());
                    if (existing != null) {
                        agentRowId = existing.getId();
                    }
                } catch (FinderException e) {
                    List<Suggestion> pending = new ArrayList();
                    pending.add(permit.getAgent());
                    try {
                        this.customerDao.createCustomerItems(customerRowId, pending);
                        // The new id is read from the object that was passed in for creation.
                        agentRowId = pending.get(0).getId();
                    } catch (CreateException e2) {
                        agentRowId = null;
                    }
                }
            }
            row.put("FK_SLACC_ACCOUNT", agentRowId);
            // There is no null check here: the user location period, its user and its location
            // must all be present, and an open registrant row must exist for those two server
            // keys.
            row.put("FK_USRSLOF_REGISTRANT",  documentDao.findOpenByKeyPair(permit.getUserLocationPeriod().getUser().getSrvPk(), permit.getUserLocationPeriod().getLocation().getServerId()).getId());
            // DATE is required as well and is stored as epoch milliseconds.
            row.put("DATE", Long.valueOf(permit.getDate().getTime()));
            row.put("FK_PAYAGR", permit.getPaymentAgreement() == null ? null : this.dataDao.findPaymentAgreement(permit.getPaymentAgreement().getSecondId()).getId());
            row.put("FK_ADRS", permit.getAddress() == null ? null : this.customerDao.findHeaderByCustomerId(permit.getAddress().getSrvPk()).getId());
            // Partial inserts leave the four amount columns out of the row entirely, so the
            // table's defaults apply to them.
            if (!sparse) {
                row.put("PRICE", permit.getPrice() == null ? null : permit.getPrice());
                row.put("NET_PRICE", permit.getNetPrice() == null ? null : permit.getNetPrice());
                row.put("ADDITION_AMOUNT", permit.getAdditionAmount() == null ? null : permit.getAdditionAmount());
                row.put("REDUCTION_AMOUNT", permit.getReductionAmount() == null ? null : permit.getReductionAmount());
            }
            row.put("DESCRIPTION", permit.getDescription() == null ? null : permit.getDescription());
            row.put("FK_CRNCY", permit.getCurrency() == null ? null : this.dataDao.findCurrency(permit.getCurrency().getSrvPk()).getId());
            row.put("FK_SLTP", permit.getSalesType() == null ? null : this.dataDao.findSalesType(permit.getSalesType().getSecondId()).getId());
            row.put("FK_SLAR", permit.getSalesArea() == null ? null : this.dataDao.findContactLink(permit.getSalesArea().getSecondId()).getId());
            row.put("FK_LKP_PAYER_TYPE", permit.getPayerType() == null ? null : this.dataDao.findLookupByCodes(permit.getPayerType().getCode(), permit.getPayerType().getSortKey()).getId());
            row.put("FK_LKP_STATUS", permit.getStatus() == null ? null : this.dataDao.findNamedEntryByCodes(permit.getStatus().getCode(), permit.getStatus().getSortKey()).getId());
            row.put("FK_PLANT", permit.getPlant() == null ? null : this.plantDao.findAssignment(permit.getPlant().getSrvPk()).getId());
            // Latitude, longitude and provider all come from the geolocation. When a geolocation
            // is present its provider type must be set too, because its id is read without a
            // check.
            row.put("LATITUDE", permit.getGeoLocation() == null ? null : permit.getGeoLocation().getLatitude());
            row.put("LONGITUDE", permit.getGeoLocation() == null ? null : permit.getGeoLocation().getLongitude());
            row.put("FK_LKP_PROVIDER", permit.getGeoLocation() != null ? permit.getGeoLocation().getProviderType().getId() : null);
            // When OPERATION_DATE is unset it is left out of the row entirely, unlike the columns
            // that are put as null.
            if (permit.getOperationDate() != null) {
                row.put("OPERATION_DATE", Long.valueOf(permit.getOperationDate().getTime()));
            }
            row.put("CHANGE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
            // A null flag is stored as false.
            row.put("HAS_ADJUSTMENT_CALCULATION", Boolean.valueOf(permit.getApproved2() != null ? permit.getApproved2().booleanValue() : false));
            // The broker's id is stored directly, with no lookup; an absent broker writes an
            // explicit null.
            if (permit.getBroker() != null) {
                row.put("FK_MAIN_BROKER", permit.getBroker().getId());
            } else {
                row.putNull("FK_MAIN_BROKER");
            }
            return row;
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc");
        }
    }

    private ContentValues buildItemValues(ReturnItemData item, Long docRowId, boolean sparse) throws FinderException {
        ContentValues row = new ContentValues();
        try {
            // Every item row points at the permit row inserted just before it.
            row.put("FK_RETURN_PERMIT", docRowId);
            // The reason's owner id is matched against SRV_PK in the reason table, and the column
            // stores the local _id that is found; queryItems reads it back by _id.
            row.put("FK_RETURN_REASON", item.getDetail() == null ? null : findReasonBySrvPk(item.getDetail().getOwnerId()).getId());
            row.put("SRV_PK", item.getSecondId() == null ? null : item.getSecondId());
            row.put("ITEM_INDEX", item.getItemIndex() == null ? null : item.getItemIndex());
            // An item with no product unit or no product leaves this column null.
            row.put("FK_PRODUCT", item.getProductUnit() == null || item.getProductUnit().getProduct() == null ? null : this.productRepository.findProductBySrvPk(item.getProductUnit().getProduct().getAmount(), false).getId());
            // When a product unit is present its unit must be set, because the measurement unit is
            // looked up by the unit's secondary id without a check.
            row.put("FK_MEUN", item.getProductUnit() == null ? null : this.productRepository.findMeasurementUnitBySrvPk(item.getProductUnit().getUnit().getSecondaryId()).getId());
            row.put("QUANTITY", item.getQuantity() == null ? null : item.getQuantity());
            row.put("DESCRIPTION", item.getDescription() == null ? null : item.getDescription());
            row.put("FK_SLAR", item.getSalesArea() == null ? null : this.dataDao.findContactLink(item.getSalesArea().getSecondId()).getId());
            if (!sparse) {
                // A missing fee is stored as the string "-1", which queryItems later reads back
                // through getDouble as "-1.0".
                row.put("FEE", item.getFee() == null ? new BigDecimal(-1).toString() : item.getFee());
                row.put("PRICE", item.getPrice() == null ? null : item.getPrice());
                row.put("NET_PRICE", item.getNetPrice() == null ? null : item.getNetPrice());
                row.put("ADDITION_AMOUNT", item.getAdditionAmount() == null ? null : item.getAdditionAmount());
                row.put("REDUCTION_AMOUNT", item.getReductionAmount() == null ? null : item.getReductionAmount());
            }
            // The parent is recorded by its item index, not its row id, so queryItems can relink
            // it by index within the same result.
            row.put("PARENT_ITEM_INDEX", item.getParentItem() == null ? null : item.getParentItem().getItemIndex());
            row.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getFreeProductPolicy() == null ? null : this.enforcementDao.getById(item.getFreeProductPolicy().getLinkedId()).getId());
            row.put("FK_LKP_TYPE", item.getItemType() == null ? null : this.dataDao.findLookupByCodes(item.getItemType().getCode(), item.getItemType().getSortKey()).getId());
            row.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getConditionRowId() == null ? null : item.getConditionRowId());
            // On insert, insertPermit overwrites this id with the resolved stock collection id.
            if (item.getTrackingFactor() != null) {
                row.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
            }
            // The two price-based columns are always written, either as a value or as an explicit
            // null.
            if (item.getPriceBasedUnitRef() != null) {
                row.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
            } else {
                row.putNull("PRICE_BASED_UNIT_REF");
            }
            if (item.getPriceBasedFee() != null) {
                row.put("PRICE_BASED_FEE", item.getPriceBasedFee());
                return row;
            }
            // Reached only when there is no price-based fee.
            row.putNull("PRICE_BASED_FEE");
            return row;
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc");
        }
    }

    /**
     * Returns the first item whose index equals parentIndex, or null when none matches. Only items
     * in the passed list can be found, and items built by queryItems always have an index set.
     */
    private DrataNoItem findParentItem(int parentIndex, List<DrataNoItem> allItems) {
        DrataNoItem parentItem = null;
        for (DrataNoItem potentialParent : allItems) {
            if (potentialParent.getItemIndex().equals(Integer.valueOf(parentIndex))) {
                parentItem = potentialParent;
                break;
            }
        }
        return parentItem;
    }

    /**
     * Reads item rows matching a raw selection, fills every lookup through the collaborating DAOs,
     * then links parents by index. The cursor is closed in every case, including when a lookup
     * fails midway.
     */
    private List<DrataNoItem> queryItems(String selection, boolean deep) throws FinderException {
        Cursor itemCursor = null;
        try {
            itemCursor = this.database.query2("TBL_DM_RETURN_PERMIT_ITEM", PelriVoColumns.RETURN_PERMIT_ITEM_COLUMNS, selection, null);
            List<DrataNoItem> localItems = new ArrayList();
            while (itemCursor.moveToNext()) {
                ReturnItemData line = new ReturnItemData();
                line.setId(Long.valueOf(itemCursor.getLong(itemCursor.getColumnIndex("_id"))));
                line.setServerId(Long.valueOf(itemCursor.getLong(itemCursor.getColumnIndex("SRV_PK"))));
                line.setItemIndex(Integer.valueOf(itemCursor.getInt(itemCursor.getColumnIndex("ITEM_INDEX"))));
                if (!itemCursor.isNull(itemCursor.getColumnIndex("FK_RETURN_REASON"))) {
                    // The stored reason key is a local _id, so it is loaded by _id here and not by
                    // server key.
                    line.setDetail(findPermitItem(Long.valueOf(itemCursor.getLong(itemCursor.getColumnIndex("FK_RETURN_REASON")))));
                }
                // The product is loaded from FK_PRODUCT with no null check.
                Product2 productAmount = this.productRepository.loadStockLight(Long.valueOf(itemCursor.getLong(itemCursor.getColumnIndex("FK_PRODUCT"))), true);
                int traCursorIndex = itemCursor.getColumnIndex("FK_MEUN");
                if (!itemCursor.isNull(traCursorIndex)) {
                    // The unit is rebuilt in two steps: the FK_MEUN row gives a secondary id, and
                    // the price entry for that id and the product's amount becomes the item's
                    // unit, with the product attached.
                    ProductUnit priceStock = this.productRepository.findPriceByTypeAndProduct(productAmount.getAmount(), this.productRepository.loadProductList(Long.valueOf(itemCursor.getLong(traCursorIndex))).getSecondaryId());
                    priceStock.setProduct(productAmount);
                    line.setProductUnit(priceStock);
                }
                line.setQuantity(Double.valueOf(itemCursor.getDouble(itemCursor.getColumnIndex("QUANTITY"))));
                // Amounts are read as doubles and turned into strings, so a stored 1500 comes back
                // as "1500.0".
                line.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("PRICE"))+"");
                line.setFee(itemCursor.getDouble(itemCursor.getColumnIndex("FEE"))+"");
                line.setNetPrice(itemCursor.getDouble(itemCursor.getColumnIndex("NET_PRICE"))+"");
                line.setAdditionAmount(itemCursor.getDouble(itemCursor.getColumnIndex("ADDITION_AMOUNT"))+"");
                line.setReductionAmount(itemCursor.getDouble(itemCursor.getColumnIndex("REDUCTION_AMOUNT"))+"");
                int descriptionIndex = itemCursor.getColumnIndex("DESCRIPTION");
                if (!itemCursor.isNull(descriptionIndex)) {
                    line.setDescription(itemCursor.getString(descriptionIndex));
                }
                int salesAreaIndex = itemCursor.getColumnIndex("FK_SLAR");
                if (!itemCursor.isNull(salesAreaIndex)) {
                    line.setSalesArea(this.dataDao.findContactLinkById(Long.valueOf(itemCursor.getLong(salesAreaIndex))));
                }
                int parentItemColumnIndex = itemCursor.getColumnIndex("PARENT_ITEM_INDEX");
                if (!itemCursor.isNull(parentItemColumnIndex)) {
                    // placeholder holding only the index; linkParentItems swaps in the real item
                    ReturnItemData data = new ReturnItemData();
                    data.setItemIndex(Integer.valueOf(itemCursor.getInt(parentItemColumnIndex)));
                    line.setParentReturnItem(data);
                }
                int freeProductPolicyIndex = itemCursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!itemCursor.isNull(freeProductPolicyIndex)) {
                    line.setFreeProductPolicy(this.enforcementDao.findById(Long.valueOf(itemCursor.getLong(freeProductPolicyIndex))));
                }
                int typeIndex = itemCursor.getColumnIndex("FK_LKP_TYPE");
                if (!itemCursor.isNull(typeIndex)) {
                    line.setItemType(this.dataDao.findNamedEntry(Long.valueOf(itemCursor.getLong(typeIndex))));
                }
                int conditionRowIdIndex = itemCursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!itemCursor.isNull(conditionRowIdIndex)) {
                    line.setConditionRowId(Long.valueOf(itemCursor.getLong(conditionRowIdIndex)));
                }
                // Allotments are loaded for every item by its row id, one query per item.
                line.allotments(this.salesDocumentDao.findByParentId(line.getId()));
                int collectionIndex = itemCursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!itemCursor.isNull(collectionIndex)) {
                    long collectionId = itemCursor.getLong(collectionIndex);
                    // The collection is loaded by the row id that insertPermit stored.
                    line.setTrackingFactor(this.productRepository.findAttachmentById(Long.valueOf(collectionId)));
                }
                if (!itemCursor.isNull(itemCursor.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    line.setPriceBasedUnitRef(Long.valueOf(itemCursor.getLong(itemCursor.getColumnIndex("PRICE_BASED_UNIT_REF"))));
                }
                if (!itemCursor.isNull(itemCursor.getColumnIndex("PRICE_BASED_FEE"))) {
                    line.setPriceBasedFee(Double.valueOf(itemCursor.getDouble(itemCursor.getColumnIndex("PRICE_BASED_FEE"))));
                }
                localItems.add(line);
            }
            // Linking waits until all rows are read, because a parent may come after its child in
            // the cursor.
            linkParentItems(localItems);
            return localItems;
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (itemCursor != null) {
                itemCursor.close();
            }
        }
    }

    /**
     * Builds full permits from a cursor that the caller opens and closes, resolving every foreign
     * key through the collaborating DAOs. eagerItems also loads each permit's items and sets their
     * count, and eagerTourLink also loads the FK_TIAC link.
     */
    private List<SalesDocument> readPermits(Cursor cursor, boolean eagerItems, NamedEntry dealerDoc, UserLocationPeriod userLocation, boolean eagerTourLink) throws FinderException {
        List<SalesDocument> permits = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                PelriVoData permit = new PelriVoData();
                permit.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                permit.setSrvPk(Long.valueOf(cursor.getLong(cursor.getColumnIndex("SRV_PK"))));
                permit.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
                permit.setReference(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));
                ServiceOrder tour = new ServiceOrder();
                // Only the tour item's id is restored; no lookup is made.
                tour.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM"))));
                permit.setPermitType(tour);
                int distributionAssignmentIndex = cursor.getColumnIndex("FK_DIST_ASSIGNMENT");
                if (!cursor.isNull(distributionAssignmentIndex)) {
                    permit.setBilling(this.distributionDao.findById(Long.valueOf(cursor.getLong(distributionAssignmentIndex)), false));
                }
                int agentIdIndex = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(agentIdIndex)) {
                    permit.setAgent(this.customerDao.findRecordById(Long.valueOf(cursor.getLong(agentIdIndex))));
                }
                // Customer, registrant, currency, sales type, payer type and status are read
                // without a null check, so the rows are expected to hold them.
                permit.setCustomerData(this.customerDao.fetchCustomerById(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_CSMR"))), false));
                permit.setRegistrant(this.documentDao.findHeaderById(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_USRSLOF_REGISTRANT")))));
                permit.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DATE"))));
                int paymentAgreementIndex = cursor.getColumnIndex("FK_PAYAGR");
                if (cursor.isNull(paymentAgreementIndex)) {
                    permit.setPaymentAgreement(null);
                } else {
                    permit.setPaymentAgreement(this.dataDao.findPaymentAgreementById(Long.valueOf(cursor.getLong(paymentAgreementIndex))));
                }
                if (eagerTourLink) {
                    // FK_TIAC is read only when eagerTourLink is set, and a null value leaves the
                    // link unset.
                    Long tiacId = cursor.isNull(cursor.getColumnIndex("FK_TIAC")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_TIAC")));
                    if (tiacId != null) {
                        permit.setTiac(this.salesDocumentDao.findLineItem(tiacId));
                    }
                }
                int addressIndex = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(addressIndex)) {
                    permit.setAddress(this.customerDao.findHeaderById(Long.valueOf(cursor.getLong(addressIndex))));
                }
                permit.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE"))+"");
                permit.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE"))+"");
                permit.setAdditionAmount(cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT"))+"");
                permit.setReductionAmount(cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT"))+"");
                int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(descriptionIndex)) {
                    permit.setDescription(cursor.getString(descriptionIndex));
                }
                permit.setCurrency(this.dataDao.findCurrencyById(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_CRNCY")))));
                permit.setSalesType(this.dataDao.findSalesTypeById(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_SLTP")))));
                int salesAreaIndex = cursor.getColumnIndex("FK_SLAR");
                if (cursor.isNull(salesAreaIndex)) {
                    permit.setSalesArea(null);
                } else {
                    permit.setSalesArea(this.dataDao.findContactLinkById(Long.valueOf(cursor.getLong(salesAreaIndex))));
                }
                permit.setPayerType(this.dataDao.findNamedEntry(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_LKP_PAYER_TYPE")))));
                permit.setStatus(this.dataDao.findNamedEntry(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS")))));
                int customerIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(customerIndex)) {
                    permit.setPlant(this.plantDao.findDocument(Long.valueOf(cursor.getLong(customerIndex))));
                }
                if (eagerItems) {
                    // Each permit's items come from a separate query; a permit with three item
                    // rows gets three children and a count of 3.
                    List<DrataNoItem> items = findItems(permit.getId(), eagerItems);
                    permit.setChildren(items);
                    permit.setCount(Long.valueOf((long) items.size()));
                }
                // A location is always attached, built from whatever LATITUDE and LONGITUDE hold;
                // the provider is loaded only when one is stored.
                LocationRecord location = new LocationRecord();
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                if (!cursor.isNull(cursor.getColumnIndex("FK_LKP_PROVIDER"))) {
                    location.setProviderType(this.dataDao.findNamedEntry(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_LKP_PROVIDER")))));
                }
                permit.setGeoLocation(location);
                // The three dates are built without null checks.
                permit.setOperationDate(new Date(cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"))));
                permit.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                permit.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                // Attachments are loaded for every permit, whatever eagerItems is.
                permit.setAttachments(findAdjustmentCalculations(permit.getId()));
                // Only a stored 1 reads as true; 0 or any other value reads as false.
                permit.setApproved2(Boolean.valueOf(cursor.getInt(cursor.getColumnIndex("HAS_ADJUSTMENT_CALCULATION")) != 1 ? false : true));
                int brokerIndex = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(brokerIndex)) {
                    permit.setBroker(this.mainBrokerDao.findById(Long.valueOf(cursor.getLong(brokerIndex))));
                }
                permits.add(permit);
            }
            return permits;
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc");
        }
    }

    /**
     * A lighter reader that fills only the permit's own columns plus its status, with no customer,
     * items, attachments or other lookups. Closing the cursor is left to the caller.
     */
    @NonNull
    private List<PelriVoData> readPermitsBasic(Cursor cursor, boolean eagerItems, NamedEntry activeDebtor, UserLocationPeriod activePeriod, boolean eagerTourLink) {
        List<PelriVoData> res = new ArrayList<>();
        while (cursor.moveToNext()) {
            PelriVoData pelriVo = new PelriVoData();
            pelriVo.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
            pelriVo.setSrvPk(Long.valueOf(cursor.getLong(cursor.getColumnIndex("SRV_PK"))));
            pelriVo.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
            pelriVo.setReference(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));
            ServiceOrder tour = new ServiceOrder();
            tour.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM"))));
            pelriVo.setPermitType(tour);
            pelriVo.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DATE"))));
            pelriVo.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE"))+"");
            pelriVo.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE"))+"");
            pelriVo.setAdditionAmount(cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT"))+"");
            pelriVo.setReductionAmount(cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT"))+"");
            int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
            if (!cursor.isNull(descriptionIndex)) {
                pelriVo.setDescription(cursor.getString(descriptionIndex));
            }
            pelriVo.setStatus(this.dataDao.findNamedEntry(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS")))));
            LocationRecord location = new LocationRecord();
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            pelriVo.setGeoLocation(location);
            pelriVo.setOperationDate(new Date(cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"))));
            pelriVo.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
            pelriVo.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            res.add(pelriVo);
        }
        return res;
    }

    /**
     * Reads reason rows for a raw selection; a null selection returns every row, including rows
     * flagged deleted, because no IS_DELETED filter is added. STATE is carried in the count field,
     * and the cursor is always closed.
     */
    private List<Resource2> queryReasons(String selection) {
        Cursor reasonCursor = null;
        try {
            reasonCursor = this.database.query2("TBL_DM_RETURN_REASON", PelriVoColumns.RETURN_REASON_COLUMNS, selection, null);
            List<Resource2> list = new ArrayList();
            while (reasonCursor.moveToNext()) {
                Resource2 returnReason = new Resource2();
                returnReason.setFirstId(Long.valueOf(reasonCursor.getLong(reasonCursor.getColumnIndex("_id"))));
                returnReason.setOwnerId(Long.valueOf(reasonCursor.getLong(reasonCursor.getColumnIndex("SRV_PK"))));
                returnReason.setCode(reasonCursor.getString(reasonCursor.getColumnIndex("CODE")));
                returnReason.setLabel(reasonCursor.getString(reasonCursor.getColumnIndex("REASON")));
                returnReason.setCount(reasonCursor.getInt(reasonCursor.getColumnIndex("STATE")));
                returnReason.setDescription(reasonCursor.getString(reasonCursor.getColumnIndex("DESCRIPTION")));
                returnReason.setCreatedDate(new Date(reasonCursor.getLong(reasonCursor.getColumnIndex("CHANGE_DATE"))));
                returnReason.setUpdatedDate(new Date(reasonCursor.getLong(reasonCursor.getColumnIndex("CREATE_DATE"))));
                list.add(returnReason);
            }
            return list;
        } finally {
            if (reasonCursor != null) {
                reasonCursor.close();
            }
        }
    }

    /**
     * Replaces each parent placeholder with the real item of the same index from the list. Only
     * items in the same list can be parents, and a parent index with no match becomes null.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (DrataNoItem entry : items) {
            if (entry.getParentItem() != null) {
                entry.setParentItem(findParentItem(entry.getParentItem().getItemIndex().intValue(), items));
            }
        }
    }

    @Override
    public boolean isLocked(Long permitId) {
        // Always false, so permits are never reported as locked.
        return false;
    }

    @Override
    public void updateReference(String reference, String source, String note) {
        // Unsupported for return permits; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDocument(SalesDocument order) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByCustomer(Long accountId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Resource2 findItemById(Long id) throws FinderException {
        // Looks up a return reason by local _id; an empty result throws FinderException carrying
        // the column and the value.
        List<Resource2> list = queryReasons("_id = " + id);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new FinderException(null, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", new String[]{"_id"}, new Object[]{id});
    }

    @Override
    public List<SalesDocument> findByAssignment(Long assignmentId, boolean eagerItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasItems(Long permitId) {
        // Always false, whatever item rows exist.
        return false;
    }

    /**
     * Does nothing for return permits.
     */
    @Override
    public void markPrinted(Long orderId) {
    }

    /**
     * Reads the permits of one tour item with the light reader, passing the id as a bound
     * selection argument rather than inlining it.
     */
    @Override
    @NonNull
    public List<PelriVoData> findItemsByPermit(Long tourItemId, boolean basic, boolean detailed) {
        try {
            String selection = "FK_TOUR_ITEM = ?";
            String[] args = new String[]{tourItemId.toString()};
            Cursor cursor = null;
            try {
                // keeps the FinderException handler below legal for the compiler
                if (false) {
                    throw (FinderException) null;
                }
                cursor = this.database.query2("TBL_DM_RETURN_PERMIT", PelriVoColumns.DOCUMENT_COLUMNS, selection, args);
                return readPermitsBasic(cursor, basic, null, null, detailed);
            } catch (FinderException e) {
                // The rewrapped exception carries the column and the tour item id.
                throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"FK_TOUR_ITEM"}, new Object[]{tourItemId});
            } finally {
                if (cursor != null)
                        cursor.close();
            }
        } catch (Throwable thrown) {
            // Anything thrown above, checked or not, leaves unchanged through rethrowUnchecked, so
            // this method declares no exceptions.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean state, Long contractId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByOwner(Long ownerId, boolean active) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long tourItemId, Long customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSignature(Long permitId, String signature, String mimeType) throws UpdateException {
        // The signature and its MIME type are stored against the permit id by the shared sales
        // document DAO.
        this.salesDocumentDao.updateDocTypeById(permitId, signature, mimeType);
    }

    @Override
    public SalesDocument findByGuid(String amount, boolean weakGuarantee, boolean flip) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createItems(List<Resource2> returnReasons) throws CreateException {
        // Rows are collected first and inserted in one insertRows call; an empty list gives an
        // empty batch.
        List<ContentValues> vals = new ArrayList();
        for (Resource2 reason : returnReasons) {
            ContentValues row = new ContentValues();
            row.put("SRV_PK", reason.getOwnerId());
            row.put("CODE", reason.getCode());
            row.put("REASON", reason.getLabel());
            // STATE is taken from the count field, the same field that queryReasons fills from it.
            row.put("STATE", reason.getCount());
            row.put("DESCRIPTION", reason.getDescription());
            // New reasons start unflagged, so a commitPending run before the insert does not hide
            // them.
            row.put("IS_DELETED", Integer.valueOf(0));
            row.put("CHANGE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
            row.put("CREATE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
            vals.add(row);
        }
        try {
            this.database.insertRows("TBL_DM_RETURN_REASON", vals);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", null);
        }
    }

    @Override
    public List<SalesDocument> findByAddress(Long addressId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds one UPDATE per reason, keyed by SRV_PK, and clears IS_DELETED. Text values are
     * quote-escaped and inlined into the SQL. A null text value is written as SQL NULL.
     */
    @Override
    public void updateItems(List<Resource2> returnReasons) throws UpdateException {
        List<String> sqls = new ArrayList();
        for (Resource2 reason : returnReasons) {
            // For example, a label it's becomes 'it''s', a null description becomes NULL, and the
            // count is always quoted. The owner id goes in unquoted, and a null one yields where
            // SRV_PK = null, which matches no row.
            sqls.add(String.format(" update TBL_DM_RETURN_REASON set CODE = %s, REASON = %s, DESCRIPTION = %s, STATE = '%s', IS_DELETED = 0  where SRV_PK = %s ", new Object[]{sqlText(reason.getCode()), sqlText(reason.getLabel()), sqlText(reason.getDescription()), reason.getCount(), reason.getOwnerId()}));
        }
        try {
            // All statements are passed to executeAll together, and a failure is wrapped as
            // UpdateException.
            this.database.executeAll(sqls);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", null);
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeQuotes(Object value) {
        // String.valueOf would turn null into the text null, but sqlText handles null before it
        // calls this.
        return String.valueOf(value).replace("'", "''");
    }

    // Quoted SQL literal for the value, or NULL when the value is null.
    private static String sqlText(Object value) {
        return value == null ? "NULL" : "'" + escapeQuotes(value) + "'";
    }

    @Override
    public List<SalesDocument> findUnsent(boolean state) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long contractId, boolean active) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean state, Date startDate, Date endDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Resource2> getAllItems() {
        // A null selection reads every reason, including ones flagged deleted.
        return queryReasons(null);
    }

    /**
     * Does nothing for return permits.
     */
    @Override
    public void resetPrices(Long permitId) {
    }

    @Override
    public void updateStatusById(String oldStatus, Long permitId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The full-read counterpart of findItemsByPermit: it runs the same tour item query through
     * readPermits, where basic turns on item loading and detailed turns on the FK_TIAC link.
     */
    @Override
    public List<SalesDocument> findAdjustments(Long tourItemId, boolean basic, boolean detailed) throws FinderException {
        String selection = "FK_TOUR_ITEM = ?";
        String[] selectionArgs = new String[]{tourItemId.toString()};
        Cursor cursor = null;
        List<SalesDocument> returnPermits = new ArrayList();
        try {
            cursor = this.database.query2("TBL_DM_RETURN_PERMIT", PelriVoColumns.DOCUMENT_COLUMNS, selection, selectionArgs);
            returnPermits = readPermits(cursor, basic, null, null, detailed);
        } catch (FinderException e) {
            // The finally block closes the cursor before the wrapped exception leaves.
            throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"FK_TOUR_ITEM"}, new Object[]{tourItemId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnPermits;
    }

    /**
     * Reads one permit by local _id with the full reader; returnFlag turns on item loading and
     * deletedFlag the FK_TIAC link. If no row matches, it throws FinderException.
     */
    @Override
    public SalesDocument findById(Long docId, boolean returnFlag, boolean deletedFlag) throws FinderException {
        String selection = "_id = " + docId;
        Cursor cursor = null;
        List<SalesDocument> returnPermits = new ArrayList();
        try {
            cursor = this.database.query2("TBL_DM_RETURN_PERMIT", PelriVoColumns.DOCUMENT_COLUMNS, selection, null);
            returnPermits = readPermits(cursor, returnFlag, null, null, deletedFlag);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"}, new Object[]{docId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!returnPermits.isEmpty()) {
            return returnPermits.get(0);
        }
        throw new FinderException(null, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"}, new Object[]{docId});
    }

    @Override
    public Resource2 findItemByServerId(Long serverId) throws FinderException {
        List<Resource2> list = queryReasons("SRV_PK = " + serverId);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new FinderException(null, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", new String[]{"SRV_PK"}, new Object[]{serverId});
    }

    @Override
    public void updateAll(List<String> list, String barcode, String accountCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItem findItem(Long topItemId, boolean itemLevel) throws FinderException {
        List<DrataNoItem> list = queryItems("_id = " + topItemId, itemLevel);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new FinderException(null, "\u0642\u0644\u0645 \u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"}, new Object[]{topItemId});
    }

    @Override
    public void saveChanges(SalesDocument input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Resource2 findPermitItem(Long returnReasonId) throws FinderException {
        List<Resource2> list = queryReasons("_id = " + returnReasonId);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new FinderException(null, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", new String[]{"_id"}, new Object[]{returnReasonId});
    }

    @Override
    public Long linkItem(Long pelriVoId, Long tourItemId) {
        Cursor cursor = null;
        String selection = "SRV_PK = " + pelriVoId + " AND FK_TOUR_ITEM = " + tourItemId;
        try {
            cursor = this.database.query2("TBL_DM_RETURN_PERMIT", PelriVoColumns.DOCUMENT_COLUMNS, selection, null);
            if (cursor.moveToNext()) {
                return Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<DrataNoItem> findItems(Long permitId, boolean deepFlag) throws FinderException {
        // Items of one permit; lookup failures are rewrapped with the permit id.
        String selection = "FK_RETURN_PERMIT = " + permitId;
        try {
            return queryItems(selection, deepFlag);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"FK_RETURN_PERMIT"}, new Object[]{permitId});
        }
    }

    @Override
    public boolean removeByGuid(String amount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findLatest(Long tourId, boolean flushFlag) {
        throw new UnsupportedOperationException();
    }

    /**
     * Used by buildItemValues to turn a reason's server key into its local row.
     */
    public Resource2 findReasonBySrvPk(Long serverId) throws FinderException {
        List<Resource2> list = queryReasons("SRV_PK = " + serverId);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new FinderException(null, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", new String[]{"SRV_PK"}, new Object[]{serverId});
    }

    @Override
    public void clearItems(Long permitId) {
        // Delegated to the shared sales document DAO with the permit id.
        this.salesDocumentDao.removeById(permitId);
    }

    @Override
    public Date getCreateDate(Long documentId) throws FinderException {
        // The creation date comes from the shared sales document DAO.
        return this.salesDocumentDao.findStartDate(documentId);
    }

    /**
     * Attachments owned by a permit row; readPermits calls this for every permit it builds.
     */
    public List<AbstractDocument> findAdjustmentCalculations(Long ownerId) throws FinderException {
        return this.salesDocumentDao.findByOwnerId(ownerId);
    }

    /**
     * Removes the tour activity row of the given id, as the other sales document DAOs do.
     */
    @Override
    public void deleteById(Long id) {
        new TourActivityDao(this.database).deleteVisitItem(id);
    }

    /**
     * True when the pair is linked by a tour activity of lookup ACTIVITY_TYPE code "5" (return),
     * as the invoice DAOs check theirs.
     */
    @Override
    public Boolean isOwnedBy(Long id, Long id2) {
        NamedEntry returnActivityType = this.dataDao.findNamedEntryByCodes("ACTIVITY_TYPE", "5");
        return new TourActivityDao(this.database).hasVisitTriple(id, id2, returnActivityType.getId());
    }

    @Override
    public Long insert(SalesDocument document) throws CreateException {
        // Full insert: amounts, attachments, allotments and deleted items are all written.
        return insertPermit(document, false);
    }

    @Override
    public Long nextNumber(Long pelriVoId) {
        Cursor cursor = null;
        String selection = "SRV_PK = " + pelriVoId;
        try {
            cursor = this.database.query2("TBL_DM_RETURN_PERMIT", PelriVoColumns.DOCUMENT_COLUMNS, selection, null);
            if (cursor.moveToNext()) {
                return Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void commitPending() throws UpdateException {
        try {
            // Flags every reason deleted. After later updateItems and createItems calls, only
            // rewritten and new reasons are unflagged, though reads through queryReasons still
            // return flagged rows.
            this.database.executeSql(" update TBL_DM_RETURN_REASON set IS_DELETED = 1 ");
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", null);
        }
    }

    @Override
    public List<NumberedItemData> findAllTypes() {
        // Pending documents come from the shared sales document DAO.
        return this.salesDocumentDao.findPendingDocs();
    }

    @Override
    public void applyItems(List<SalesResponse> items, NamedEntry parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getSequence(Long serverId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Customer3 findHeader(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveAll(List<SalesDocument> documents) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findActive(Long ownerId, boolean includeDeleted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Resource2> getPendingItems() {
        // Reasons whose STATE is 1, whether flagged deleted or not.
        return queryReasons("STATE = 1");
    }

    @Override
    public int countItems(Long reasonId, Long tourItemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(Long docId) throws RemoveException {
        // Deletes every permit row whose FK_DIST_ASSIGNMENT equals the given id; when nothing
        // matches, nothing is deleted.
        String selection = "FK_DIST_ASSIGNMENT = " + docId;
        try {
            this.database.deleteRows("TBL_DM_RETURN_PERMIT", selection, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"FK_DIST_ASSIGNMENT"}, new Object[]{docId});
        }
    }

    @Override
    public Long insertNew(SalesDocument input) throws CreateException {
        // Uses the partial path of insertPermit.
        return insertPermit(input, true);
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler needs no throws
        // clause, while the erased cast lets the original throwable pass through unchanged. The
        // return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
