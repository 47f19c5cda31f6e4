/*
 * Stores and reads non-definitive invoices and their items in the SQLite tables
 * TBL_DM_COLD_NON_DEFINITIVE_INVOICE and TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM, using the
 * database accessor inherited from DaoBase. Writes go header first, then items, then tag links.
 * After a header is inserted, updated, re-referenced, signed or removed, the linked sales
 * assignment gets a new status code; if there is none, the linked TellaTec assignment gets it.
 * That code comes from the invoice's status and from whether the invoice items still cover the
 * saved assignment items. Reads run SQL over the two tables, turn each row into a
 * NonDefinitiveInvoice or an item object, and resolve foreign keys through the helper DAOs built
 * in the constructor. Several finders are limited to the current user's sales office from
 * SessionManager, and several interface methods throw UnsupportedOperationException.
 */
package app.valdedor;

import app.model2.AbstractDocument;
import app.model2.Attribute;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.Customer3;
import app.model2.DocumentRecord;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.NumberedItemData;
import app.model2.Offer;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.SortableDocument;
import app.model2.UserLocationPeriod;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;


import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.customer.dao.CustomerDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.dao.salesassignment.api.AssignmentProductDao;
import app.dao.salesassignment.SalesAssignmentDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.dao.schema.OrderContract;
import app.dao.schema.OrderDao;
import app.dao4.SalesDatabaseDao;
import app.dao5.ItemDao;
import app.database.DocumentDao;
import app.distribution.tellatec.TellaTecDao;
import app.distribution.tellatec.TellaTecDao2;
import app.invoice.filter.InvoiceFilter;
import app.location4.LocationDao;
import app.order3.TellaTecData;
import app.order3.TellaTecItemData;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.store.dao.StoreDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.DAOException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most reads build SQL strings here and map cursors into model objects. Many single-purpose
 * updates, flags and removals are passed straight to tagLinks.
 */
public class ColdNonDefinitiveInvoiceDao extends DaoBase implements OrderDao {

    /**
     * Each helper is created once in the constructor and reused for every row read. pricing
     * resolves product units, packs and tracking factors for items, and tours is the helper read
     * for the FK_STORE column.
     */
    private ProductRepository pricing;
    private EnforcementDao salesAssignments;
    private SalesDatabaseDao lookups;
    private LocationDao locations;
    private app.provider.TellaTecDao products;
    private ItemDao tours;
    private CustomerDao customers;
    private DocumentDao users;
    /**
     * Serves the sales assignment side: it loads assignments with their items and receives the new
     * status code in updateSalesAssignmentStatus.
     */
    private AssignmentProductDao orderAssignments;
    /**
     * Handles tag link rows and many per-invoice updates, lookups and removals keyed by invoice
     * id, item id or GUID, using the query set given to it in the constructor.
     */
    private SalesDocumentDao tagLinks;
    private MainBrokerDao settlements;
    /**
     * Serves the TellaTec assignment side: it loads assignments and their items and receives the
     * new status code in updateTellaTecStatus.
     */
    private TellaTecDao salesAssignmentLinks;

    /**
     * Every helper gets the same SqliteAccessor that is passed to the base class, so all of them
     * read and write through one connection.
     */
    public ColdNonDefinitiveInvoiceDao(SqliteAccessor dbConnection) {
        super(dbConnection);
        this.pricing = new ProductDao(dbConnection);
        this.salesAssignments = new SalesPolicyDao(dbConnection);
        this.lookups = new SalesDatabaseDao(dbConnection);
        this.locations = new LocationDao(dbConnection);
        this.products = new PlantDao(dbConnection);
        this.tours = new StoreDao(dbConnection);
        this.customers = new app.customer.CustomerDao(dbConnection);
        this.users = new CyvoTroDaoImpl(dbConnection);
        this.orderAssignments = new SalesAssignmentDao(dbConnection);
        this.tagLinks = new SalesDocumentDao(dbConnection, new ColdNonDefinitiveInvoiceQueries());
        this.settlements = new MainBrokerSqlDao(dbConnection);
        this.salesAssignmentLinks = new TellaTecDao2(dbConnection);
    }

    /**
     * Writes changes to a location that is already stored. It does nothing when the invoice has no
     * location, and rethrows a failure with the invoice attached.
     */
    private void updateLocation(NonDefinitiveInvoice invoice) throws UpdateException {
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();

            try {
                this.locations.update(location);
            } catch (UpdateException ex) {
                throw new UpdateException(ex, "فاکتور سرد غیرقطعی", invoice);
            }
        }
    }

    /**
     * Rewrites an invoice that already has an id: the header row, the tag links, the items
     * (updating, inserting or deleting rows to match the list), and then the linked assignment
     * status. With forDraft, the header price columns are left out, and free items not tied to a
     * sales assignment item are dropped from the list.
     */
    private void updateInvoice(SalesDocument source, boolean forDraft) throws UpdateException {
        // Throws ClassCastException for any SalesDocument that is not a NonDefinitiveInvoice.
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) source;

        try {
            // The header row is matched by its own _id, so the invoice must already be stored.
            String where = "_id = " + invoice.getId();
            ContentValues values = this.invoiceValues(invoice, forDraft);
            // This overwrites the FK_LOCATION value set by invoiceValues. A location without an id
            // is inserted and its new id stored, one with an id is updated in place, and no
            // location clears the column.
            if (invoice.getLocation() != null) {
                if (invoice.getLocation().getId() == null) {
                    values.put("FK_LOCATION", this.ensureLocationId(invoice));
                } else {
                    this.updateLocation(invoice);
                    values.put("FK_LOCATION", invoice.getLocation().getId());
                }
            } else {
                values.put("FK_LOCATION", (Long) null);
            }

            this.database.updateRows("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", values, where, (String[]) null);
            // Tag links are replaced only when the new list has entries; a null or empty list
            // leaves the stored header links as they are.
            if (invoice.getTags() != null && !invoice.getTags().isEmpty()) {
                this.clearSubItems(invoice.getId());
                this.linkTagsToInvoice(invoice.getTags(), invoice.getId());
            }

            // Items are split into stored ones (with an id) and new ones. The stored ids decide
            // which item rows survive the delete below.
            List<Long> persistedIds = new ArrayList<>();
            List<ColdNonDefinitiveInvoiceItemData> persistedItems = new ArrayList<>();
            List<ColdNonDefinitiveInvoiceItemData> newItems = new ArrayList<>();
            for (ColdNonDefinitiveInvoiceItemData item : invoice.getItems()) {
                // In draft mode, a free item without a sales assignment item goes into neither
                // list. If it was stored before, its id is missing from persistedIds, so its row
                // is deleted below.
                if (forDraft && item.isFree() && item.getSalesAssignmentItem() == null) {
                    continue;
                }

                if (item.getId() != null) {
                    persistedIds.add(item.getId());
                    persistedItems.add(item);
                    continue;
                }

                newItems.add(item);
            }

            // With no stored item left, every item row of the invoice is deleted, which also
            // avoids an empty not-in list. Otherwise, if ids 7 and 9 are kept, rows of this
            // invoice with any other _id are deleted.
            if (persistedIds.isEmpty()) {
                this.deleteItemsOfInvoice(invoice.getId());
            } else {
                this.deleteItemsNotIn(persistedIds, invoice.getId());
                for (ColdNonDefinitiveInvoiceItemData item : persistedItems) {
                    // Item rows are written with draft false in both modes, so their price, type
                    // and policy columns are set whenever the item carries them.
                    ContentValues itemMap = this.itemValues(item, invoice.getId(), false);
                    String itemWhere = "_id = " + item.getId();
                    this.database.updateRows("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", itemMap, itemWhere, (String[]) null);
                    if (item.getTags() != null && !item.getTags().isEmpty()) {
                        // An item's existing links are removed and relinked only when the item has
                        // tags; an item with no tags keeps whatever links it had.
                        this.clearItemLinks(item.getId());
                        this.linkTags(item.getTags(), item.getId());
                    }
                }
            }

            if (!newItems.isEmpty()) {
                for (ColdNonDefinitiveInvoiceItemData item : newItems) {
                    ContentValues itemMap = this.itemValues(item, invoice.getId(), false);
                    // New rows get CREATE_DATE here because itemValues never sets it.
                    itemMap.put("CREATE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
                    Long itemId = this.database.insertRow("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", (String) null, itemMap);
                    // The generated id is written back into the item object, so the caller's list
                    // matches the table from then on.
                    item.setId(itemId);
                    if (item.getTags() != null && !item.getTags().isEmpty()) {
                        this.clearItemLinks(item.getId());
                        this.linkTags(item.getTags(), itemId);
                    }
                }
            }

            // A sales assignment takes precedence: the TellaTec status is recomputed only when the
            // invoice has no sales assignment.
            if (((NonDefinitiveInvoice) source).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(source);
            } else if (((NonDefinitiveInvoice) source).getTellaTec() != null) {
                this.updateTellaTecStatus(source);
            }
        } catch (DataBaseException ex) {
            // Database failures are rethrown as UpdateException carrying the original document.
            throw new UpdateException(ex, "فاکتور سرد غیرقطعی", source);
        }
    }

    /**
     * Inserts a new header and all its items, links tags, then recomputes the assignment status.
     * With draft, free items are not stored at all, price columns are left out, and no tag links
     * are written.
     */
    private Long insertInvoice(SalesDocument source, boolean draft) throws CreateException {
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) source;

        try {
            ContentValues values = this.invoiceValues(invoice, draft);
            values.put("CREATE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
            if (invoice.getLocation() != null) {
                // Unlike updateInvoice, this always inserts the location as a new row, even when
                // it already has an id.
                values.put("FK_LOCATION", this.ensureLocationId(invoice));
            } else {
                values.put("FK_LOCATION", (Long) null);
            }

            long id = this.database.insertRow("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", (String) null, values);
            // After the cast, invoice and source are the same object, so both calls set the same
            // id.
            invoice.setId(Long.valueOf(id));
            source.setId(Long.valueOf(id));
            // The header links go through insertAllotments and item links through
            // insertFilteredAllotments, the same calls linkTagsToInvoice and linkTags make.
            if (!draft && invoice.getTags() != null && !invoice.getTags().isEmpty()) {
                this.tagLinks.insertAllotments(invoice.getTags(), Long.valueOf(id));
            }

            for (ColdNonDefinitiveInvoiceItemData item : invoice.getItems()) {
                // A draft insert skips every free item, while a draft update keeps the free items
                // that are tied to a sales assignment item.
                if (draft && item.isFree()) {
                    continue;
                }

                ContentValues itemMap = this.itemValues(item, Long.valueOf(id), draft);
                itemMap.put("CREATE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
                Long itemId = this.database.insertRow("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", (String) null, itemMap);
                item.setId(itemId);
                if (!draft && item.getTags() != null && !item.getTags().isEmpty()) {
                    this.tagLinks.insertFilteredAllotments(item.getTags(), itemId);
                }
            }

            if (((NonDefinitiveInvoice) source).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(source);
            } else if (((NonDefinitiveInvoice) source).getTellaTec() != null) {
                this.updateTellaTecStatus(source);
            }

            return Long.valueOf(id);
        } catch (DataBaseException ex) {
            throw new CreateException(ex, "فاکتور سرد غیرقطعی", invoice);
        }
    }

    /**
     * Builds the SQL for the item report: one row per invoice item, with its invoice, customer,
     * product and unit. The date window uses CREATE_DATE for unregistered invoices and
     * REGISTER_DATE for registered ones, and only invoices registered by the current user's sales
     * office are included.
     */
    private String buildItemReportQuery(InvoiceFilter criteria, Date start, Date end) {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        int filterMode = criteria.getMode();
        // The select is distinct because the tag joins added below can repeat an item once per
        // matching tag. ITEM_NET_PRICE_SUM multiplies by IS_CALCULATED, so an item on an
        // uncalculated invoice (0) reports 0 and one on a calculated invoice (1) reports its net
        // price.
        String baseQuery = " select distinct cndii._id, cndi._id as PARENT_ID, cndii.QUANTITY as ITEM_QUANTITY_SUM, cndii.NET_PRICE * cndi.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME, customer._id as ITEM_CUSTOMER_ID, customer.CODE, cndii.FK_SLPLCY_FREE_PRODUCT_POLICY, cndii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME, cndii.FK_SLPLCY_FREE_PRODUCT_POLICY, cndii.FK_LKP_TYPE, cndii.FREE_PRODUCT_CONDITION_ROW_ID, cndii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii  join TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi  on (cndi._id = cndii.FK_COLD_NON_DEFINITIVE_INVOICE) join TBL_DM_CUSTOMER customer  on (customer._id = cndi.FK_CSMR) join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = cndii.FK_PRDT_MEUN) join TBL_DM_PRODUCT product  on (product._id = prdUnit.FK_PRDT) join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)";
        // Mode 3 uses the same select plus the tour activity, tour item and tour joins that the
        // mode 3 filter below needs.
        if (filterMode == 3) {
            baseQuery = " select distinct cndii._id, cndi._id as PARENT_ID, cndii.QUANTITY as ITEM_QUANTITY_SUM, cndii.NET_PRICE * cndi.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME, customer._id as ITEM_CUSTOMER_ID, customer.CODE, cndii.FK_SLPLCY_FREE_PRODUCT_POLICY, cndii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME, cndii.FK_SLPLCY_FREE_PRODUCT_POLICY, cndii.FK_LKP_TYPE, cndii.FREE_PRODUCT_CONDITION_ROW_ID, cndii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii  join TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi  on (cndi._id = cndii.FK_COLD_NON_DEFINITIVE_INVOICE) join TBL_DM_CUSTOMER customer  on (customer._id = cndi.FK_CSMR) join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = cndii.FK_PRDT_MEUN) join TBL_DM_PRODUCT product  on (product._id = prdUnit.FK_PRDT) join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)" + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac  on (cndi.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour  on (ti.FK_TOUR = tour._id)";
        }

        String whereClause;
        // The customer tag join is added only when a seller is set and no location is. The same
        // test guards the tag filter below, so the alias custTag exists whenever it is used.
        if (criteria.getSeller() != null && criteria.getLocation() == null) {
            whereClause = baseQuery + " join TBL_DM_CUSTOMER_TAG_INF custTag  on (custTag.FK_CUSTOMER = customer._id)";
        } else {
            whereClause = baseQuery;
        }

        // The product tag join follows the same rule with reseller and group, matching the prdTag
        // filter below.
        if (criteria.getReseller() != null && criteria.getGroup() == null) {
            whereClause = whereClause + " join TBL_DM_PRODUCT_TAG_INF prdTag  on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }

        // Dates go in as epoch milliseconds, and both bounds are exclusive. For start 1000 and end
        // 2000, an unregistered invoice created at 1500 and a registered one registered at 1500
        // are kept, but one registered at 2000 is not.
        whereClause = whereClause + String.format(" where ((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null) or (cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) and cndi.FK_USRSLOF_REGISTRANT = %s", start.getTime(), end.getTime(), start.getTime(), end.getTime(), currentUser.getId());
        if (criteria.getSeller() != null && criteria.getLocation() == null) {
            List<Long> ids = new ArrayList<>();
            // A chosen branch narrows the filter to that single tag; otherwise every tag of the
            // seller is accepted. For seller tags 4 and 5 and no branch, both ids go into the in
            // list.
            if (criteria.getBranch() != null) {
                ids.add(criteria.getBranch().getId());
            } else {
                for (Attribute tag : criteria.getSeller().getTags()) {
                    ids.add(tag.getId());
                }
            }

            whereClause = whereClause + String.format(" and custTag.FK_TAG in (%s)", AppUtils.joinLongIds(ids));
        }

        if (criteria.getReseller() != null && criteria.getGroup() == null) {
            List<Long> ids = new ArrayList<>();
            // A chosen warehouse narrows the product tag filter to its id; otherwise every tag of
            // the reseller is accepted.
            if (criteria.getWarehouse() != null) {
                ids.add(criteria.getWarehouse().getId());
            } else {
                for (Attribute tag : criteria.getReseller().getTags()) {
                    ids.add(tag.getId());
                }
            }

            whereClause = whereClause + String.format(" and prdTag.FK_TAG in (%s)", AppUtils.joinLongIds(ids));
        }

        // Mode 1 adds nothing. Mode 2 keeps only invoices without a tour item activity. Mode 3
        // matches tour._id against the id of the filter's getCustomer() value. Any other mode adds
        // nothing.
        if (criteria.getMode() != 1) {
            if (criteria.getMode() == 2) {
                whereClause = whereClause + " and (cndi.FK_TIAC is null)";
            } else if (criteria.getMode() == 3) {
                whereClause = whereClause + String.format(" and (tour._id = %s)", criteria.getCustomer().getId());
            }
        }

        // The filter's location id is compared with customer._id, and further down its group id is
        // compared with the product id of the unit.
        if (criteria.getLocation() != null) {
            whereClause = whereClause + String.format(" and (customer._id = %s)", criteria.getLocation().getId());
        }

        if (criteria.getGroup() != null) {
            whereClause = whereClause + String.format(" and (prdUnit.FK_PRDT = %s)", criteria.getGroup().getId());
        }

        return whereClause;
    }

    /**
     * Recomputes the TellaTec assignment's status code from the invoice status and from
     * hasChangedOrderItems. For results 2 and 4 it removes the tour visit item, then it stores the
     * new code and sets the matching lookup entry on the in-memory assignment.
     */
    private void updateTellaTecStatus(SalesDocument source) throws UpdateException {
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) source;
        TellaTecData assignment = invoice.getTellaTec();
        // The comparison reloads the saved assignment with its items, so when that load succeeds
        // it works against stored quantities rather than the in-memory copy.
        boolean changedItem = this.hasChangedOrderItems(invoice, assignment);
        // "5" is the value kept when the sort key is 2 and the items changed.
        String newStatus = "5";
        // the invoice's sending state stands in the lookup's sort key (CODE); its code is the type
        String statusCode = source.getStatus().getSortKey();

        // Trace: sort key 1, 3 or 4 gives 6 when items changed and 4 when not. Key 2 gives 2 when
        // unchanged and keeps 5 when changed. Keys 5 and 7 give 1, and any other key gives null.
        switch (statusCode) {
            case "1":
            case "3":
            case "4":
                newStatus = changedItem ? "6" : "4";
                break;
            case "2":
                if (!changedItem) {
                    newStatus = "2";
                }
                break;
            case "5":
            case "7":
                newStatus = "1";
                break;
            default:
                newStatus = null;
                break;
        }

        // A tour DAO is built on the same database accessor for each call.
        TourDao tourDao = new TourActivityDao(this.database);
        // getSequence reads the invoice's tour item activity id through tagLinks. When it is null,
        // no visit item is removed.
        Long sequence = this.getSequence(invoice.getId());
        // The sequence is checked first, so newStatus is read only when a sequence exists; a null
        // newStatus fails this test. The visit is removed only for the resulting
        // statuses "2" and "4".
        if (sequence != null && ("2".equals(newStatus) || "4".equals(newStatus))) {
            try {
                tourDao.removeVisitItem(sequence, assignment.getId());
            } catch (RemoveException ex) {
                throw new UpdateException(ex, "سفارش توزیعی", invoice);
            }
        }

        // With a null newStatus, both the lookup and the stored code receive null.
        NamedEntry status = this.lookups.findNamedEntryByCodes("ORDER_ASSIGNMENT_STATUS_TYPE", newStatus);
        this.salesAssignmentLinks.updateSignature(assignment.getId(), "ORDER_ASSIGNMENT_STATUS_TYPE", newStatus);
        // The in-memory assignment takes the looked-up entry, so callers that hold it see the new
        // status.
        assignment.setStatus(status);
    }

    /**
     * Stores the resulting code under SALES_ASSIGNMENT_STATUS_TYPE through orderAssignments, and
     * removes the tour entry through removeTourItem instead of removeVisitItem.
     */
    private void updateSalesAssignmentStatus(SalesDocument source) throws UpdateException {
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) source;
        SalesAssignment assignment = invoice.getSalesAssignment();
        boolean changedItem = this.hasChangedSalesItems(invoice, assignment);
        // Same mapping as updateTellaTecStatus, written as an if-chain.
        String newStatus = "5";
        // Trace: for sort key 4 with unchanged items, the first two tests fail and the last else
        // gives 4. For key 7, the second test passes and the nested test gives 1.
        if (source.getStatus().getSortKey().equals("2")) {
            if (!changedItem) {
                newStatus = "2";
            }
        } else if (!source.getStatus().getSortKey().equals("1") && !source.getStatus().getSortKey().equals("3") && !source.getStatus().getSortKey().equals("4")) {
            if (source.getStatus().getSortKey().equals("5") || source.getStatus().getSortKey().equals("7")) {
                newStatus = "1";
            } else {
                newStatus = null;
            }
        } else if (changedItem) {
            newStatus = "6";
        } else {
            newStatus = "4";
        }

        TourDao tourDao = new TourActivityDao(this.database);
        Long sequence = this.getSequence(invoice.getId());
        if (sequence != null && ("2".equals(newStatus) || "4".equals(newStatus))) {
            try {
                tourDao.removeTourItem(sequence, assignment.getId());
            } catch (RemoveException ex) {
                throw new UpdateException(ex, "حواله فروش", invoice);
            }
        }

        NamedEntry status = this.lookups.findNamedEntryByCodes("SALES_ASSIGNMENT_STATUS_TYPE", newStatus);
        this.orderAssignments.updateSignature(assignment.getId(), "SALES_ASSIGNMENT_STATUS_TYPE", newStatus);
        assignment.setStatus(status);
    }

    /**
     * Deletes every item row of the invoice; the items' tag links are not touched here.
     */
    private void deleteItemsOfInvoice(Long invoiceId) throws RemoveException {
        String where = "FK_COLD_NON_DEFINITIVE_INVOICE = " + invoiceId;

        try {
            this.database.deleteRows("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", where, (String[]) null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور سرد غیرقطعی", new String[]{"FK_COLD_NON_DEFINITIVE_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Deletes the invoice's item rows whose _id is not in the list. The list must not be empty,
     * which updateInvoice makes sure of before calling.
     */
    private void deleteItemsNotIn(List<Long> itemIds, Long invoiceId) throws RemoveException {
        String where = "FK_COLD_NON_DEFINITIVE_INVOICE = " + invoiceId + " and _id not in (" + AppUtils.joinLongIds(itemIds) + ")";

        try {
            this.database.deleteRows("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", where, (String[]) null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور سرد غیرقطعی", new String[]{"FK_COLD_NON_DEFINITIVE_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Runs the grouped invoice query with the filter applied to the outer select, so filters can
     * use invoice columns and ITEMS_COUNT. The inner join drops invoices that have no item rows.
     */
    private List<SalesDocument> findInvoicesByWhere(String whereClause) throws FinderException {
        Cursor cursor = null;

        try {
            String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", whereClause);
            cursor = this.database.rawQuery2(query, (String[]) null);
            // Rows are read with the current user's sales office as registrant instead of
            // resolving FK_USRSLOF_REGISTRANT. Status is resolved per row, the tour item activity
            // is loaded, and items are not read.
            return this.readInvoices(cursor, false, (NamedEntry) null, SessionManager.getInstance().getCurrentUserSalesOffice(), true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی");
        } finally {
            // The cursor is closed whether reading succeeds or fails.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps header fields to columns. Customer, registrant, status, currency, sales type and payer
     * type are dereferenced without null checks, so each must be set. On update, optional keys
     * skipped when null keep their stored value, while columns put as null are cleared; for
     * example, a null address leaves the old FK_ADRS in place.
     */
    private ContentValues invoiceValues(NonDefinitiveInvoice invoice, boolean draft) {
        ContentValues values = new ContentValues();
        values.put("FK_CSMR", invoice.getCustomer().getId());
        if (invoice.getAddress() != null) {
            values.put("FK_ADRS", invoice.getAddress().getId());
        }

        values.put("FK_USRSLOF_REGISTRANT", invoice.getRegistrant().getId());
        values.put("FK_LKP_STATUS", invoice.getStatus().getId());
        values.put("FK_PAYAGR", invoice.getPaymentAgreement() == null ? null : invoice.getPaymentAgreement().getId());
        values.put("FK_SLAR", invoice.getSalesArea() == null ? null : invoice.getSalesArea().getId());
        values.put("GUID", invoice.getGuid());
        if (invoice.getAccount() != null) {
            values.put("FK_SLACC_ACCOUNT", invoice.getAccount().getId());
        }

        // Draft rows leave out the price and amount columns. IS_CALCULATED is then written as 0
        // whenever the invoice has a calculated flag at all.
        if (!draft) {
            if (invoice.getPrice() != null) {
                values.put("PRICE", invoice.getPrice());
            }

            if (invoice.getNetPrice() != null) {
                values.put("NET_PRICE", invoice.getNetPrice());
            }

            if (invoice.getAdditionAmount() != null) {
                values.put("ADDITION_AMOUNT", invoice.getAdditionAmount());
            }

            if (invoice.getReductionAmount() != null) {
                values.put("REDUCTION_AMOUNT", invoice.getReductionAmount());
            }

            if (invoice.isCalculated() != null) {
                values.put("IS_CALCULATED", Integer.valueOf(invoice.isCalculated().booleanValue() ? 1 : 0));
            }
        } else if (invoice.isCalculated() != null) {
            values.put("IS_CALCULATED", Integer.valueOf(0));
        }

        if (invoice.getSalesAssignment() != null) {
            values.put("FK_SALES_ASSIGNMENT", invoice.getSalesAssignment().getId());
        }

        if (invoice.getTellaTec() != null) {
            values.put("FK_ORDER_ASSIGNMENT", invoice.getTellaTec().getId());
        }

        values.put("DESCRIPTION", invoice.getDescription());
        values.put("SALES_EMPLOYEE_NAME", invoice.getSalesEmployeeName());
        if (invoice.getTourItemActivity() != null) {
            values.put("FK_TIAC", invoice.getTourItemActivity().getId());
        }

        values.put("FK_CRNCY", invoice.getCurrency().getId());
        // updateInvoice and insertInvoice overwrite this FK_LOCATION value after the call.
        if (invoice.getLocation() != null) {
            values.put("FK_LOCATION", invoice.getLocation().getId());
        }

        values.put("FK_SLTP", invoice.getSalesType().getId());
        values.put("FK_LKP_PAYER_TYPE", invoice.getPayerType().getId());
        values.put("FK_SRV_ERR", invoice.getServiceError() != null ? invoice.getServiceError().getId() : null);
        values.put("FK_PLANT", invoice.getPlant() != null ? invoice.getPlant().getId() : null);
        values.put("FK_STORE", invoice.getStore() != null ? invoice.getStore().getId() : null);
        // A missing register date is filled with the current time, so every row written here has
        // REGISTER_DATE set.
        if (invoice.getRegisterDate() != null) {
            values.put("REGISTER_DATE", Long.valueOf(invoice.getRegisterDate().getTime()));
        } else {
            values.put("REGISTER_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
        }

        // CHANGE_DATE is refreshed on every insert and update.
        values.put("CHANGE_DATE", Long.valueOf(DateTimeUtils.getCurrentTimeMillis()));
        if (invoice.getOperationDate() != null) {
            values.put("OPERATION_DATE", Long.valueOf(invoice.getOperationDate().getTime()));
        }

        if (invoice.getNumber() != null) {
            values.put("NUMBER", invoice.getNumber());
        }

        if (invoice.isPrinted() != null) {
            values.put("IS_PRINTED", Integer.valueOf(invoice.isPrinted().booleanValue() ? 1 : 0));
        }

        if (invoice.isShared() != null) {
            values.put("IS_SHARED", Integer.valueOf(invoice.isShared().booleanValue() ? 1 : 0));
        }

        if (invoice.getSettlementPeriod() != null) {
            values.put("SETTLEMENT_PERIOD", invoice.getSettlementPeriod());
        }

        if (invoice.getSettlementPeriodStatus() != null) {
            values.put("SETTLEMENT_PERIOD_STATUS", invoice.getSettlementPeriodStatus());
        }

        // Mobile data state and main broker are put as null when absent, so an update clears an
        // old value instead of keeping it.
        if (invoice.getMobileDataState() != null) {
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", invoice.getMobileDataState().getId());
        } else {
            values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }

        if (invoice.getMainBroker() != null) {
            values.put("FK_MAIN_BROKER", invoice.getMainBroker().getId());
        } else {
            values.putNull("FK_MAIN_BROKER");
        }

        return values;
    }

    /**
     * Maps one item to columns for the given invoice id. Draft rows leave out the price, amount,
     * parent, free policy, type and free condition columns. Description, sales area, settlement
     * period, pack and tracking factor columns are written in both modes.
     */
    private ContentValues itemValues(ColdNonDefinitiveInvoiceItemData item, Long invoiceId, boolean draft) {
        ContentValues values = new ContentValues();
        values.put("FK_COLD_NON_DEFINITIVE_INVOICE", invoiceId);
        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());
        values.put("QUANTITY", item.getQuantity());
        values.put("PRIORITY", item.getPriority());
        if (item.getSalesAssignmentItem() != null) {
            values.put("FK_SALES_ASSIGNMENT_ITEM", item.getSalesAssignmentItem().getId());
        }

        if (item.getTellaTecItem() != null) {
            values.put("FK_ORDER_ASSIGNMENT_ITEM", item.getTellaTecItem().getId());
        }

        // A non-empty fee is stored as given, and a null fee stores -1 as text. An empty string
        // puts no FEE value, so an update keeps the old one.
        if (item.getFee() != null && item.getFee().length() > 0) {
            values.put("FEE", item.getFee());
        } else if (item.getFee() == null) {
            values.put("FEE", (new BigDecimal(-1)).toString());
        }

        if (!draft) {
            if (item.getPrice() != null) {
                values.put("PRICE", item.getPrice());
            }

            if (item.getNetPrice() != null) {
                values.put("NET_PRICE", item.getNetPrice());
            }

            if (item.getAdditionAmount() != null) {
                values.put("ADDITION_AMOUNT", item.getAdditionAmount());
            }

            if (item.getReductionAmount() != null) {
                values.put("REDUCTION_AMOUNT", item.getReductionAmount());
            }

            if (item.getParentItem() != null) {
                values.put("FK_INVOICE_ITEM_PARENT", item.getParentItem().getId());
            }

            if (item.getFreeProductPolicy() != null) {
                values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getFreeProductPolicy().getId());
            }

            if (item.getType() != null) {
                // The type is stored as the id of the lookup matched by its type code and code,
                // not as the type object's own id.
                // (the lookup's value stands in the sort key: its code is the type)
                values.put("FK_LKP_TYPE", this.lookups.findNamedEntryByCodes(item.getType().getTypeCode(), item.getType().getSortKey()).getId());
            }

            if (item.getFreeConditionRowId() != null) {
                values.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getFreeConditionRowId());
            }
        }

        values.put("DESCRIPTION", item.getDescription());
        if (item.getSalesArea() != null) {
            values.put("FK_SLAR", item.getSalesArea().getId());
        }

        if (item.getSettlementPeriod() != null) {
            values.put("SETTLEMENT_PERIOD", item.getSettlementPeriod());
        }

        if (item.getNorriLia() != null) {
            values.put("FK_PRODUCT_PACK", item.getNorriLia().getId());
        }

        if (item.getNorriLiaItem() != null) {
            values.put("FK_PRODUCT_PACK_ITEM", item.getNorriLiaItem().getId());
        }

        if (item.getNorriLiaQuantity() != null) {
            values.put("PRODUCT_PACK_QUANTITY", item.getNorriLiaQuantity());
        }

        if (item.getTrackingFactor() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
        }

        // Both price-based columns are put as null when absent, so an update clears them.
        if (item.getPriceBasedUnitRef() != null) {
            values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
        } else {
            values.putNull("PRICE_BASED_UNIT_REF");
        }

        if (item.getPriceBasedFee() != null) {
            values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
        } else {
            values.putNull("PRICE_BASED_FEE");
        }

        return values;
    }

    /**
     * Linear search by id that returns null when nothing matches. Every listed item must have a
     * non-null id, because equals is called on it.
     */
    private DrataNoItem findItemById(Long itemId, List<DrataNoItem> invoiceItems) {
        for (DrataNoItem item : invoiceItems) {
            if (item.getId().equals(itemId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Reads the item rows matching the filter into ColdNonDefinitiveInvoiceItemData objects,
     * resolving each foreign key through the helpers, then links parent items within the returned
     * list.
     */
    private List<DrataNoItem> findItems(String whereClause, boolean readProduct) throws FinderException {
        // Packs are cached by id for the length of one call, so a pack shared by several items is
        // loaded only once.
        Map<Long, Offer> productsCache = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = this.database.query2("TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM", OrderContract.ORDER_ITEM_COLUMNS, whereClause, (String[]) null);
            List<DrataNoItem> items = new ArrayList<>();

            while (cursor.moveToNext()) {
                ColdNonDefinitiveInvoiceItemData item = new ColdNonDefinitiveInvoiceItemData();
                item.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                item.setProductUnit(this.pricing.findNorriLia(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN"))), readProduct));
                item.setQuantity(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("QUANTITY"))));
                item.setPriority(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("PRIORITY"))));
                // Money columns are read as doubles and turned into strings, so a NULL becomes
                // "0.0" and a stored 1500 becomes "1500.0".
                item.setPrice("" + cursor.getDouble(cursor.getColumnIndex("PRICE")));
                item.setFee("" + cursor.getDouble(cursor.getColumnIndex("FEE")));
                item.setNetPrice("" + cursor.getDouble(cursor.getColumnIndex("NET_PRICE")));
                item.setAdditionAmount("" + cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")));
                item.setReductionAmount("" + cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")));
                int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(descriptionIndex)) {
                    item.setDescription(cursor.getString(descriptionIndex));
                }

                int columnIndex = cursor.getColumnIndex("FK_INVOICE_ITEM_PARENT");
                if (!cursor.isNull(columnIndex)) {
                    // The parent starts as a stub that holds only its id; linkParentItems later
                    // resolves it against the loaded list.
                    ColdNonDefinitiveInvoiceItemData parentItem = new ColdNonDefinitiveInvoiceItemData();
                    parentItem.setId(Long.valueOf(cursor.getLong(columnIndex)));
                    item.setParentItem(parentItem);
                }

                columnIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(columnIndex)) {
                    item.setFreeProductPolicy(this.salesAssignments.findById(Long.valueOf(cursor.getLong(columnIndex))));
                }

                columnIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(columnIndex)) {
                    item.setType(this.lookups.findNamedEntry(Long.valueOf(cursor.getLong(columnIndex))));
                }

                columnIndex = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(columnIndex)) {
                    item.setFreeConditionRowId(Long.valueOf(cursor.getLong(columnIndex)));
                }

                // The item's tracking factors come from tagLinks, keyed by the item id.
                item.setTrackingFactors(this.tagLinks.findByParentId(item.getId()));
                columnIndex = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(columnIndex)) {
                    item.setSalesArea(this.lookups.findContactLinkById(Long.valueOf(cursor.getLong(columnIndex))));
                }

                columnIndex = cursor.getColumnIndex("FK_SALES_ASSIGNMENT_ITEM");
                if (!cursor.isNull(columnIndex)) {
                    Long salesAssignmentItemId = Long.valueOf(cursor.getLong(columnIndex));
                    item.setSalesAssignmentItem((SortableDocument) this.orderAssignments.findItem(salesAssignmentItemId, false));
                }

                columnIndex = cursor.getColumnIndex("FK_ORDER_ASSIGNMENT_ITEM");
                if (!cursor.isNull(columnIndex)) {
                    Long tellaTecItemId = Long.valueOf(cursor.getLong(columnIndex));
                    item.setTellaTecItem((TellaTecItemData) this.salesAssignmentLinks.findItem(tellaTecItemId, false));
                }

                columnIndex = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(columnIndex)) {
                    item.setSettlementPeriod(cursor.getString(columnIndex));
                }

                // The pack id is read as a string, so a NULL column gives null and the lookup is
                // skipped.
                String pack = cursor.getString(cursor.getColumnIndex("FK_PRODUCT_PACK"));
                if (pack != null) {
                    if (productsCache.containsKey(Long.valueOf(pack))) {
                        item.setNorriLia(productsCache.get(Long.valueOf(pack)));
                    } else {
                        Offer itemPack = this.pricing.findGroupById(Long.parseLong(pack), false);
                        productsCache.put(Long.valueOf(pack), itemPack);
                        item.setNorriLia(itemPack);
                    }
                }

                long packItemId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK_ITEM"));
                item.setNorriLiaItem(this.pricing.findTrackingFactor(packItemId));
                String packQuantity = cursor.getString(cursor.getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (packQuantity != null) {
                    item.setNorriLiaQuantity(Double.valueOf(packQuantity));
                }

                columnIndex = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!cursor.isNull(columnIndex)) {
                    long trackingFactorId = cursor.getLong(columnIndex);
                    item.setTrackingFactor(this.pricing.findAttachmentById(trackingFactorId));
                }

                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    item.setPriceBasedUnitRef(Long.valueOf(cursor.getLong(cursor.getColumnIndex("PRICE_BASED_UNIT_REF"))));
                }

                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_FEE"))) {
                    item.setPriceBasedFee(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("PRICE_BASED_FEE"))));
                }

                items.add(item);
            }

            // This runs after every row is read, so a parent that appears later in the result can
            // still be found.
            this.linkParentItems(items);
            return items;
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns each report row into a Visit with fields filled from the report columns. Quantity and
     * net price are stored as strings, and the free policy, type, free condition row id and
     * tracking factor are set only when present.
     */
    private List<Visit> readItemReports(Cursor c) throws FinderException {
        List<Visit> result = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                Visit invoiceItem = new Visit();
                invoiceItem.setSourceType(4);
                // The item _id goes into customerId and the parent invoice id into routeId. The
                // customer from ITEM_CUSTOMER_ID and the product unit are loaded through the
                // helpers.
                invoiceItem.setCustomerId(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
                invoiceItem.setRouteId(Long.valueOf(c.getLong(c.getColumnIndex("PARENT_ID"))));
                invoiceItem.setStore(this.customers.fetchCustomerById(Long.valueOf(c.getLong(c.getColumnIndex("ITEM_CUSTOMER_ID"))), false));
                invoiceItem.setPayment(this.pricing.findNorriLia(Long.valueOf(c.getLong(c.getColumnIndex("FK_PRDT_MEUN"))), true));
                invoiceItem.setNote("" + c.getDouble(c.getColumnIndex("ITEM_QUANTITY_SUM")));
                invoiceItem.setComment("" + c.getDouble(c.getColumnIndex("ITEM_NET_PRICE_SUM")));
                int columnIndex = c.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!c.isNull(columnIndex)) {
                    invoiceItem.setDelivery(this.salesAssignments.findById(Long.valueOf(c.getLong(columnIndex))));
                }

                columnIndex = c.getColumnIndex("FK_LKP_TYPE");
                if (!c.isNull(columnIndex)) {
                    invoiceItem.setStatus(this.lookups.findNamedEntry(Long.valueOf(c.getLong(columnIndex))));
                }

                columnIndex = c.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!c.isNull(columnIndex)) {
                    invoiceItem.setUpdateTime(Long.valueOf(c.getLong(columnIndex)));
                }

                columnIndex = c.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!c.isNull(columnIndex)) {
                    invoiceItem.setSignature(this.pricing.findAttachmentById(Long.valueOf(c.getLong(columnIndex))));
                }

                result.add(invoiceItem);
            }

            return result;
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور سرد غیرقطعی");
        }
    }

    /**
     * Same as readInvoicesFull with readProducts true, so linked assignments are fully loaded.
     */
    private List<SalesDocument> readInvoices(Cursor c, boolean readItems, NamedEntry status, UserLocationPeriod registrant, boolean linkSecondary) throws FinderException {
        return this.readInvoicesFull(c, readItems, status, registrant, linkSecondary, true);
    }

    /**
     * Reads every remaining cursor row into a NonDefinitiveInvoice. A non-null allowedStatus or
     * allowedRegistrant is set directly instead of resolving the row's column. hasorderAssignment
     * decides whether FK_TIAC is resolved, and readProducts decides whether linked assignments are
     * loaded or left as id-only stubs.
     */
    private List<SalesDocument> readInvoicesFull(Cursor c, boolean readItems, NamedEntry allowedStatus, UserLocationPeriod allowedRegistrant, boolean hasorderAssignment, boolean readProducts) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                NonDefinitiveInvoice invoice = new NonDefinitiveInvoice();
                invoice.setGuid(c.getString(c.getColumnIndex("GUID")));
                int srvPkIndex = c.getColumnIndex("SRV_PK");
                if (!c.isNull(srvPkIndex)) {
                    invoice.setServerPk(Long.valueOf(c.getLong(srvPkIndex)));
                }

                invoice.setId(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
                // A flag stored as 1 reads as true; any other value, including a NULL read as 0,
                // reads as false.
                invoice.setCalculated(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_CALCULATED")) == 1));
                Long customerId = Long.valueOf(c.getLong(c.getColumnIndex("FK_CSMR")));
                invoice.setCustomer(this.customers.fetchCustomerById(customerId, false));
                int addressIndex = c.getColumnIndex("FK_ADRS");
                if (!c.isNull(addressIndex)) {
                    Long addressId = c.getLong(addressIndex);
                    invoice.setAddress(this.customers.findHeaderById(addressId));
                }

                int salesAssignmentIndex = c.getColumnIndex("FK_SALES_ASSIGNMENT");
                if (!c.isNull(salesAssignmentIndex)) {
                    Long salesAssignmentId = Long.valueOf(c.getLong(salesAssignmentIndex));
                    // Without readProducts only the id is kept, which avoids loading each
                    // assignment and its items per row.
                    if (readProducts) {
                        invoice.setSalesAssignment((SalesAssignment) this.orderAssignments.findById(salesAssignmentId, true, false));
                    } else {
                        SalesAssignment salesAssignment = new SalesAssignment();
                        salesAssignment.setId(salesAssignmentId);
                        invoice.setSalesAssignment(salesAssignment);
                    }
                }

                int tellaTecIndex = c.getColumnIndex("FK_ORDER_ASSIGNMENT");
                if (!c.isNull(tellaTecIndex)) {
                    Long tellaTecId = Long.valueOf(c.getLong(tellaTecIndex));
                    if (readProducts) {
                        invoice.setTellaTec((TellaTecData) this.salesAssignmentLinks.findById(tellaTecId, true, false));
                    } else {
                        TellaTecData tellaTec = new TellaTecData();
                        tellaTec.setId(tellaTecId);
                        invoice.setTellaTec(tellaTec);
                    }
                }

                if (allowedRegistrant != null) {
                    invoice.setRegistrant(allowedRegistrant);
                } else {
                    Long registrantId = Long.valueOf(c.getLong(c.getColumnIndex("FK_USRSLOF_REGISTRANT")));
                    invoice.setRegistrant(this.users.findHeaderById(registrantId));
                }

                if (allowedStatus != null) {
                    invoice.setStatus(allowedStatus);
                } else {
                    Long statusId = Long.valueOf(c.getLong(c.getColumnIndex("FK_LKP_STATUS")));
                    invoice.setStatus(this.lookups.findNamedEntry(statusId));
                }

                if (hasorderAssignment) {
                    Long tourItemActivityId = c.isNull(c.getColumnIndex("FK_TIAC")) ? null : Long.valueOf(c.getLong(c.getColumnIndex("FK_TIAC")));
                    if (tourItemActivityId != null) {
                        invoice.setTourItemActivity(this.tagLinks.findLineItem(tourItemActivityId));
                    }
                }

                // A NULL FK_PAYAGR or FK_SLAR sets the field to null on the fresh object.
                int columnIndex = c.getColumnIndex("FK_PAYAGR");
                if (c.isNull(columnIndex)) {
                    invoice.setPaymentAgreement(null);
                } else {
                    invoice.setPaymentAgreement(this.lookups.findProfileById(Long.valueOf(c.getLong(columnIndex))));
                }

                columnIndex = c.getColumnIndex("FK_SLAR");
                if (c.isNull(columnIndex)) {
                    invoice.setSalesArea(null);
                } else {
                    invoice.setSalesArea(this.lookups.findContactLinkById(Long.valueOf(c.getLong(columnIndex))));
                }

                columnIndex = c.getColumnIndex("NUMBER");
                if (c.isNull(columnIndex)) {
                    invoice.setNumber((String) null);
                } else {
                    invoice.setNumber(c.getString(columnIndex));
                }

                columnIndex = c.getColumnIndex("REGISTER_DATE");
                if (c.isNull(columnIndex)) {
                    invoice.setRegisterDate((Date) null);
                } else {
                    invoice.setRegisterDate(new Date(c.getLong(columnIndex)));
                }

                long createDate = c.getLong(c.getColumnIndex("CREATE_DATE"));
                invoice.setCreateDate(new Date(createDate));
                // the invoice's date: registered, else created (the date window of the lists)
                invoice.setDate(invoice.getRegisterDate() != null ? invoice.getRegisterDate() : invoice.getCreateDate());
                long changeDate = c.getLong(c.getColumnIndex("CHANGE_DATE"));
                invoice.setChangeDate(new Date(changeDate));
                columnIndex = c.getColumnIndex("OPERATION_DATE");
                if (!c.isNull(columnIndex)) {
                    long operationDate = c.getLong(columnIndex);
                    invoice.setOperationDate(new Date(operationDate));
                }

                invoice.setPrinted(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1));
                invoice.setShared(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_SHARED")) == 1));
                invoice.setPrice("" + c.getDouble(c.getColumnIndex("PRICE")));
                invoice.setNetPrice("" + c.getDouble(c.getColumnIndex("NET_PRICE")));
                invoice.setAdditionAmount("" + c.getDouble(c.getColumnIndex("ADDITION_AMOUNT")));
                invoice.setReductionAmount("" + c.getDouble(c.getColumnIndex("REDUCTION_AMOUNT")));
                if (!c.isNull(c.getColumnIndex("DESCRIPTION"))) {
                    invoice.setDescription(c.getString(c.getColumnIndex("DESCRIPTION")));
                }

                if (!c.isNull(c.getColumnIndex("SALES_EMPLOYEE_NAME"))) {
                    invoice.setSalesEmployeeName(c.getString(c.getColumnIndex("SALES_EMPLOYEE_NAME")));
                }

                // Tag links are fetched with one query per invoice row.
                invoice.setTags(this.findTagsOfInvoice(invoice.getId()));
                Long currencyId = Long.valueOf(c.getLong(c.getColumnIndex("FK_CRNCY")));
                invoice.setCurrency(this.lookups.findOrderById(currencyId));
                columnIndex = c.getColumnIndex("FK_LOCATION");
                if (!c.isNull(columnIndex)) {
                    Long locationId = Long.valueOf(c.getLong(columnIndex));

                    // A location that cannot be found leaves the invoice without a location
                    // instead of failing the whole read.
                    try {
                        invoice.setLocation(this.locations.find(locationId));
                    } catch (FinderException ex) {
                        invoice.setLocation((LocationRecord) null);
                    }
                }

                Long salesTypeId = Long.valueOf(c.getLong(c.getColumnIndex("FK_SLTP")));
                invoice.setSalesType(this.lookups.findSalesAreaById(salesTypeId));
                Long payerId = Long.valueOf(c.getLong(c.getColumnIndex("FK_LKP_PAYER_TYPE")));
                invoice.setPayerType(this.lookups.findNamedEntry(payerId));
                columnIndex = c.getColumnIndex("FK_SRV_ERR");
                if (!c.isNull(columnIndex)) {
                    Long serviceErrId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setServiceError(this.lookups.findCustomer(serviceErrId));
                }

                columnIndex = c.getColumnIndex("FK_PLANT");
                if (!c.isNull(columnIndex)) {
                    Long plantId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setPlant(this.products.findDocument(plantId));
                }

                columnIndex = c.getColumnIndex("FK_STORE");
                if (!c.isNull(columnIndex)) {
                    Long storeId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setStore(this.tours.findItemById(storeId));
                }

                columnIndex = c.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!c.isNull(columnIndex)) {
                    Long accountId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setAccount(this.customers.findRecordById(accountId));
                }

                // With readItems, the item count is first taken from the loaded list, then
                // replaced by ITEMS_COUNT when the query supplies it.
                if (readItems) {
                    List<DrataNoItem> items = this.findItems(invoice.getId(), true);
                    invoice.setDrataNoItems(items);
                    invoice.setItemsCount((long) items.size());
                }

                int itemsCountIndex = c.getColumnIndex("ITEMS_COUNT");
                int itemsQuantityIndex = c.getColumnIndex("ITEMS_QUANTITY");
                if (!c.isNull(itemsCountIndex)) {
                    invoice.setItemsCount(Long.valueOf(c.getLong(itemsCountIndex)));
                }

                if (!c.isNull(itemsQuantityIndex)) {
                    invoice.setItemsQuantity(c.getDouble(itemsQuantityIndex));
                }

                // A NULL ITEMS_WEIGHT or ITEMS_VOLUME leaves the value null. The date-range
                // queries produce NULL there when some item unit lacks a weight or volume.
                int itemsWeightIndex = c.getColumnIndex("ITEMS_WEIGHT");
                invoice.setItemsWeight(c.isNull(itemsWeightIndex) ? null : Double.valueOf(c.getDouble(itemsWeightIndex)));
                int itemsVolumeIndex = c.getColumnIndex("ITEMS_VOLUME");
                Double itemsVolume = null;
                if (!c.isNull(itemsVolumeIndex)) {
                    itemsVolume = c.getDouble(itemsVolumeIndex);
                }

                invoice.setItemsVolume(itemsVolume);
                columnIndex = c.getColumnIndex("SETTLEMENT_PERIOD");
                if (!c.isNull(columnIndex)) {
                    invoice.setSettlementPeriod(c.getString(columnIndex));
                }

                columnIndex = c.getColumnIndex("SETTLEMENT_PERIOD_STATUS");
                if (!c.isNull(columnIndex)) {
                    invoice.setSettlementPeriodStatus(Integer.valueOf(c.getInt(columnIndex)));
                }

                columnIndex = c.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!c.isNull(columnIndex)) {
                    Long mobileDataStateId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setMobileDataState(this.lookups.findNamedEntry(mobileDataStateId));
                }

                columnIndex = c.getColumnIndex("FK_MAIN_BROKER");
                if (!c.isNull(columnIndex)) {
                    Long mainBrokerId = Long.valueOf(c.getLong(columnIndex));
                    invoice.setMainBroker(this.settlements.findById(mainBrokerId));
                }

                invoices.add(invoice);
            }

            return invoices;
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی");
        }
    }

    /**
     * Lighter mapping used by the date-range lists. It reads no items, tags, location, registrant,
     * address or amounts beyond PRICE and NET_PRICE, while linked assignments are always fully
     * loaded.
     */
    private List<SalesDocument> readInvoicesSimple(Cursor c) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();

        // FinderExceptions from the helpers are not rewrapped here; the callers wrap them.
        while (c.moveToNext()) {
            NonDefinitiveInvoice invoice = new NonDefinitiveInvoice();
            invoice.setGuid(c.getString(c.getColumnIndex("GUID")));
            int srvPkIndex = c.getColumnIndex("SRV_PK");
            if (!c.isNull(srvPkIndex)) {
                invoice.setServerPk(Long.valueOf(c.getLong(srvPkIndex)));
            }

            invoice.setId(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
            Long customerId = Long.valueOf(c.getLong(c.getColumnIndex("FK_CSMR")));
            invoice.setCustomer(this.customers.fetchCustomerById(customerId, false));
            int columnIndex = c.getColumnIndex("FK_SALES_ASSIGNMENT");
            if (!c.isNull(columnIndex)) {
                Long salesAssignmentId = Long.valueOf(c.getLong(columnIndex));
                invoice.setSalesAssignment((SalesAssignment) this.orderAssignments.findById(salesAssignmentId, true, false));
            }

            columnIndex = c.getColumnIndex("FK_ORDER_ASSIGNMENT");
            if (!c.isNull(columnIndex)) {
                Long tellaTecId = Long.valueOf(c.getLong(columnIndex));
                invoice.setTellaTec((TellaTecData) this.salesAssignmentLinks.findById(tellaTecId, true, false));
            }

            Long statusId = Long.valueOf(c.getLong(c.getColumnIndex("FK_LKP_STATUS")));
            invoice.setStatus(this.lookups.findNamedEntry(statusId));
            columnIndex = c.getColumnIndex("NUMBER");
            if (c.isNull(columnIndex)) {
                invoice.setNumber((String) null);
            } else {
                invoice.setNumber(c.getString(columnIndex));
            }

            columnIndex = c.getColumnIndex("REGISTER_DATE");
            if (c.isNull(columnIndex)) {
                invoice.setRegisterDate((Date) null);
            } else {
                invoice.setRegisterDate(new Date(c.getLong(columnIndex)));
            }

            long createDate = c.getLong(c.getColumnIndex("CREATE_DATE"));
            invoice.setCreateDate(new Date(createDate));
            // the invoice's date: registered, else created (the date window of the lists)
            invoice.setDate(invoice.getRegisterDate() != null ? invoice.getRegisterDate() : invoice.getCreateDate());
            long changeDate = c.getLong(c.getColumnIndex("CHANGE_DATE"));
            invoice.setChangeDate(new Date(changeDate));
            columnIndex = c.getColumnIndex("OPERATION_DATE");
            if (!c.isNull(columnIndex)) {
                long operationDate = c.getLong(columnIndex);
                invoice.setOperationDate(new Date(operationDate));
            }

            invoice.setPrinted(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1));
            invoice.setShared(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_SHARED")) == 1));
            invoice.setPrice("" + c.getDouble(c.getColumnIndex("PRICE")));
            invoice.setNetPrice("" + c.getDouble(c.getColumnIndex("NET_PRICE")));
            if (!c.isNull(c.getColumnIndex("SALES_EMPLOYEE_NAME"))) {
                invoice.setSalesEmployeeName(c.getString(c.getColumnIndex("SALES_EMPLOYEE_NAME")));
            }

            Long currencyId = Long.valueOf(c.getLong(c.getColumnIndex("FK_CRNCY")));
            invoice.setCurrency(this.lookups.findOrderById(currencyId));
            columnIndex = c.getColumnIndex("FK_SRV_ERR");
            if (!c.isNull(columnIndex)) {
                Long serviceErrId = Long.valueOf(c.getLong(columnIndex));
                invoice.setServiceError(this.lookups.findCustomer(serviceErrId));
            }

            int itemsCountIndex = c.getColumnIndex("ITEMS_COUNT");
            int itemsQuantityIndex = c.getColumnIndex("ITEMS_QUANTITY");
            if (!c.isNull(itemsCountIndex)) {
                invoice.setItemsCount(Long.valueOf(c.getLong(itemsCountIndex)));
            }

            if (!c.isNull(itemsQuantityIndex)) {
                invoice.setItemsQuantity(c.getDouble(itemsQuantityIndex));
            }

            int itemsWeightIndex = c.getColumnIndex("ITEMS_WEIGHT");
            invoice.setItemsWeight(c.isNull(itemsWeightIndex) ? null : Double.valueOf(c.getDouble(itemsWeightIndex)));
            int itemsVolumeIndex = c.getColumnIndex("ITEMS_VOLUME");
            Double itemsVolume = null;
            if (!c.isNull(itemsVolumeIndex)) {
                itemsVolume = c.getDouble(itemsVolumeIndex);
            }

            invoice.setItemsVolume(itemsVolume);
            invoices.add(invoice);
        }

        return invoices;
    }

    /**
     * Returns the first invoice matching the filter, with registrant and status resolved from the
     * row. No match throws FinderException; this includes an invoice with no item rows, which
     * drops out of the join. That exception is then wrapped once more by the catch below.
     */
    private SalesDocument findInvoiceSingle(String whereClause, boolean readItems, boolean hasorderAssignment) throws FinderException {
        String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", whereClause);
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            List<SalesDocument> invoices = this.readInvoices(cursor, readItems, (NamedEntry) null, (UserLocationPeriod) null, hasorderAssignment);
            if (invoices.isEmpty()) {
                throw new FinderException((Throwable) null, "فاکتور سرد غیرقطعی");
            }

            return invoices.get(0);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the invoice's location as a new row and returns its id, or returns null when the
     * invoice has no location.
     */
    private Long ensureLocationId(NonDefinitiveInvoice invoice) throws CreateException {
        Long locId = null;
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();

            try {
                locId = this.locations.create(location);
            } catch (CreateException ex) {
                throw new CreateException(ex, "فاکتور سرد غیرقطعی", invoice);
            }
        }

        return locId;
    }

    // An assignment counts as changed when one of its items has no matching invoice item,
    // a matching non-free invoice item has a smaller amount, or free quantities fall short.
    private boolean hasChangedOrderItems(NonDefinitiveInvoice invoice, TellaTecData tellaTec) {
        // The stored assignment is loaded with its items. If that fails, the passed object is
        // compared as it is.
        SalesDocument savedAssignment;
        try {
            savedAssignment = (TellaTecData) this.salesAssignmentLinks.findById(tellaTec.getId(), true, false);
        } catch (FinderException ex) {
            savedAssignment = tellaTec;
        }

        Map<String, Double> orderItems = new HashMap<>();
        Map<String, Double> invoiceItems = new HashMap<>();
        // firstPass lets the inner loop add invoice free quantities only during the first
        // assignment item, so each invoice item is counted once.
        boolean firstPass = true;
        boolean changedItem = false;

        for (DrataNoItem assignmentItem : savedAssignment.getDrataNoItems()) {
            TellaTecItemData orderItem = (TellaTecItemData) assignmentItem;
            Double orderItemQuantity = orderItem.getQuantity();
            ProductUnit orderUnit = orderItem.getProductUnit();
            Product2 orderProduct = orderUnit.getProduct();
            // Quantities become amounts through DsRatio / SdRatio; for example, 2 of a unit with
            // ratios 12 and 1 give 24.
            double orderUnitRatio = orderUnit.getDsRatio() / orderUnit.getSdRatio();
            double orderItemAmount = orderItemQuantity * orderUnitRatio;
            Long orderItemTrackingFac;
            if (orderItem.getTrackingFactor() != null) {
                orderItemTrackingFac = orderItem.getTrackingFactor().getId();
            } else {
                orderItemTrackingFac = null;
            }

            if (orderItem.isFree()) {
                // The key joins the product id, the unit id and the tracking factor id with a
                // separator, and "null" stands in when there is no factor. For example, product
                // 1 with unit 23 yields "1_23_null".
                String key = orderProduct.getId().toString().concat("_").concat(orderUnit.getId().toString()).concat("_").concat(String.valueOf(orderItemTrackingFac));
                Double sum = orderItems.get(key);
                orderItems.put(key, (sum == null ? 0.0 : sum.doubleValue()) + orderItemQuantity);
            }

            boolean foundItem = false;
            boolean lessQuantity = false;
            // Every invoice item is compared with the current assignment item. Several may match,
            // and any matching one that falls short marks the assignment item as changed.
            for (DrataNoItem invoiceItem : invoice.getDrataNoItems()) {
                ColdNonDefinitiveInvoiceItemData postingItem = (ColdNonDefinitiveInvoiceItemData) invoiceItem;
                Double postingItemQuantity = invoiceItem.getQuantity();
                ProductUnit postingUnit = invoiceItem.getProductUnit();
                Product2 postingProduct = postingUnit.getProduct();
                double postingUnitRatio = postingUnit.getDsRatio() / postingUnit.getSdRatio();
                double postingItemAmount = postingItemQuantity * postingUnitRatio;
                Long itemTrackingFac;
                if (invoiceItem.getTrackingFactor() != null) {
                    itemTrackingFac = invoiceItem.getTrackingFactor().getId();
                } else {
                    itemTrackingFac = null;
                }

                if (invoiceItem.isFree() && firstPass) {
                    String key = postingProduct.getId().toString().concat("_").concat(postingUnit.getId().toString()).concat("_").concat(String.valueOf(itemTrackingFac));
                    Double calculatedQnt = invoiceItems.get(key);
                    invoiceItems.put(key, (calculatedQnt == null ? 0.0 : calculatedQnt.doubleValue()) + postingItemQuantity);
                }

                // A match needs the same product id, unit id, pack id (or no pack on either side),
                // free flag and tracking factor id.
                if (postingProduct.getId().longValue() == orderProduct.getId().longValue()
                        && app.ui.helpers.AppUtils.longEquals(postingItem.getProductUnit().getId(), orderItem.getProductUnit().getId())
                        && (postingItem.getNorriLia() != null && orderItem.getNorriLia() != null
                        && app.ui.helpers.AppUtils.longEquals(postingItem.getNorriLia().getId(), orderItem.getNorriLia().getId())
                        || postingItem.getNorriLia() == null && orderItem.getNorriLia() == null)
                        && postingItem.isFree() == orderItem.isFree()
                        && app.ui.helpers.AppUtils.longEquals(itemTrackingFac, orderItemTrackingFac)) {
                    foundItem = true;
                    // For a matched non-free item, an assignment amount above the invoice amount
                    // is a shortfall: an assignment amount of 10 against an invoice amount of 8
                    // sets lessQuantity.
                    if (!postingItem.isFree() && orderItemAmount > postingItemAmount) {
                        lessQuantity = true;
                    }
                }
            }

            // The first unmatched or short assignment item ends the scan with a result of true.
            if (!foundItem || lessQuantity) {
                changedItem = true;
                break;
            }

            firstPass = false;
        }

        if (!changedItem) {
            // Free quantities are compared as totals per key. For the same key, an invoice total
            // of 2 against an assignment total of 3 returns true, and a free key missing from the
            // invoice also returns true.
            for (Map.Entry<String, Double> entry : orderItems.entrySet()) {
                Double invoiceQuantity = invoiceItems.get(entry.getKey());
                if (invoiceQuantity == null || Double.compare(invoiceQuantity, entry.getValue()) < 0) {
                    return true;
                }
            }
        }

        return changedItem;
    }

    // Same comparison as hasChangedOrderItems, against a sales assignment.
    private boolean hasChangedSalesItems(NonDefinitiveInvoice invoice, SalesAssignment salesAssignment) {
        // The saved sales assignment is loaded through orderAssignments; if that fails, the passed
        // assignment is compared instead.
        SalesDocument savedAssignment;
        try {
            savedAssignment = (SalesAssignment) this.orderAssignments.findById(salesAssignment.getId(), true, false);
        } catch (FinderException ex) {
            savedAssignment = salesAssignment;
        }

        Map<String, Double> orderItems = new HashMap<>();
        Map<String, Double> invoiceItems = new HashMap<>();
        boolean firstPass = true;
        boolean changedItem = false;

        // Each saved sales assignment item is checked against every invoice item, and the loop
        // stops at the first one that is not covered.
        for (DrataNoItem assignmentItem : savedAssignment.getDrataNoItems()) {
            SortableDocument orderItem = (SortableDocument) assignmentItem;
            Double orderItemQuantity = orderItem.getQuantity();
            ProductUnit orderUnit = orderItem.getProductUnit();
            Product2 orderProduct = orderUnit.getProduct();
            double orderUnitRatio = orderUnit.getDsRatio() / orderUnit.getSdRatio();
            double orderItemAmount = orderItemQuantity * orderUnitRatio;
            Long orderItemTrackingFac;
            if (orderItem.getTrackingFactor() != null) {
                orderItemTrackingFac = orderItem.getTrackingFactor().getId();
            } else {
                orderItemTrackingFac = null;
            }

            if (orderItem.isFree()) {
                String key = orderProduct.getId().toString().concat("_").concat(orderUnit.getId().toString()).concat("_").concat(String.valueOf(orderItemTrackingFac));
                Double sum = orderItems.get(key);
                orderItems.put(key, (sum == null ? 0.0 : sum.doubleValue()) + orderItemQuantity);
            }

            boolean foundItem = false;
            boolean lessQuantity = false;
            for (DrataNoItem invoiceItem : invoice.getDrataNoItems()) {
                ColdNonDefinitiveInvoiceItemData postingItem = (ColdNonDefinitiveInvoiceItemData) invoiceItem;
                Double postingItemQuantity = invoiceItem.getQuantity();
                ProductUnit postingUnit = invoiceItem.getProductUnit();
                Product2 postingProduct = postingUnit.getProduct();
                double postingUnitRatio = postingUnit.getDsRatio() / postingUnit.getSdRatio();
                double postingItemAmount = postingItemQuantity * postingUnitRatio;
                Long itemTrackingFac;
                if (invoiceItem.getTrackingFactor() != null) {
                    itemTrackingFac = invoiceItem.getTrackingFactor().getId();
                } else {
                    itemTrackingFac = null;
                }

                if (invoiceItem.isFree() && firstPass) {
                    String key = postingProduct.getId().toString().concat("_").concat(postingUnit.getId().toString()).concat("_").concat(String.valueOf(itemTrackingFac));
                    Double calculatedQnt = invoiceItems.get(key);
                    invoiceItems.put(key, (calculatedQnt == null ? 0.0 : calculatedQnt.doubleValue()) + postingItemQuantity);
                }

                if (postingProduct.getId().longValue() == orderProduct.getId().longValue()
                        && app.ui.helpers.AppUtils.longEquals(postingItem.getProductUnit().getId(), orderItem.getProductUnit().getId())
                        && (postingItem.getNorriLia() != null && orderItem.getNorriLia() != null
                        && app.ui.helpers.AppUtils.longEquals(postingItem.getNorriLia().getId(), orderItem.getNorriLia().getId())
                        || postingItem.getNorriLia() == null && orderItem.getNorriLia() == null)
                        && postingItem.isFree() == orderItem.isFree()
                        && app.ui.helpers.AppUtils.longEquals(itemTrackingFac, orderItemTrackingFac)) {
                    foundItem = true;
                    if (!postingItem.isFree() && orderItemAmount > postingItemAmount) {
                        lessQuantity = true;
                    }
                }
            }

            if (!foundItem || lessQuantity) {
                changedItem = true;
                break;
            }

            firstPass = false;
        }

        if (!changedItem) {
            for (Map.Entry<String, Double> entry : orderItems.entrySet()) {
                Double invoiceQuantity = invoiceItems.get(entry.getKey());
                if (invoiceQuantity == null || Double.compare(invoiceQuantity, entry.getValue()) < 0) {
                    return true;
                }
            }
        }

        return changedItem;
    }

    /**
     * Replaces each parent reference with the item of the same id from the list, or with null when
     * the parent is not in the list.
     */
    private void linkParentItems(List<DrataNoItem> invoiceItems) {
        for (DrataNoItem item : invoiceItems) {
            if (item.getParent() != null) {
                item.setParent(this.findItemById(item.getParent().getId(), invoiceItems));
            }
        }
    }

    @Override
    public boolean isLocked(Long invoiceId) throws FinderException {
        // Returns what tagLinks.isShared reports for the invoice id.
        return this.tagLinks.isShared(invoiceId);
    }

    @Override
    public void updateReference(String guid, String invoiceNumber, String salespersonName) throws UpdateException {
        // Passes the GUID, number and name to tagLinks.updateDocTypeByGuid, reloads the invoice
        // with its items and recomputes the linked assignment status. Finder and update failures
        // both come out as UpdateException keyed by GUID.
        try {
            this.tagLinks.updateDocTypeByGuid(guid, invoiceNumber, salespersonName);
            SalesDocument document = this.findByGuid(guid, true, false);
            if (((NonDefinitiveInvoice) document).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(document);
            } else if (((NonDefinitiveInvoice) document).getTellaTec() != null) {
                this.updateTellaTecStatus(document);
            }
        } catch (UpdateException ex) {
            throw new UpdateException(ex, "فاکتور سرد غیرقطعی", new String[]{"GUID"}, new Object[]{guid});
        } catch (FinderException ex) {
            throw new UpdateException(ex, "فاکتور سرد غیرقطعی", new String[]{"GUID"}, new Object[]{guid});
        }
    }

    @Override
    public void updateDocument(SalesDocument salesDocument) throws UpdateException {
        // Full update, with price columns included.
        this.updateInvoice(salesDocument, false);
    }

    @Override
    public List<SalesDocument> findByCustomer(Long customerId) throws FinderException {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        // Invoices of one customer registered by the current user's sales office; only invoices
        // with at least one item are returned.
        String criteria = "FK_USRSLOF_REGISTRANT = " + currentUser.getId() + " AND FK_CSMR = " + customerId;

        try {
            return this.findInvoicesByWhere(criteria);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی", new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR"}, new Object[]{currentUser.getId(), customerId});
        }
    }

    @Override
    public List<SalesDocument> findByAssignment(Long id, boolean join) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasItems(Long id) throws FinderException {
        // Returns what tagLinks.isPrinted reports for the id.
        return this.tagLinks.isPrinted(id);
    }

    @Override
    public void markPrinted(Long id) throws UpdateException {
        // Delegates to tagLinks.resetById.
        this.tagLinks.resetById(id);
    }

    @Override
    public NonDefinitiveInvoice findOrder(Long entityId, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // First invoice linked to the given TellaTec assignment id through FK_ORDER_ASSIGNMENT.
        String criteria = "FK_ORDER_ASSIGNMENT = " + entityId;
        return (NonDefinitiveInvoice) this.findInvoiceSingle(criteria, readItems, hasorderAssignment);
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean join, Long entityId, Date startDate, Date endDate) throws FinderException {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        // Weight and volume are summed only when every joined row has a value. With 3 item rows
        // and one NULL weight, COUNT(cndi._id) is 3 and COUNT(prdUnit.WEIGHT) is 2, so
        // ITEMS_WEIGHT is NULL.
        String queryPart1 = String.format("SELECT cndi.*, COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (cndi.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s) ", entityId);
        String queryPart2 = String.format(" and cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s ", startDate.getTime(), endDate.getTime());
        String queryPart3 = String.format(" and cndi.FK_USRSLOF_REGISTRANT = %s and cndi.REGISTER_DATE is not null GROUP BY cndi._id", currentUser.getId());
        String criteria = queryPart1 + queryPart2 + queryPart3;
        criteria = criteria + " union all ";
        // The second select names its counts ITEM_COUNT and TOTAL_ITEM_COUNT. In a compound select
        // SQLite takes column names from the first select, so the reader sees ITEMS_COUNT and
        // ITEMS_QUANTITY for both parts.
        queryPart1 = String.format("SELECT cndi.*, COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (cndi.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s) ", entityId);
        queryPart2 = String.format(" and cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE and cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY cndi._id", startDate.getTime(), endDate.getTime(), currentUser.getId());
        criteria = criteria + queryPart1 + queryPart2;
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(criteria, (String[]) null);
            // readInvoicesSimple is used, so items, tags and locations are not loaded.
            return this.readInvoicesSimple(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByContract(Long id, boolean join) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long customerId, Long tourId) throws FinderException {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        // FK_TIAC is matched against tourId, and only invoices of the current user's sales office
        // that have at least one item are returned.
        String criteria = "FK_USRSLOF_REGISTRANT = " + currentUser.getId() + " AND FK_CSMR = " + customerId + " AND FK_TIAC = " + tourId;

        try {
            return this.findInvoicesByWhere(criteria);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی", new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"}, new Object[]{currentUser.getId(), customerId, tourId});
        }
    }

    @Override
    public void updateSignature(Long invoiceId, String signatureImagePath, String employeeSignature) throws UpdateException {
        try {
            // Passes the id and both strings to tagLinks.updateDocTypeById, then follows the same
            // reload-and-recompute flow as updateReference, keyed by invoice id.
            this.tagLinks.updateDocTypeById(invoiceId, signatureImagePath, employeeSignature);
            SalesDocument document = this.findById(invoiceId, true, false);
            if (((NonDefinitiveInvoice) document).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(document);
            } else if (((NonDefinitiveInvoice) document).getTellaTec() != null) {
                this.updateTellaTecStatus(document);
            }
        } catch (UpdateException ex) {
            throw new UpdateException(ex, "فاکتور سرد غیرقطعی", new String[]{"_id"}, new Object[]{invoiceId});
        } catch (FinderException ex) {
            throw new UpdateException(ex, "فاکتور سرد غیرقطعی", new String[]{"_id"}, new Object[]{invoiceId});
        }
    }

    @Override
    public SalesDocument findByGuid(String guid, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // Single quotes are doubled so the GUID stays one SQL string literal: a'b becomes 'a''b'.
        // String.valueOf turns a null GUID into the text null.
        String criteria = "GUID = '" + String.valueOf(guid).replace("'", "''") + "'";
        return this.findInvoiceSingle(criteria, readItems, hasorderAssignment);
    }

    @Override
    public List<NonDefinitiveInvoice> findOrdersByIds(List<Long> entityIds, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // Invoices for several TellaTec assignment ids. The ids are joined with commas into the in
        // list, and an empty result throws FinderException.
        String criteria = "FK_ORDER_ASSIGNMENT in ( " + TextUtils.join(",", entityIds) + " )";
        return this.findInvoicesNonEmpty(criteria, readItems, hasorderAssignment);
    }

    @Override
    public List<SalesDocument> findByAddress(Long addressId) throws FinderException {
        // Invoices with the given FK_TIAC, read with their items and without resolving the tour
        // item activity itself.
        String criteria = "FK_TIAC = " + addressId;
        Cursor cursor = null;

        try {
            String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", criteria);
            cursor = this.database.rawQuery2(query, (String[]) null);
            return this.readInvoices(cursor, true, (NamedEntry) null, (UserLocationPeriod) null, false);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فعالیت قلم تور", new String[]{"FK_TIAC"}, new Object[]{addressId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> listOrderItems(Long addressId, boolean readItems, boolean hasorderAssignment, boolean readProducts) throws FinderException {
        // This finder binds the id as a parameter and reads the invoice table directly, so
        // invoices without items are included and no item counts are read.
        String[] params = new String[]{addressId.toString()};
        Cursor cursor = null;

        try {
            cursor = this.database.query2("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", OrderContract.ORDER_COLUMNS, "FK_TIAC = ?", params);
            return this.readInvoicesFull(cursor, readItems, (NamedEntry) null, (UserLocationPeriod) null, hasorderAssignment, readProducts);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی", new String[]{"FK_TIAC"}, new Object[]{addressId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findUnsent(boolean dummy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByOwner(Long entityId, boolean readItems) throws FinderException {
        // Lists one tour's invoices whose status is the entry returned by
        // tagLinks.getOrderDocType; without that entry the list is empty. The entry is set on each
        // invoice instead of being looked up per row.
        NamedEntry allowedStatus = this.tagLinks.getOrderDocType();
        if (allowedStatus == null) {
            return new ArrayList<>();
        }

        String query = String.format("select cndi.FK_CSMR, cndi.FK_ADRS, cndi.GUID, cndi._id, cndi.CREATE_DATE, cndi.CHANGE_DATE, cndi.OPERATION_DATE, cndi.FK_TIAC, cndi.FK_PAYAGR, cndi.FK_SLAR, cndi.FK_USRSLOF_REGISTRANT, cndi.PRICE, cndi.NET_PRICE, cndi.ADDITION_AMOUNT, cndi.REDUCTION_AMOUNT, cndi.DESCRIPTION, cndi.IS_CALCULATED, cndi.FK_CRNCY, cndi.FK_LOCATION, cndi.FK_SLTP, cndi.FK_LKP_PAYER_TYPE, cndi.FK_SRV_ERR, cndi.IS_PRINTED, cndi.IS_SHARED, cndi.FK_LKP_DEVICE_MOBILE_DATA_STATE, cndi.FK_MAIN_BROKER from TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi  join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity  on tourItemActivity._id = cndi.FK_TIAC join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s", entityId, allowedStatus.getId());
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            return this.readInvoices(cursor, readItems, allowedStatus, (UserLocationPeriod) null, true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی", new String[]{"FK_TOUR", "FK_LKP_STATUS"}, new Object[]{entityId, allowedStatus.getId()});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean join, Date startDate, Date endDate) throws FinderException {
        // Same two-part union as findByPeriod but without the tour joins, so every invoice of the
        // current user's sales office in the window is listed.
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        String queryPart1 = String.format("SELECT cndi.*, COUNT(i._id) ITEMS_COUNT, SUM ( i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE) join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN)  where cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s ", startDate.getTime(), endDate.getTime());
        String queryPart2 = String.format(" and cndi.FK_USRSLOF_REGISTRANT = %s and cndi.REGISTER_DATE is not null GROUP BY cndi._id", currentUser.getId());
        String queryPart3 = queryPart1 + queryPart2;
        queryPart3 = queryPart3 + " union all ";
        queryPart1 = String.format("SELECT cndi.*, COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(cndi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN)  where cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE and cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s", startDate.getTime(), endDate.getTime());
        queryPart2 = String.format(" and cndi.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY cndi._id", currentUser.getId());
        String query = queryPart3 + queryPart1 + queryPart2;
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            return this.readInvoicesSimple(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void resetPrices(Long id) throws UpdateException {
        // Delegates to tagLinks.clearFlagById.
        this.tagLinks.clearFlagById(id);
    }

    @Override
    public void updateStatusById(String status, Long id) throws UpdateException {
        // Passes status and id to tagLinks.updateServerPk.
        this.tagLinks.updateServerPk(status, id);
    }

    @Override
    public SalesDocument findById(Long entityId, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // Loads by primary key. It throws FinderException when the row is absent or has no item
        // rows.
        String criteria = "_id = " + entityId;
        return this.findInvoiceSingle(criteria, readItems, hasorderAssignment);
    }

    @Override
    public void updateAll(List<String> items, String order, String deliveryDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItem findItem(Long itemId, boolean readProduct) throws FinderException {
        // Loads one item by id and throws FinderException when it is absent. Parent linking here
        // sees only this item, so a parent reference to any other item becomes null.
        String criteria = "_id = " + itemId;
        List<DrataNoItem> invoiceItems = this.findItems(criteria, readProduct);
        if (invoiceItems.isEmpty()) {
            throw new FinderException((Throwable) null, "اقلام فاکتور سرد غیرقطعی", new String[]{"_id"}, new Object[]{itemId});
        }

        return invoiceItems.get(0);
    }

    @Override
    public void saveChanges(SalesDocument salesDocument) throws UpdateException {
        // Draft update: header price columns are left out, and free items without a sales
        // assignment item are dropped.
        this.updateInvoice(salesDocument, true);
    }

    @Override
    public List<DrataNoItem> findItems(Long invoiceId, boolean readProduct) throws FinderException {
        // All items of one invoice, with the invoice id added to any FinderException.
        String criteria = "FK_COLD_NON_DEFINITIVE_INVOICE = " + invoiceId;

        try {
            return this.findItems(criteria, readProduct);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور سرد غیرقطعی", new String[]{"FK_COLD_NON_DEFINITIVE_INVOICE"}, new Object[]{invoiceId});
        }
    }

    @Override
    public boolean removeByGuid(String guid) throws RemoveException {
        try {
            // The invoice is read before removal because its assignment link is still needed after
            // the row is gone. Any DAOException becomes a RemoveException keyed by GUID.
            SalesDocument document = this.findByGuid(guid, false, false);
            boolean success = this.tagLinks.removeByGuid(guid);
            if (((NonDefinitiveInvoice) document).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(document);
            } else if (((NonDefinitiveInvoice) document).getTellaTec() != null) {
                this.updateTellaTecStatus(document);
            }

            return success;
        } catch (DAOException ex) {
            throw new RemoveException(ex, "فاکتور سرد غیرقطعی", new String[]{"GUID"}, new Object[]{guid});
        }
    }

    public void clearItemLinks(Long id) throws RemoveException {
        // Delegates to tagLinks.removeById; updateInvoice calls it with item ids.
        this.tagLinks.removeById(id);
    }

    @Override
    public NonDefinitiveInvoice loadOrder(Long entityId, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // First invoice linked to the given sales assignment id through FK_SALES_ASSIGNMENT.
        String criteria = "FK_SALES_ASSIGNMENT = " + entityId;
        return (NonDefinitiveInvoice) this.findInvoiceSingle(criteria, readItems, hasorderAssignment);
    }

    @Override
    public SalesDocument findLatest(Long customerId, boolean readItems) {
        throw new UnsupportedOperationException();
    }

    public void clearSubItems(Long parentId) throws RemoveException {
        // updateInvoice calls this with the invoice id before relinking the header's tags.
        this.tagLinks.removeByParentId(parentId);
    }

    @Override
    public void clearItems(Long invoiceId) throws RemoveException {
        try {
            // Reads the invoice, calls tagLinks.removeById with its id, then recomputes the linked
            // assignment status from the copy read first.
            SalesDocument document = this.findById(invoiceId, false, false);
            this.tagLinks.removeById(invoiceId);
            if (((NonDefinitiveInvoice) document).getSalesAssignment() != null) {
                this.updateSalesAssignmentStatus(document);
            } else if (((NonDefinitiveInvoice) document).getTellaTec() != null) {
                this.updateTellaTecStatus(document);
            }
        } catch (DAOException ex) {
            throw new RemoveException(ex, "فاکتور سرد غیرقطعی", new String[]{"_id"}, new Object[]{invoiceId});
        }
    }

    @Override
    public Date getCreateDate(Long invoiceId) throws FinderException {
        // Delegates to tagLinks.findStartDate.
        return this.tagLinks.findStartDate(invoiceId);
    }

    @Override
    public Long insert(SalesDocument salesDocument) throws CreateException {
        // Full insert, with price columns and tag links included.
        return this.insertInvoice(salesDocument, false);
    }

    public List<NonDefinitiveInvoice> findInvoicesNonEmpty(String whereClause, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // Works like findInvoiceSingle but returns every match, throws FinderException when there
        // is none, and leaves linked assignments as id-only stubs. A FinderException from reading
        // passes through without being wrapped.
        String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", whereClause);
        Cursor cursor = null;

        List invoices;
        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            invoices = this.readInvoicesFull(cursor, readItems, (NamedEntry) null, (UserLocationPeriod) null, hasorderAssignment, false);
            if (invoices.isEmpty()) {
                throw new FinderException((Throwable) null, "فاکتور سرد غیرقطعی");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return invoices;
    }

    @Override
    public List<NumberedItemData> findAllTypes() {
        // Delegates to tagLinks.findPendingDocs.
        return this.tagLinks.findPendingDocs();
    }

    /**
     * The item and contact reports span every invoice table and are built by the report finder,
     * not by this DAO.
     */
    @Override
    public List<Item> findItemsByDateRange(InvoiceFilter filter, Date from, Date to) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Contact> findContactsByDateRange(InvoiceFilter filter, Date from, Date to) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        // Runs the item report query and maps the rows through readItemReports;
        // findRouteVisitsByDateRange does exactly the same.
        String query = this.buildItemReportQuery(filter, startDate, endDate);
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            return this.readItemReports(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<NonDefinitiveInvoice> findOrdersByKeys(List<Long> entityIds, boolean readItems, boolean hasorderAssignment) throws FinderException {
        // Sales assignment counterpart of findOrdersByIds, matching FK_SALES_ASSIGNMENT instead.
        String criteria = "FK_SALES_ASSIGNMENT in ( " + TextUtils.join(",", entityIds) + " )";
        return this.findInvoicesNonEmpty(criteria, readItems, hasorderAssignment);
    }

    @Override
    public Boolean isOwnedBy(Long customerId, Long tourId) {
        // Looks up the ACTIVITY_TYPE entry with code 3, then passes the customer id, the tour id
        // and that entry's id to hasVisitTriple on a new tour activity DAO.
        NamedEntry status = this.lookups.findNamedEntryByCodes("ACTIVITY_TYPE", "3");
        return new TourActivityDao(this.database).hasVisitTriple(customerId, tourId, status.getId());
    }

    @Override
    public void applyItems(List<SalesResponse> items, NamedEntry namedEntity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getSequence(Long id) {
        // Reads the invoice's tour item activity id through tagLinks. The status methods skip tour
        // removal when it is null.
        return this.tagLinks.findTiacId(id);
    }

    @Override
    public NonDefinitiveInvoice findOrderByNumber(Long customerId) {
        // Compares the given id with FK_ORDER_ASSIGNMENT and fills only the status and the printed
        // and shared flags from the first match. It returns null when nothing matches.
        String criteria = "FK_ORDER_ASSIGNMENT = " + customerId;
        String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", criteria);
        Cursor c = this.database.rawQuery2(query, (String[]) null);
        NonDefinitiveInvoice invoice = null;
        try {
            if (c.moveToNext()) {
                invoice = new NonDefinitiveInvoice();
                Long statusId = Long.valueOf(c.getLong(c.getColumnIndex("FK_LKP_STATUS")));
                invoice.setStatus(this.lookups.findNamedEntry(statusId));
                invoice.setPrinted(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1));
                invoice.setShared(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_SHARED")) == 1));
            }
        } finally {
            c.close();
        }

        return invoice;
    }

    public List<AbstractDocument> findTagsOfInvoice(Long invoiceId) throws FinderException {
        // The invoice's tag links, read through tagLinks.findByOwnerId.
        return this.tagLinks.findByOwnerId(invoiceId);
    }

    @Override
    public Customer3 findHeader(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long nextNumber(Long srvPk) {
        // Looks up the local id of the row with the given server key through the base class
        // helper.
        return findIdBySrvPk("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", srvPk);
    }

    /**
     * Removes the invoice row and its items.
     */
    @Override
    public void deleteById(Long invoiceId) {
        // Items go first, then the header, whose id is bound as a parameter. A database failure
        // leaves as a RemoveException thrown through sneakyThrow, since the method declares no
        // checked exception.
        try {
            this.deleteItemsOfInvoice(invoiceId);
            this.database.deleteRows2("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", "_id = ?", new String[]{String.valueOf(invoiceId)});
        } catch (DataBaseException ex) {
            throw sneakyThrow(new RemoveException(ex, "فاکتور سرد غیرقطعی", new String[]{"_id"}, new Object[]{invoiceId}));
        }
    }

    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter criteria, Date startDate, Date endDate) throws FinderException {
        String query = this.buildItemReportQuery(criteria, startDate, endDate);
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery2(query, (String[]) null);
            return this.readItemReports(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور سرد غیرقطعی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void linkTags(List<AbstractDocument> tags, Long itemId) throws CreateException {
        // Links tags to an item through insertFilteredAllotments.
        this.tagLinks.insertFilteredAllotments(tags, itemId);
    }

    @Override
    public NonDefinitiveInvoice findOrderSummary(Long entityId) {
        // Sales assignment counterpart of findOrderByNumber: it matches FK_SALES_ASSIGNMENT and
        // returns the same three fields, or null.
        String criteria = "FK_SALES_ASSIGNMENT = " + entityId;
        String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", criteria);
        Cursor c = this.database.rawQuery2(query, (String[]) null);
        NonDefinitiveInvoice invoice = null;
        try {
            if (c.moveToNext()) {
                invoice = new NonDefinitiveInvoice();
                Long statusId = Long.valueOf(c.getLong(c.getColumnIndex("FK_LKP_STATUS")));
                invoice.setStatus(this.lookups.findNamedEntry(statusId));
                invoice.setPrinted(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1));
                invoice.setShared(Boolean.valueOf(c.getInt(c.getColumnIndex("IS_SHARED")) == 1));
            }
        } finally {
            c.close();
        }

        return invoice;
    }

    @Override
    public void saveAll(List<SalesDocument> items) {
        throw new UnsupportedOperationException();
    }

    public void linkTagsToInvoice(List<AbstractDocument> tags, Long invoiceId) throws CreateException {
        // Links tags to the invoice header through insertAllotments.
        this.tagLinks.insertAllotments(tags, invoiceId);
    }

    @Override
    public SalesDocument findActive(Long customerId, boolean readItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countItems(Long customerId, Long tourId) {
        // Counts invoices, not items, for the customer with the given FK_TIAC that the current
        // user's sales office registered. Invoices without items are not counted because of the
        // inner join.
        String criteria = "FK_USRSLOF_REGISTRANT = " + SessionManager.getInstance().getCurrentUserSalesOffice().getId() + " AND FK_CSMR = " + customerId + " AND FK_TIAC = " + tourId;
        Cursor cursor = null;

        try {
            String query = String.format("SELECT * FROM (SELECT cndi.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi join TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM i  on (cndi._id = i.FK_COLD_NON_DEFINITIVE_INVOICE )   GROUP BY  cndi._id) WHERE  %s", criteria);
            cursor = this.database.rawQuery2(query, (String[]) null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Long insertNew(SalesDocument salesDocument) throws CreateException {
        // Draft insert: free items, price columns and tag links are left out.
        return this.insertInvoice(salesDocument, true);
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged and
        // callers need no throws clause. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
