/*
 * Keeps a customer's latest sales invoices in a local SQLite database. Headers go in
 * TBL_DM_LATEST_INVOICES_INFO, lines in TBL_DM_INVOICES_ITEM, and invoice- or line-level policy
 * results in TBL_DM_LATEST_INVOICES_POLICY_RESULT. Writers turn an Order4 and its Items into
 * ContentValues, resolving server keys and lookup codes to local row ids through the lookup,
 * customer, product and policy DAOs; readers do the reverse, one cursor row per object. Invoice
 * readers skip rows whose sales type, payer type or account key is -1, and load lines through
 * findSettlements. updateInvoice compares the stored MODIFIED_NUMBER with the incoming count and
 * clears pricing, line and policy data when they differ; each method that opens a cursor closes it
 * in a finally block.
 */
package app.sales.invoice;

import app.model2.AbstractDocument;
import app.model2.Item;
import app.model2.Delivery;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.OrderCondition;
import app.model2.Product2;
import app.model2.Profile;
import app.model2.SelectedOrderItem;
import app.model2.Suggestion;

import app.util.DateTimeUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.dal.exception.SqlExcecutionException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.calc.AutoCompletePair;
import app.customer.dao.CustomerDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.data.sales.SalesDocumentColumns;
import app.db.contract.InvoiceRepository;
import app.db.contract.SalesDbColumns;
import app.product.ProductDao;

/**
 * Implements InvoiceRepository on top of the inherited database accessor. The four DAO fields are
 * built once in the constructor from the same accessor, so every lookup they make reads the same
 * database as this class.
 */
public class SalesInvoiceDao extends DaoBase implements InvoiceRepository {
    /**
     * Turns stored lookup ids and codes into NamedEntry, Profile, sales area, currency and
     * contact-link objects. Writers use it the other way, to turn a code or server key back into a
     * local row id.
     */
    private DataDao lookupDao;
    /**
     * Resolves customers, sales accounts and address headers, both when invoice rows are read and
     * when FK_SLACC_ACCOUNT is written.
     */
    private CustomerDao customerDao;
    /**
     * Used for the product-unit pair of a line, the product id filter in findSettlements, and the
     * tracking factor collections attached to lines.
     */
    private ProductRepository productDao;
    /**
     * Resolves free-product policies by local id (findById) or by server key (getById) for line
     * rosters and policy results.
     */
    private EnforcementDao policyDao;

    /**
     * All collaborators take the accessor given here rather than opening their own, so they share
     * one database and one connection setup with this DAO.
     */
    public SalesInvoiceDao(SqliteAccessor accessor) {
        super(accessor);
        lookupDao = new SalesDatabaseDao(accessor);
        customerDao = new app.customer.CustomerDao(accessor);
        productDao = new ProductDao(accessor);
        policyDao = new SalesPolicyDao(accessor);
    }

    /**
     * A value of -1 in any of the three keys marks a header whose sales type, payer type or
     * account could not be resolved when it was stored. readFirstInvoice and readInvoices skip
     * such rows instead of building an invoice from them.
     */
    private boolean hasUnresolvedKeys(Cursor reader) {
        long type = reader.getLong(reader.getColumnIndex("FK_SLTP"));
        long method = reader.getLong(reader.getColumnIndex("FK_LKP_PAYER_TYPE"));
        long account = reader.getLong(reader.getColumnIndex("FK_SLACC_ACCOUNT"));
        return type == -1L || method == -1L || account == -1L;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so at run time this is a plain throw of the original
        // object. The RuntimeException return type lets callers write "throw rethrow(...)", so the
        // compiler treats the statement as ending the method.
        throw (T) thrown;
    }

    // Resets the stored invoice, its items and policy results when the modified number no longer matches.
    private void replaceInvoiceRows(Integer previousCount, Long targetId, Long customerId) throws UpdateException {
        // Only a header that still carries previousCount matches. updateInvoice calls this only
        // with a non-null stored number, so the "MODIFIED_NUMBER = null" form, which matches no
        // row in SQL, does not arise from there.
        String filter = "SRV_PK = " + targetId + " AND MODIFIED_NUMBER = " + previousCount + " AND FK_CUSTOMER = " + customerId;

        // Clears the price, description, policy link and modified number, and zeroes the addition
        // amount, so the next saveInvoice writes fresh values.
        ContentValues values = new ContentValues();
        values.put("PRICE", (Byte) null);
        values.put("DESCRIPTION", (Byte) null);
        values.put("ADDITION_AMOUNT", 0);
        values.put("MODIFIED_NUMBER", (Byte) null);
        values.put("FK_SLAR", (Byte) null);

        Long id = null;
        try {
            // When no header matched, the method returns without touching lines or policy results,
            // so a second call with the same arguments does nothing.
            if (database.updateRows("TBL_DM_LATEST_INVOICES_INFO", values, filter, null) == 0)
                return;
        } catch (DataBaseException b) {
            throw new UpdateException(b, "فاکتور سوابق خرید", null);
        }

        try {
            // The local row id is needed because lines and policy results refer to the header by
            // _id, not by SRV_PK. It is read by server key alone, without the customer filter used
            // above.
            id = getLinkedId(targetId);

            filter = "FK_INVOICES_INFO = " + id;

            values = new ContentValues();
            // Each line of this header has its fee and net price set back to 0, and its
            // free-product policy, condition row and pack columns cleared. Products, quantities
            // and units stay as they are.
            values.put("FEE", 0);
            values.put("FREE_PRODUCT_CONDITION_ROW_ID", (Byte) null);
            values.put("NET_PRICE", 0);
            values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", (Byte) null);
            values.put("FK_PRODUCT_PACK", (Byte) null);
            values.put("FK_PRODUCT_PACK_ITEM", (Byte) null);
            values.put("PRODUCT_PACK_QUANTITY", (Byte) null);

            database.updateRows("TBL_DM_INVOICES_ITEM", values, filter, null);
        } catch (FinderException f) {
            // When this path is taken, id stays null. The filters below then compare with "=
            // null", which matches no rows in SQL, so no policy results are deleted.
            f.printStackTrace();
        } catch (DataBaseException b) {
            throw new UpdateException(b, "فاکتور سوابق خرید", null);
        }

        try {
            filter = "FK_SALES_INVOICE = " + id;
            // Invoice-level policy results are deleted first, then the line-level ones for each
            // line found below.
            database.deleteRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", filter, null);
            // findSettlements is called with no plant or store, fullLoad false (no per-line policy
            // reads) and skipPolicy false. Only lines whose product passes the product join and
            // the product id filter are returned, so only those lines have their results cleared.
            for (Item i : findSettlements(id, null, null, false, false)) {
                clearItemPolicyResults(i.getId());
            }
        } catch (DataBaseException b) {
            throw new UpdateException(b, "فاکتور سوابق خرید", null);
        }
    }

    /**
     * Deletes every policy result row attached to one invoice line. Unlike
     * removeItemPolicyResults, it lets SqlExcecutionException reach the caller unwrapped.
     */
    private void clearItemPolicyResults(Long itemId) throws SqlExcecutionException {
        String filter = "FK_SALES_INVOICE_ITEM = " + itemId;
        database.deleteRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", filter, null);
    }

    private String buildProductFilter() {
        // Builds an IN list from every product server key known to productDao. For example, ids 5
        // and 9 give "PRODUCT_ID in (5,9)". findSettlements appends it unless skipPolicy is set.
        return "PRODUCT_ID in (" + TextUtils.join(",", productDao.loadAllProductIds()) + ")";
    }

    /**
     * Turns each row of a findSettlements cursor into an Item. The cursor is read forward from its
     * current position, and the caller closes it. Columns map onto neutral Item setters: _id to
     * firstId, SRV_PK to secondId, PRODUCT_ID to groupId, UNIT_ID to version, QUANTITY to price
     * and SALES_AREA_ID to limit. insertInvoiceItems writes them back from the same getters.
     */
    @SuppressLint("Range")
    private List<Item> readInvoiceItems(
            Cursor readByInvoiceId, boolean fullLoad) throws FinderException {
        List<Item> items = new ArrayList<>();
        while (readByInvoiceId.moveToNext()) {
            Item item = new Item();

            int i = readByInvoiceId.getColumnIndex("_id");
            item.setFirstId(readByInvoiceId.getLong(i));

            i = readByInvoiceId.getColumnIndex("SRV_PK");
            item.setSecondId(readByInvoiceId.getLong(i));

            i = readByInvoiceId.getColumnIndex("ORDER_INDEX");
            item.setSequence(readByInvoiceId.getInt(i));

            i = readByInvoiceId.getColumnIndex("PRODUCT_ID");
            item.setGroupId(readByInvoiceId.getLong(i));

            i = readByInvoiceId.getColumnIndex("PRODUCT_NAME");
            item.setNote(readByInvoiceId.getString(i));

            i = readByInvoiceId.getColumnIndex("PRODUCT_CODE");
            item.setTitle(readByInvoiceId.getString(i));

            i = readByInvoiceId.getColumnIndex("FK_LKP_PRODUCT_TYPE");
            // The product type is stored as a lookup row id and resolved back to its NamedEntry
            // here. insertInvoiceItems stores it by looking up the ITEM_TYPE code.
            item.setStatus(lookupDao.findNamedEntry(readByInvoiceId.getLong(i)));

            i = readByInvoiceId.getColumnIndex("UNIT_ID");
            item.setVersion(readByInvoiceId.getLong(i));

            i = readByInvoiceId.getColumnIndex("UNIT_NAME");
            item.setCode(readByInvoiceId.getString(i));

            i = readByInvoiceId.getColumnIndex("QUANTITY");
            item.setPrice((Double) readByInvoiceId.getDouble(i));

            i = readByInvoiceId.getColumnIndex("SALES_AREA_ID");
            item.setLimit(readByInvoiceId.getLong(i));

            // The line's product unit, by the product and unit server keys; it stays unset when
            // the pair is no longer known.
            try {
                // Uses groupId and version, which are set from PRODUCT_ID and UNIT_ID above, so
                // these two setters must run before this lookup.
                item.setRoom(productDao.findPriceByTypeAndProduct(item.getGroupId(), item.getVersion()));
            } catch (FinderException e) {
                e.printStackTrace();
            }

            // Pricing, parent, free-product policy and per-line policy results are read only on a
            // full load. That saves one lookup and one policy query per line when callers need
            // only products and quantities.
            if (fullLoad) {

                i = readByInvoiceId.getColumnIndex("FEE");
                (item).setLabel(String.valueOf(readByInvoiceId.getDouble(i)));

                i = readByInvoiceId.getColumnIndex("NET_PRICE");
                (item).setDescription(String.valueOf(readByInvoiceId.getDouble(i)));

                i = readByInvoiceId.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                (item).setDeadline(readByInvoiceId.getLong(i));

                // Only the parent's local id is filled in; the parent line itself is not loaded.
                i = readByInvoiceId.getColumnIndex("FK_ITEM_PARENT");
                if (!readByInvoiceId.isNull(i)) {
                    Item parent = new Item();
                    parent.setFirstId(readByInvoiceId.getLong(i));
                    (item).setParent(parent);
                }

                // A non-null policy id is resolved with policyDao.findById. A FinderException
                // there ends the whole read and reaches the caller.
                i = readByInvoiceId.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!readByInvoiceId.isNull(i)) {
                    (item).setRoster(policyDao.findById(readByInvoiceId.getLong(i)));
                }

                (item).setSlots(readItemPolicyResults(item.getId()));
            }

            // Tracking factors are read on both full and light loads, so insertInvoiceItems and
            // removeInvoice can always see a line's schedule.
            i = readByInvoiceId.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
            if (!readByInvoiceId.isNull(i)) {
                Long trackingId = readByInvoiceId.getLong(i);
                item.setSchedule(productDao.findAttachmentById(trackingId));
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Builds the update values for one line in saveInvoice. FEE is always written, while the other
     * three columns are written only when set, so a null there leaves the stored value unchanged.
     */
    private ContentValues buildItemValues(Item item, Long itemId) {
        ContentValues product = new ContentValues();

        if (item.getLabel() != null) {
            product.put("FEE", item.getLabel());
        } else {
            // A missing fee is stored as the text "-1", which is what BigDecimal(-1).toString()
            // returns.
            product.put("FEE", new BigDecimal(-1).toString());
        }

        if (item.getDescription() != null) {
            product.put("NET_PRICE", item.getDescription());
        }

        if (item.getRoster() != null) {
            product.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getRoster().getId());
        }

        if (item.getDeadline() != null) {
            product.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getDeadline());
        }

        return product;
    }

    /**
     * Builds the full header column set for updateInvoiceStatus. It mirrors insertInvoice, except
     * that it omits MODIFIED_NUMBER and adds FK_ADRS. Null values for rule, discount, subtotal,
     * net, gross, category, previous phase or phase make it throw before any update.
     */
    private ContentValues buildInvoiceValues(Order4 invoice) {
        ContentValues order4Info = new ContentValues();
        order4Info.put("CREATE_ORDER_DATE",
                invoice.getDueDate() != null ? invoice.getDueDate().getTime() : null);
        order4Info.put("CURRENCY_ID", invoice.getRule().getId());
        order4Info.put("NET_PRICE", invoice.getDiscount().doubleValue());
        // The agreement is looked up by the agent's secondary id. If it is not found,
        // PAYMENT_AGREEMENT_ID is omitted, so an update keeps the stored value.
        if (invoice.getAgent() != null) {
            try {
                Profile paymentAgreement = lookupDao.findProfile(invoice.getAgent().getSecondaryId());
                order4Info.put("PAYMENT_AGREEMENT_ID", paymentAgreement.getId());
            } catch (FinderException f) {

            }
        }
        order4Info.put("PAYMENT_AGREEMENT_NAME", invoice.getLabel());
        if (invoice.getSchedule() != null) {
            order4Info.put("FK_ADRS", invoice.getSchedule().getId());
        }
        order4Info.put("REDUCTION_AMOUNT", invoice.getSubtotal().doubleValue());
        order4Info.put("SETTLED_AMOUNT", invoice.getNet().doubleValue());
        order4Info.put("RECEIVABLE_AMOUNT", invoice.getGross().doubleValue());
        order4Info.put("SETTLEMENT_DATE",
                invoice.getDeliveryDate() != null ? invoice.getDeliveryDate().getTime() : null);
        order4Info.put("SETTLEMENT_PERIOD", invoice.getQuantity());
        order4Info.put("FK_CUSTOMER", invoice.getCategory().getId());
        order4Info.put("IS_RETURN_INVOICE", invoice.isActive() ? 1 : 0);
        order4Info.put("ORDER_NUMBER", invoice.getNumber());
        // Both keys sit in one try block. If the sales area lookup fails, the account lookup is
        // skipped too, and both columns are left out of the update.
        try {
            order4Info.put("FK_SLTP", lookupDao.
                    findSalesArea(invoice.getWorkflow().getSecondId()).getId());
            order4Info.put("FK_SLACC_ACCOUNT",
                    customerDao.findRecordByCustomerId(invoice.getAgent2().getSecondaryId()).getId());
        } catch (FinderException f) {

        }
        // Payer type and state are stored as lookup row ids found by type and code. An unknown
        // code stores NULL rather than failing.
        NamedEntry paymentType = lookupDao.findNamedEntryByCodes(
                "PAYER_TYPE", invoice.getPreviousPhase().getSortKey());
        order4Info.put("FK_LKP_PAYER_TYPE",
                paymentType == null ? null : paymentType.getId());
        // A missing buyer or seller is stored as -1 with an empty name. The readers check for that
        // -1 and leave buyer or seller unset.
        order4Info.put("EMPLOYEE_SRV_PK",
                invoice.getBuyer() != null ? invoice.getBuyer().getSrvPk() : -1);
        order4Info.put("EMPLOYEE_NAME",
                invoice.getBuyer() != null ? invoice.getBuyer().getName() : "");
        order4Info.put("MAIN_BROKER_SRV_PK",
                invoice.getSeller() != null ? invoice.getSeller().getSrvPk() : -1);
        order4Info.put("MAIN_BROKER_NAME",
                invoice.getSeller() != null ? invoice.getSeller().getName() : "");
        NamedEntry state = lookupDao.findNamedEntryByCodes(
                "LATEST_INVOICES_INFO_STATE_TYPE", invoice.getPhase().getSortKey());
        order4Info.put("FK_LKP_STATE", state == null ? null : state.getId());
        // SRV_PK is written back with the same value updateInvoiceStatus uses in its filter, so
        // the server key of the row does not change.
        order4Info.put("SRV_PK", invoice.getLinkedId());
        return order4Info;
    }

    /**
     * Finds the header row id that owns a line. For example, a line with _id 42 that belongs to
     * header 7 returns 7. If no line has that id, a FinderException is thrown.
     */
    private Long getInvoiceIdByItemId(Long id) throws FinderException {
        String query = " SELECT FK_INVOICES_INFO FROM TBL_DM_INVOICES_ITEM WHERE _id = %s";
        query = String.format(query, id);
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);
            if (reader.moveToFirst()) {
                int i = reader.getColumnIndex("FK_INVOICES_INFO");
                return reader.getLong(i);
            } else {
                throw new FinderException(
                        null, "فاکتور سوابق خرید", new String[]{"SRV_PK"}, new Object[]{id});
            }
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Returns the first row that hasUnresolvedKeys does not reject, or null when the cursor is
     * empty or every row is rejected. Unlike readInvoices, it loads neither the address, nor the
     * policy results, nor the lines.
     */
    @SuppressLint("Range")
    private Order4 readFirstInvoice(Cursor reader) throws FinderException {
        while (reader.moveToNext()) {

            if (hasUnresolvedKeys(reader))
                continue;
            try {
                Order4 invoice = new Order4();

                int i = reader.getColumnIndex("_id");
                invoice.setId(reader.getLong(i));

                i = reader.getColumnIndex("SRV_PK");
                invoice.setLinkedId(reader.getLong(i));

                i = reader.getColumnIndex("CREATE_ORDER_DATE");
                // CREATE_ORDER_DATE is stored in epoch milliseconds, as insertInvoice writes it.
                Long t = reader.getLong(i);
                invoice.setDueDate(new Date(t));

                i = reader.getColumnIndex("PAYMENT_AGREEMENT_ID");
                if (!reader.isNull(i)) {
                    Long paID = reader.getLong(i);
                    // PAYMENT_AGREEMENT_ID is a local row id, so the profile is resolved with
                    // findProfileById and stored as the kind, not the agent.
                    invoice.setKind(lookupDao.findProfileById(paID));
                }

                i = reader.getColumnIndex("PAYMENT_AGREEMENT_NAME");
                invoice.setLabel(reader.getString(i));

                i = reader.getColumnIndex("DESCRIPTION");
                invoice.setDescription(reader.getString(i));

                i = reader.getColumnIndex("NET_PRICE");
                invoice.setDiscount(BigDecimal.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("PRICE");
                invoice.setTotal(BigDecimal.valueOf(reader.getDouble(i)));

                // A policy id of 0 is treated as "no policy" and leaves it unset.
                // replaceInvoiceRows clears this column to NULL.
                i = reader.getColumnIndex("FK_SLAR");
                Long policyId = reader.getLong(i);
                if (policyId.compareTo((long) 0) != 0)
                    invoice.setPolicy(lookupDao.findContactLinkById(policyId));

                i = reader.getColumnIndex("REDUCTION_AMOUNT");
                invoice.setSubtotal(BigDecimal.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("MODIFIED_NUMBER");
                // MODIFIED_NUMBER maps to rank. It stays unset when NULL, which is the state
                // replaceInvoiceRows leaves behind.
                if (!reader.isNull(i))
                    invoice.setRank(reader.getInt(i));

                i = reader.getColumnIndex("ADDITION_AMOUNT");
                invoice.setFee(BigDecimal.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("SETTLED_AMOUNT");
                invoice.setNet(BigDecimal.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("RECEIVABLE_AMOUNT");
                invoice.setGross(BigDecimal.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("SETTLEMENT_DATE");
                if (!reader.isNull(i))
                    invoice.setDeliveryDate(new Date(reader.getLong(i)));

                i = reader.getColumnIndex("SETTLEMENT_PERIOD");
                if (!reader.isNull(i))
                    invoice.setQuantity((Integer) reader.getInt(i));

                i = reader.getColumnIndex("CURRENCY_ID");
                invoice.setRule(lookupDao.findOrderById(reader.getLong(i)));

                i = reader.getColumnIndex("IS_RETURN_INVOICE");
                invoice.setActive(reader.getInt(i) == 1);

                i = reader.getColumnIndex("ORDER_NUMBER");
                invoice.setNumber(reader.getString(i));

                // A FK_SLTP of 0 leaves the workflow unset. A value of -1 never gets here, because
                // hasUnresolvedKeys has already skipped the row.
                i = reader.getColumnIndex("FK_SLTP");
                Long workflowId = reader.getLong(i);

                if (workflowId.compareTo((long) 0) != 0)
                    invoice.setWorkflow(lookupDao.findSalesAreaById(workflowId));

                i = reader.getColumnIndex("FK_LKP_PAYER_TYPE");
                invoice.setPreviousPhase(lookupDao.findNamedEntry(reader.getLong(i)));

                i = reader.getColumnIndex("FK_SLACC_ACCOUNT");
                Long accountId = reader.getLong(i);
                // FK_SLACC_ACCOUNT holds a local account row id and becomes the agent. Writers
                // derive it from agent2's secondary id, so reading and writing use different
                // fields.
                invoice.setAgent(customerDao.findRecordById(accountId));

                i = reader.getColumnIndex("FK_CUSTOMER");
                invoice.setCategory(customerDao.fetchCustomerById(reader.getLong(i), false));

                int employeeID = reader.getColumnIndex("EMPLOYEE_SRV_PK");
                int userName = reader.getColumnIndex("EMPLOYEE_NAME");
                // -1 is the "no employee" marker written by insertInvoice and buildInvoiceValues.
                if (reader.getLong(employeeID) != -1) {
                    UserData employee = new UserData();
                    employee.setSrvPk(reader.getLong(employeeID));
                    employee.setName(reader.getString(userName));
                    invoice.setBuyer(employee);
                }

                int brokerId = reader.getColumnIndex("MAIN_BROKER_SRV_PK");
                int brokerName = reader.getColumnIndex("MAIN_BROKER_NAME");
                if (reader.getLong(brokerId) != -1) {
                    UserData broker = new UserData();
                    broker.setSrvPk(reader.getLong(brokerId));
                    broker.setName(reader.getString(brokerName));
                    invoice.setSeller(broker);

                }

                i = reader.getColumnIndex("FK_LKP_STATE");
                invoice.setPhase(lookupDao.findNamedEntry(reader.getLong(i)));

                // Returns as soon as one usable row has been built. Any later rows in the cursor
                // are ignored.
                return invoice;
            } catch (FinderException f) {
                throw new FinderException(f, "فاکتور سوابق خرید");
            }
        }

        // Reached when the cursor has no rows or every row was skipped. findInvoice passes this
        // null on to its caller.
        return null;
    }

    /**
     * Reads all rows that are not skipped by hasUnresolvedKeys. Policy results are always loaded.
     * Items are loaded only when itemScan is set, with skipCheck passed on as skipPolicy, so false
     * restricts items to products in the product table. Any FinderException is rethrown through
     * rethrow.
     */
    @NonNull
    @SuppressLint("Range")
    private List<Order4> readInvoices(Cursor reader,
                                      @Nullable Long plantID,
                                      @Nullable Long storeID,
                                      boolean itemScan,
                                      boolean fullItems, boolean skipCheck) throws FinderException {
        // Every exception is caught here and rethrown unchanged through rethrow, including runtime
        // ones. A FinderException from a lookup has already been wrapped inside the loop.
        try {
            List<Order4> invoices = new ArrayList<>();

            while (reader.moveToNext()) {

                // Skipped rows add nothing to the list. An invoice with a -1 key is therefore
                // invisible to findInvoices, findInvoiceDetail and the period and unsettled
                // queries.
                if (hasUnresolvedKeys(reader))
                    continue;
                try {
                    Order4 invoice = new Order4();

                    int i = reader.getColumnIndex("_id");
                    invoice.setId(reader.getLong(i));

                    i = reader.getColumnIndex("SRV_PK");
                    invoice.setLinkedId(reader.getLong(i));

                    i = reader.getColumnIndex("CREATE_ORDER_DATE");
                    Long t = reader.getLong(i);
                    invoice.setDueDate(new Date(t));

                    i = reader.getColumnIndex("PAYMENT_AGREEMENT_ID");
                    if (!reader.isNull(i)) {
                        Long paID = reader.getLong(i);
                        invoice.setKind(lookupDao.findProfileById(paID));
                    }

                    i = reader.getColumnIndex("PAYMENT_AGREEMENT_NAME");
                    invoice.setLabel(reader.getString(i));

                    i = reader.getColumnIndex("DESCRIPTION");
                    invoice.setDescription(reader.getString(i));

                    i = reader.getColumnIndex("NET_PRICE");
                    invoice.setDiscount(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("PRICE");
                    invoice.setTotal(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("FK_SLAR");
                    Long policyID = reader.getLong(i);
                    if (policyID.compareTo(0L) != 0)
                        invoice.setPolicy(lookupDao.findContactLinkById(policyID));

                    i = reader.getColumnIndex("REDUCTION_AMOUNT");
                    invoice.setSubtotal(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("MODIFIED_NUMBER");
                    if (!reader.isNull(i))
                        invoice.setRank(reader.getInt(i));

                    i = reader.getColumnIndex("ADDITION_AMOUNT");
                    invoice.setFee(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("SETTLED_AMOUNT");
                    invoice.setNet(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("RECEIVABLE_AMOUNT");
                    invoice.setGross(BigDecimal.valueOf(reader.getDouble(i)));

                    i = reader.getColumnIndex("SETTLEMENT_DATE");
                    if (!reader.isNull(i))
                        invoice.setDeliveryDate(new Date(reader.getLong(i)));

                    i = reader.getColumnIndex("SETTLEMENT_PERIOD");
                    if (!reader.isNull(i))
                        invoice.setQuantity((Integer) reader.getInt(i));

                    i = reader.getColumnIndex("CURRENCY_ID");
                    invoice.setRule(lookupDao.findOrderById(reader.getLong(i)));

                    i = reader.getColumnIndex("IS_RETURN_INVOICE");
                    invoice.setActive(reader.getInt(i) == 1);

                    i = reader.getColumnIndex("ORDER_NUMBER");
                    invoice.setNumber(reader.getString(i));

                    i = reader.getColumnIndex("FK_SLTP");
                    Long workflowID = reader.getLong(i);
                    if (workflowID.compareTo(0L) != 0)
                        invoice.setWorkflow(lookupDao.findSalesAreaById(workflowID));

                    // The address header is read only here, not in readFirstInvoice, so invoices
                    // from findInvoice have no schedule.
                    i = reader.getColumnIndex("FK_ADRS");
                    if (!reader.isNull(i)) {
                        Long header = reader.getLong(i);
                        invoice.setSchedule(customerDao.findHeaderById(header));
                    }

                    i = reader.getColumnIndex("FK_LKP_PAYER_TYPE");
                    invoice.setPreviousPhase(lookupDao.findNamedEntry(reader.getLong(i)));

                    i = reader.getColumnIndex("FK_SLACC_ACCOUNT");
                    Long accountID = reader.getLong(i);
                    invoice.setAgent(customerDao.findRecordById(accountID));

                    i = reader.getColumnIndex("FK_CUSTOMER");
                    invoice.setCategory(customerDao.fetchCustomerById(reader.getLong(i), false));

                    int employeeID = reader.getColumnIndex("EMPLOYEE_SRV_PK");
                    int userName = reader.getColumnIndex("EMPLOYEE_NAME");
                    if (reader.getLong(employeeID) != -1) {
                        UserData employee = new UserData();
                        employee.setSrvPk(reader.getLong(employeeID));
                        employee.setName(reader.getString(userName));
                        invoice.setBuyer(employee);
                    }

                    int brokerId = reader.getColumnIndex("MAIN_BROKER_SRV_PK");
                    int brokerName = reader.getColumnIndex("MAIN_BROKER_NAME");
                    if (reader.getLong(brokerId) != -1) {
                        UserData broker = new UserData();
                        broker.setSrvPk(reader.getLong(brokerId));
                        broker.setName(reader.getString(brokerName));
                        invoice.setSeller(broker);
                    }

                    i = reader.getColumnIndex("FK_LKP_STATE");
                    invoice.setPhase(lookupDao.findNamedEntry(reader.getLong(i)));

                    // Invoice-level policy results are queried once per row, whether or not lines
                    // are loaded.
                    invoice.setLines(readInvoicePolicyResults(invoice.getId()));

                    // Lines come from findSettlements, keyed by this row's _id. They are filtered
                    // by plant and store when given, and restricted to the product id list when
                    // skipCheck is false.
                    if (itemScan) {
                        List<Item> items = findSettlements(reader.getLong(reader.getColumnIndex("_id")), plantID, storeID, fullItems,
                                skipCheck);
                        invoice.setItems(items);
                    }
                    invoices.add(invoice);
                } catch (FinderException f) {
                    throw new FinderException(f, "فاکتور سوابق خرید");
                }
            }
            return invoices;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the MODIFIED_NUMBER of the header with this server key, or null when there is no
     * such row or the value is NULL. If several rows match, the last non-null value read wins.
     */
    private Integer getModifiedNumber(Long targetId) {
        String queryText = "SELECT MODIFIED_NUMBER FROM TBL_DM_LATEST_INVOICES_INFO WHERE SRV_PK = " + targetId;
        Cursor reader = this.database.rawQuery2(queryText, null);

        try {
            Integer value = null;
            while (reader.moveToNext()) {
                int i = reader.getColumnIndex("MODIFIED_NUMBER");
                if (!reader.isNull(i))
                    value = reader.getInt(i);
            }
            return value;
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Builds account suggestions from a findItemsByFilter cursor. The caller closes the cursor.
     */
    private List<Suggestion> readSalesAccounts(Cursor reader) throws FinderException {
        List<Suggestion> records = new ArrayList<>();

        try {
            while (reader.moveToNext()) {
                Suggestion record = new Suggestion();

                int i = reader.getColumnIndex("_id");
                record.setId(reader.getLong(i));


                i = reader.getColumnIndex("FK_CSMR");
                Long customerID = reader.getLong(i);
                // A customer key of 0 means the account has no customer, so no customer lookup is
                // made.
                if (customerID != 0)
                    record.setStatus(customerDao.fetchCustomerById(customerID, false));

                i = reader.getColumnIndex("NAME");
                record.setText(reader.getString(i));

                i = reader.getColumnIndex("NUMBER");
                record.setCode(reader.getString(i));

                i = reader.getColumnIndex("SRV_PK");
                record.setSecondaryId(reader.getLong(i));

                records.add(record);
            }
        } catch (FinderException f) {
            throw new FinderException(f, "حساب");
        }
        return records;
    }

    /**
     * Shared reader for invoice- and line-level results. The filter chooses which foreign key to
     * match, and the cursor is closed here.
     */
    private List<AbstractDocument> readPolicyResults(String filter) throws FinderException {
        Cursor reader = null;
        try {
            reader = database.query2(
                    "TBL_DM_LATEST_INVOICES_POLICY_RESULT",
                    SalesDocumentColumns.valueColumns, filter, null);
            List<AbstractDocument> policies = new ArrayList<AbstractDocument>();
            while (reader.moveToNext()) {
                // Every result read back is marked visible, so when saveInvoice passes it to the
                // insert methods it is not dropped by their visibility check.
                AbstractDocument object = new SelectedOrderItem();

                int i = reader.getColumnIndex("AMOUNT");
                object.setAmount(reader.getDouble(i));

                i = reader.getColumnIndex("_id");
                object.setId(reader.getLong(i));

                i = reader.getColumnIndex("IS_ALLOTMENTED");
                object.setLocked(reader.getInt(i) == 1);

                // IS_VALUE_CHANGED is read into the dirty flag. The insert methods write it from
                // getDefaultFlag.
                i = reader.getColumnIndex("IS_VALUE_CHANGED");
                object.setDirty(reader.getInt(i) == 1);

                object.setVisible(true);

                i = reader.getColumnIndex("FK_SLPLCY");
                if (!reader.isNull(i)) {
                    Long policyId = reader.getLong(i);
                    // The policy is resolved by local id through getFreeProductPolicy. A missing
                    // policy raises FinderException, which is wrapped below.
                    object.setStatus(getFreeProductPolicy(policyId));
                }

                i = reader.getColumnIndex("VALUE");
                // VALUE is stored as a number and returned as text. For example, 12.5 becomes
                // "12.5".
                object.setTitle(String.valueOf(reader.getDouble(i)));

                i = reader.getColumnIndex("VALUE_TITLE");
                object.setDescription(reader.getString(i));

                i = reader.getColumnIndex("iS_VIEWABLE");
                object.setExpress(reader.getInt(i) == 1);

                i = reader.getColumnIndex("iS_FIXED");
                object.setPaid(reader.getInt(i) == 1);

                policies.add(object);
            }
            return policies;
        } catch (FinderException f) {
            throw new FinderException(f, "سیاست سند فروش");
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Resolves a free-product policy by its local row id.
     */
    private OrderCondition getFreeProductPolicy(Long id) throws FinderException {
        return policyDao.findById(id);
    }

    /**
     * Resolves a free-product policy by server key. The insert methods use it for statuses that
     * have no local id yet.
     */
    private OrderCondition loadFreeProductPolicy(Long id) throws FinderException {
        return policyDao.getById(id);
    }

    private List<AbstractDocument> readInvoicePolicyResults(Long primaryId) throws FinderException {
        String filter = "FK_SALES_INVOICE = " + primaryId;
        return readPolicyResults(filter);
    }

    /**
     * Collects employees from EMPLOYEE_SRV_PK and EMPLOYEE_NAME, leaving out rows marked with -1.
     * Distinctness depends on the query that produced the cursor.
     */
    private List<UserData> readEmployees(Cursor reader, boolean isBroker) {
        List<UserData> employees = new ArrayList<>();
        while (reader.moveToNext()) {

            int employeeID = reader.getColumnIndex("EMPLOYEE_SRV_PK");
            int userName = reader.getColumnIndex("EMPLOYEE_NAME");

            if (reader.getLong(employeeID) != -1) {
                UserData employee = new UserData();
                employee.setSrvPk(reader.getLong(employeeID));
                employee.setName(reader.getString(userName));
                employees.add(employee);
            }
        }
        return employees;
    }

    /**
     * Builds one row per item and inserts them all in a single insertRows call, which returns the
     * new ids. A null item list throws before any insert.
     */
    private List<Long> insertInvoiceItems(List<Item> items, Long invoiceId) throws CreateException {
        List<ContentValues> products = new ArrayList<>();
        for (Item i : items) {
            ContentValues product = new ContentValues();

            product.put("SRV_PK", i.getSecondId());
            product.put("ORDER_INDEX", i.getSequence());
            product.put("PRODUCT_CODE", i.getTitle());
            // The item type is stored as the lookup row id for its ITEM_TYPE code, or NULL when
            // the code is unknown. A null status throws here.
            NamedEntry t = lookupDao.findNamedEntryByCodes(
                    "ITEM_TYPE", i.getStatus().getSortKey());
            product.put("FK_LKP_PRODUCT_TYPE", t == null ? null : t.getId());
            product.put("PRODUCT_ID", i.getGroupId());
            product.put("PRODUCT_NAME", i.getNote());
            product.put("QUANTITY", i.getPrice());
            product.put("SALES_AREA_ID", i.getLimit());

            if (i.getSchedule() != null) {
                Long factorId;
                try {
                    // An existing tracking factor collection with the same five key/count pairs is
                    // reused, so identical schedules share one row.
                    factorId = productDao.findProductStock(
                            i.getSchedule().getKey1(),
                            i.getSchedule().getCount1(),
                            i.getSchedule().getKey2(),
                            i.getSchedule().getCount2(),
                            i.getSchedule().getKey3(),
                            i.getSchedule().getCount3(),
                            i.getSchedule().getKey4(),
                            i.getSchedule().getCount4(),
                            i.getSchedule().getKey5(),
                            i.getSchedule().getCount5()).getId();
                } catch (FinderException f) {
                    // When no matching collection exists, the schedule is saved as a new one and
                    // its new id is linked to the line.
                    factorId = productDao.saveAttachment(i.getSchedule());
                }

                product.put("FK_TRACKING_FACTOR_COLLECTION", factorId);
            }

            product.put("UNIT_ID", i.getVersion());
            product.put("UNIT_NAME", i.getCode());
            product.put("FK_INVOICES_INFO", invoiceId);
            product.put("IS_DELETED", 0);
            products.add(product);
        }
        try {
            return database.insertRows(
                    "TBL_DM_INVOICES_ITEM", products);
        } catch (DataBaseException d) {
            // A database failure during the batch insert is reported as a CreateException for the
            // invoice line entity.
            throw new CreateException(d, "قلم فاکتور سوابق خرید", null);
        }
    }

    /**
     * Inserts the header row, then its items, so the items can reference the new header id. Any
     * exception during the two inserts is passed on to the caller as a CreateException, and the
     * header stays in place if only the item insert failed.
     */
    private Long insertInvoice(Order4 invoice) throws CreateException {

        // Values are built inside a try that catches FinderException, so a lookup failure that is
        // not caught further in ends the creation before anything is inserted.
        ContentValues order4Info = new ContentValues();
        try {

            order4Info.put("CREATE_ORDER_DATE", invoice.getDueDate() != null ? invoice.getDueDate().getTime() : null);

            // Rule, discount, subtotal, net, gross, category, previous phase, phase and agent2
            // must be non-null, or building the values throws before the insert.
            order4Info.put("CURRENCY_ID", invoice.getRule().getId());
            order4Info.put("NET_PRICE", invoice.getDiscount().doubleValue());

            // When the payment agreement is not found, the column is left out and stored as NULL.
            // readFirstInvoice and readInvoices then leave the kind unset.
            // the received payment agreement is the kind (LatestInvoicesInfo.toData: its server key as owner id)
            if (invoice.getKind() != null) {
                try {
                    Profile t = lookupDao.findPaymentAgreement(invoice.getKind().getOwnerId());
                    order4Info.put("PAYMENT_AGREEMENT_ID", t.getId());
                } catch (FinderException f) {

                }
            }
            order4Info.put("PAYMENT_AGREEMENT_NAME", invoice.getLabel());
            order4Info.put("REDUCTION_AMOUNT", invoice.getSubtotal().doubleValue());
            order4Info.put("SETTLED_AMOUNT", invoice.getNet().doubleValue());
            order4Info.put("RECEIVABLE_AMOUNT", invoice.getGross().doubleValue());
            order4Info.put("SETTLEMENT_DATE",
                    invoice.getDeliveryDate() != null ? invoice.getDeliveryDate().getTime() : null);
            order4Info.put("SETTLEMENT_PERIOD",
                    invoice.getQuantity() != null ? invoice.getQuantity() : null);
            order4Info.put("FK_CUSTOMER", invoice.getCategory().getId());
            order4Info.put("IS_RETURN_INVOICE", invoice.isActive() ? 1 : 0);
            // Rank is written as MODIFIED_NUMBER. updateInvoice later compares this column with
            // the incoming count.
            order4Info.put("MODIFIED_NUMBER", invoice.getRank());
            order4Info.put("ORDER_NUMBER", invoice.getNumber());
            // An unknown sales area leaves FK_SLTP out, so the column takes whatever the table
            // defines for it when the row is inserted.
            try {
                order4Info.put("FK_SLTP", lookupDao.
                        findSalesArea(invoice.getWorkflow().getSecondId()).getId());
            } catch (FinderException f) {

            }

            NamedEntry paymentType = lookupDao.findNamedEntryByCodes(
                    "PAYER_TYPE", invoice.getPreviousPhase().getSortKey());
            order4Info.put("FK_LKP_PAYER_TYPE",
                    paymentType == null ? null : paymentType.getId());
            // This lookup is not inside an inner try, so an unknown account raises
            // FinderException, which becomes a CreateException with no row inserted.
            order4Info.put("FK_SLACC_ACCOUNT",
                    customerDao.findRecordByCustomerId(invoice.getAgent2().getSecondaryId()).getId());
            order4Info.put("EMPLOYEE_SRV_PK",
                    invoice.getBuyer() != null ? invoice.getBuyer().getSrvPk() : -1);
            order4Info.put("EMPLOYEE_NAME",
                    invoice.getBuyer() != null ? invoice.getBuyer().getName() : "");
            order4Info.put("MAIN_BROKER_SRV_PK",
                    invoice.getSeller() != null ? invoice.getSeller().getSrvPk() : -1);
            order4Info.put("MAIN_BROKER_NAME",
                    invoice.getSeller() != null ? invoice.getSeller().getName() : "");
            NamedEntry state = lookupDao.findNamedEntryByCodes(
                    "LATEST_INVOICES_INFO_STATE_TYPE", invoice.getPhase().getSortKey());
            order4Info.put("FK_LKP_STATE", state == null ? null : state.getId());
            order4Info.put("SRV_PK", invoice.getLinkedId());
        } catch (FinderException f) {
            throw new CreateException(f, "فاکتور سوابق خرید", invoice);
        }
        Long invoiceId = null;
        try {
            // The header is inserted first because each line row stores its id in
            // FK_INVOICES_INFO.
            invoiceId = database.insertRow("TBL_DM_LATEST_INVOICES_INFO", null, order4Info);

            insertInvoiceItems(invoice.getItems(), invoiceId);
        } catch (Exception e) {
            throw new CreateException(e, "فاکتور سوابق خرید", invoice);
        }
        return invoiceId;
    }

    /**
     * Returns the local row id for a server key, or -1 when there is no such row. The cursor is
     * closed before returning.
     */
    @Override
    public long getLinkedId(long id) {
        String cursor = "SELECT _id FROM TBL_DM_LATEST_INVOICES_INFO where SRV_PK = " + id;
        Cursor s = database.rawQuery2(cursor, null);
        long i;
        try {
            // The first matching row wins. Any further rows with the same server key are ignored.
            if (s != null && s.moveToNext()) {
                i = s.getLong(s.getColumnIndex("_id"));
                return i;
            } else
                return -1;
        } finally {
            if (s != null)
                s.close();
        }
    }

    @Override
    public void markSettled(Long invoiceId, Long customerId) {
        // Deletes the header only when both the row id and the customer match. Its lines and
        // policy results are not touched here.
        String condition = "_id = " + invoiceId + " AND FK_CUSTOMER = " + customerId;
        try {
            // Any exception from the delete is caught and ignored, so a failed delete looks the
            // same to the caller as a successful one.
            database.deleteRows("TBL_DM_LATEST_INVOICES_INFO", condition, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateInvoice(Order4 invoices, Long customerId) throws UpdateException {
        // The incoming count is compared with the stored MODIFIED_NUMBER. When the stored value is
        // null, nothing happens.
        Integer linkedNumber = invoices.getCount();

        Integer current = getModifiedNumber(invoices.getLinkedId());
        // A stored number with no incoming count is treated as a change. For example, stored 3 and
        // incoming null resets the rows that carry 3.
        if (linkedNumber == null && current != null) {
            replaceInvoiceRows(current, invoices.getLinkedId(), customerId);
        } else if (linkedNumber != null && current != null) {
            // intValue is compared so the check is numeric rather than a comparison of Integer
            // object identity. For example, stored 3 and incoming 4 calls replaceInvoiceRows(3,
            // ...), while 4 and 4 does nothing.
            if (linkedNumber.intValue() != current.intValue()) {
                replaceInvoiceRows(current, invoices.getLinkedId(), customerId);
            }
        }
    }

    @Override
    public List<Item> findSettlements(Long invoiceId,
                                             @Nullable Long plantId,
                                             @Nullable Long storeId,
                                             boolean fullLoad,
                                             boolean skipPolicy) throws FinderException {

        // The inner join to TBL_DM_PRODUCT drops lines whose PRODUCT_ID matches no product SRV_PK.
        // The left join to plant and store rows keeps products with no such row, unless plantId or
        // storeId adds a condition on pps, which then requires a match.
        String query = " select invoiceItem._id,invoiceItem.SRV_PK,invoiceItem.IS_DELETED,FK_INVOICES_INFO," +
                "ORDER_INDEX,PRODUCT_ID,PRODUCT_NAME,PRODUCT_CODE,FK_LKP_PRODUCT_TYPE,UNIT_ID,UNIT_NAME," +
                "QUANTITY,SALES_AREA_ID,FK_TRACKING_FACTOR_COLLECTION,FEE,invoiceItem.NET_PRICE,FK_ITEM_PARENT," +
                "FK_PRODUCT_PACK,FK_PRODUCT_PACK_ITEM,PRODUCT_PACK_QUANTITY," +
                "FK_SLPLCY_FREE_PRODUCT_POLICY,FK_LKP_TYPE,FREE_PRODUCT_CONDITION_ROW_ID,invoiceItem.CHANGE_DATE " +
                "from TBL_DM_INVOICES_ITEM invoiceItem " +
                "join TBL_DM_LATEST_INVOICES_INFO lastInvoice on " +
                " invoiceItem.FK_INVOICES_INFO = " +
                "lastInvoice._id " +
                "JOIN TBL_DM_PRODUCT prd ON " +
                " invoiceItem.PRODUCT_ID = " +
                "prd.SRV_PK " +
                "LEFT JOIN TBL_DM_PRODUCT_PLANT_STORE_INF pps ON " +
                " prd._id = " +
                "pps.FK_PRODUCT " +
                " where FK_INVOICES_INFO = " + invoiceId +
                (plantId == null ? "" : " AND pps.FK_PLANT = " + plantId)
                + (storeId == null ? "" : " AND pps.FK_STORE = " + storeId);
        // When skipPolicy is false, lines are also limited to the product ids that productDao
        // lists.
        if (!skipPolicy)
            query += " and " + buildProductFilter();
        // Grouping by line id turns the several rows a product can get from the plant and store
        // join into one per line. Ordering by ORDER_INDEX keeps the stored line sequence.
        query += " GROUP BY invoiceItem._id";
        query += " order by ORDER_INDEX asc ";
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);
            return readInvoiceItems(reader, fullLoad);
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public Order4 findInvoice(Long customerId,
                              boolean injectItems,
                              Long id) throws FinderException {
        // Looks a header up by its local id and also requires it to belong to the customer. The
        // join to TBL_DM_CUSTOMER drops headers whose customer row no longer exists.
        String query = " select lastInvoiceInf._id,lastInvoiceInf.SRV_PK,FK_CUSTOMER,IS_RETURN_INVOICE," +
                "CREATE_ORDER_DATE,PAYMENT_AGREEMENT_ID,PAYMENT_AGREEMENT_NAME," +
                "NET_PRICE,REDUCTION_AMOUNT,SETTLED_AMOUNT,RECEIVABLE_AMOUNT," +
                "SETTLEMENT_DATE,SETTLEMENT_PERIOD,CURRENCY_ID,ORDER_NUMBER," +
                "FK_SLTP,FK_LKP_PAYER_TYPE,FK_SLACC_ACCOUNT," +
                "EMPLOYEE_SRV_PK,EMPLOYEE_NAME,MAIN_BROKER_SRV_PK," +
                "MAIN_BROKER_NAME,PRICE,MODIFIED_NUMBER,FK_SLAR," +
                "ADDITION_AMOUNT,FK_ADRS,DESCRIPTION,FK_LKP_STATE,lastInvoiceInf.CHANGE_DATE " +
                "from TBL_DM_LATEST_INVOICES_INFO lastInvoiceInf " +
                "join TBL_DM_CUSTOMER customer on " +
                "(  lastInvoiceInf.FK_CUSTOMER = " +
                "customer._id) " +
                " where FK_CUSTOMER = " + customerId +
                " AND lastInvoiceInf._id = " + id;
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);
            // Returns null when the row is missing or skipped, rather than throwing.
            return readFirstInvoice(reader);
        } catch (FinderException f) {
            throw new FinderException(
                    f,
                    "فاکتور سوابق خرید", new String[]{"FK_CUSTOMER"},
                    new Object[]{customerId});
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public void updateInvoiceStatus(Order4 invoice, Long customerId) throws UpdateException {
        // Updates the header by server key and customer, with every column from
        // buildInvoiceValues. If no row matches, nothing is written and no error is raised.
        String filter = "SRV_PK = " + invoice.getLinkedId() + " AND FK_CUSTOMER = " + customerId;
        ContentValues values = buildInvoiceValues(invoice);
        try {
            database.updateRows("TBL_DM_LATEST_INVOICES_INFO", values, filter, null);
        } catch (DataBaseException b) {
            throw new UpdateException(b, "فاکتور سوابق خرید", invoice);
        }
    }

    @Override
    public List<Order4> findInvoices(Long customerId,
                                     Long version,
                                     Long rule,
                                     Long type,
                                     Long empId,
                                     Long paAccount,
                                     NamedEntry state,
                                     boolean itemScan,
                                     @Nullable Long plantId,
                                     @Nullable Long storeId) throws FinderException {

        // Every key is appended as it is. For example, customer 7, type 2, version 1, account 4
        // with no employee or state gives "FK_CUSTOMER = 7 AND FK_SLTP = 2 AND CURRENCY_ID = 1 AND
        // FK_SLACC_ACCOUNT = 4 AND IS_RETURN_INVOICE = 0".
        String filter = "FK_CUSTOMER = " + customerId;
        filter += " AND FK_SLTP = " + type;
        filter += " AND CURRENCY_ID = " + version;
        filter += " AND FK_SLACC_ACCOUNT = " + paAccount;
        filter += " AND IS_RETURN_INVOICE = 0 ";
        if (empId != null) {
            filter += " AND EMPLOYEE_SRV_PK = " + empId;
        }
        filter += (state != null ? " AND FK_LKP_STATE = " + state.getId() : "");
        // The sort is appended to the selection text, and the orderBy argument below is null, so
        // the newest invoice comes first.
        filter += " ORDER BY CREATE_ORDER_DATE DESC ";
        Cursor reader = null;
        try {
            reader = this.database.queryDistinct(true, "TBL_DM_LATEST_INVOICES_INFO",
                    SalesDbColumns.INVOICE_COLUMNS, filter, null, null, null, null, null);
            // Lines are always loaded here, with fullItems false. The itemScan argument goes into
            // the skipCheck slot, so true skips the product id filter for the lines.
            return readInvoices(reader, plantId, storeId, true, false, itemScan);
        } catch (FinderException f) {
            String[] variables = new String[]{
                    "FK_CUSTOMER",
                    "FK_SLTP",
                    "CURRENCY_ID",
                    "FK_SLACC_ACCOUNT",
                    "IS_RETURN_INVOICE",
                    "EMPLOYEE_SRV_PK"
            };
            Object[] value1 = new Object[]{customerId, type, version, paAccount, 0, empId};
            throw new FinderException(
                    f,
                    "فاکتور سوابق خرید", variables, value1);
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public int countInvoices(Long customId, Long tiacId, boolean itemScan) {

        // The join to TBL_DM_RECEIPT yields one row per receipt, so an invoice with two receipts
        // for this tiac adds 2 to the count.
        String query = " select lastInvoiceInf._id,lastInvoiceInf.SRV_PK,FK_CUSTOMER,IS_RETURN_INVOICE," +
                "CREATE_ORDER_DATE,PAYMENT_AGREEMENT_ID,PAYMENT_AGREEMENT_NAME," +
                "NET_PRICE,REDUCTION_AMOUNT,SETTLED_AMOUNT,RECEIVABLE_AMOUNT,SETTLEMENT_DATE," +
                "SETTLEMENT_PERIOD,CURRENCY_ID,ORDER_NUMBER,FK_SLTP," +
                "FK_LKP_PAYER_TYPE,FK_SLACC_ACCOUNT,EMPLOYEE_SRV_PK," +
                "EMPLOYEE_NAME,MAIN_BROKER_SRV_PK,MAIN_BROKER_NAME," +
                "PRICE,MODIFIED_NUMBER,FK_SLAR,ADDITION_AMOUNT," +
                "DESCRIPTION,FK_ADRS,FK_LKP_STATE,lastInvoiceInf.CHANGE_DATE " +
                "from TBL_DM_LATEST_INVOICES_INFO lastInvoiceInf " +
                "join TBL_DM_CUSTOMER customer on (" +
                "  lastInvoiceInf.FK_CUSTOMER = " +
                "customer._id)  " +
                "join TBL_DM_RECEIPT receipt on (" +
                "  lastInvoiceInf._id = " +
                "receipt.FK_LATEST_INVOICE)  where FK_CUSTOMER = " + customId +
                " and receipt.FK_TIAC = " + tiacId +
                " order by CREATE_ORDER_DATE desc";
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);
            // The count is taken from the raw cursor, so it also counts rows that
            // hasUnresolvedKeys would make findInvoicesByPeriod skip.
            return reader.getCount();
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public void removeInvoice(Order4 factor) {
        // Collects a Delivery for each item that has a schedule and a product that can be
        // resolved, then saves these tracking factor collections. No invoice or line row is
        // deleted here.
        List<Delivery> salesRuntimeCollections = new ArrayList<>();
        if (factor.getItems() != null) {
            for (Item appointment : factor.getItems()) {
                if (appointment.getSchedule() == null)
                    continue;
                Product2 product = null;
                // The product already attached to the item's room is used first. Otherwise it is
                // looked up by groupId, which holds the product server key.
                if (appointment.getRoom() != null && appointment.getRoom().getProduct() != null) {
                    product = appointment.getRoom().getProduct();
                } else if (appointment.getGroupId() != null) {
                    try {
                        product = productDao.findProductBySrvPk(appointment.getGroupId(), false);
                    } catch (FinderException f) {
                        f.printStackTrace();
                        continue;
                    }
                }
                if (product == null)
                    continue;
                // Each Delivery carries one schedule for one product, so two items with the same
                // product produce two entries.
                Delivery m = new Delivery();
                m.setRecords(Collections.singletonList(appointment.getSchedule()));
                m.setProduct(product);
                salesRuntimeCollections.add(m);
            }
        }
        try {
            // Create and update failures from the save are printed and not rethrown.
            ProductDao productDao = new ProductDao(database);
            productDao.saveTrackingFactorCollections(salesRuntimeCollections);
        } catch (CreateException | UpdateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row id produced by insertInvoice.
     */
    @Override
    public Long createInvoice(Order4 factor) throws CreateException {
        return insertInvoice(factor);
    }

    @Override
    public long countByParentId(long targetId) {
        // Returns the _id of the first line row whose SRV_PK equals targetId, or -1 when there is
        // none.
        String cursor = "SELECT _id FROM TBL_DM_INVOICES_ITEM where SRV_PK = " + targetId;
        Cursor s = database.rawQuery2(cursor, null);
        long i;
        try {
            if (s != null && s.moveToNext()) {
                i = s.getLong(s.getColumnIndex("_id"));
                return i;
            } else
                return -1;
        } finally {
            if (s != null)
                s.close();
        }
    }

    @Override
    public HashMap<Long, Long> getIdMapping(Long customerId) {
        // Maps each header server key to its local row id for one customer.
        String queryText = "SELECT SRV_PK, _id FROM TBL_DM_LATEST_INVOICES_INFO WHERE FK_CUSTOMER = " + customerId;
        Cursor reader = this.database.rawQuery2(queryText, null);

        HashMap<Long, Long> values = new HashMap<>();
        try {
            while (reader.moveToNext()) {

                int i = reader.getColumnIndex("SRV_PK");
                long t = reader.getLong(i);
                i = reader.getColumnIndex("_id");
                long e = reader.getLong(i);
                // If two rows share a server key, the one read last replaces the earlier entry.
                values.put(t, e);
            }
            return values;
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public Long saveInvoice(Order4 invoice) throws UpdateException {

        // The header is matched by server key alone, without the customer filter used by
        // updateInvoiceStatus.
        String filter = "SRV_PK = " + invoice.getLinkedId();

        ContentValues order4Info = new ContentValues();
        order4Info.put("RECEIVABLE_AMOUNT", invoice.getGross().doubleValue());
        order4Info.put("NET_PRICE", invoice.getDiscount().doubleValue());
        order4Info.put("PRICE", invoice.getTotal().doubleValue());
        // Gross, discount, total, policy, subtotal and fee must be non-null, or building the
        // values throws before anything is written.
        order4Info.put("FK_SLAR", invoice.getPolicy().getId());

        if (invoice.getAgent() != null) {
            // The agreement is the kind (its row id, as the readers set it); agent is the account.
            if (invoice.getKind() != null)
                order4Info.put("PAYMENT_AGREEMENT_ID", invoice.getKind().getId());
            order4Info.put("PAYMENT_AGREEMENT_NAME", invoice.getLabel());
        }
        order4Info.put("REDUCTION_AMOUNT", invoice.getSubtotal().doubleValue());

        order4Info.put("SETTLEMENT_DATE",
                invoice.getDeliveryDate() != null ? invoice.getDeliveryDate().getTime() : null);
        order4Info.put("SETTLEMENT_PERIOD",
                invoice.getQuantity());
        order4Info.put("DESCRIPTION", invoice.getDescription());
        order4Info.put("MODIFIED_NUMBER", invoice.getRank());
        order4Info.put("ADDITION_AMOUNT", invoice.getFee().doubleValue());

        if (invoice.getSchedule() != null) {
            order4Info.put("FK_ADRS", invoice.getSchedule().getId());
        }


        int i;
        try {
            // The number of header rows updated is kept and returned. If it is 0, the line and
            // policy writes below still run.
            i = database.updateRows("TBL_DM_LATEST_INVOICES_INFO", order4Info, filter, null);
        } catch (DataBaseException d) {
            throw new UpdateException(d, "فاکتور سوابق خرید", invoice);
        }
        try {
            // Stored invoice-level results are deleted before the new ones are inserted, so saving
            // twice does not duplicate rows. An empty or null list keeps the stored results.
            if (invoice.getLines() != null && !invoice.getLines().isEmpty()) {
                removeInvoicePolicyResults(invoice.getId());
                insertInvoicePolicyResults(invoice.getLines(), invoice.getId());
            }
            // Each line is updated by its own id through buildItemValues. Its policy results are
            // replaced only when it has a non-empty slot list. getItems must not be null.
            for (Item item : invoice.getItems()) {
                ContentValues values = buildItemValues(item, item.getId());
                filter = "_id = " + item.getId();
                database.updateRows("TBL_DM_INVOICES_ITEM", values, filter, null);
                if (item.getSlots() != null && !item.getSlots().isEmpty()) {
                    removeItemPolicyResults(item.getId());
                    insertItemPolicyResults(item.getSlots(), item.getId());
                }
            }
        } catch (DataBaseException d) {
            throw new UpdateException(d, "فاکتور سوابق خرید", invoice);
        }
        // The return value is the header update count, not a row id.
        return Long.valueOf(i);
    }

    @Override
    public UserData findUserData(Long id) throws FinderException {

        // Returns the employee of one header, or null when that header stores -1. A missing header
        // raises FinderException.
        String queryText = "SELECT EMPLOYEE_SRV_PK, EMPLOYEE_NAME FROM TBL_DM_LATEST_INVOICES_INFO WHERE _id=" + id;
        Cursor reader = this.database.rawQuery2(queryText, null);
        try {
            if (reader.moveToFirst()) {
                UserData userData = null;
                int employeeID = reader.getColumnIndex("EMPLOYEE_SRV_PK");
                int userName = reader.getColumnIndex("EMPLOYEE_NAME");

                if (reader.getLong(employeeID) != -1) {
                    userData = new UserData();
                    userData.setSrvPk(reader.getLong(employeeID));
                    userData.setName(reader.getString(userName));

                }
                return userData;
            } else
                throw new FinderException(null, "فاکتور سوابق خرید",
                        new String[]{"_id"},
                        new Object[]{id});
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Deletes all results of one line and wraps a database failure in RemoveException, with the
     * line id as the key.
     */
    public void removeItemPolicyResults(Long itemId) throws RemoveException {
        String filter = "FK_SALES_INVOICE_ITEM = " + itemId;
        try {
            database.deleteRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", filter, null);
        } catch (DataBaseException d) {
            String[] variables = new String[]{"_id"};
            Object[] values = new Object[]{itemId};
            throw new RemoveException(d, "سیاست قلم سند فروش", variables, values);
        }
    }

    /**
     * Deletes only invoice-level results. Line-level rows are keyed by FK_SALES_INVOICE_ITEM and
     * are not matched by this filter.
     */
    public void removeInvoicePolicyResults(Long invoiceId) throws RemoveException {
        String filter = "FK_SALES_INVOICE = " + invoiceId;
        try {
            database.deleteRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", filter, null);
        } catch (DataBaseException d) {
            String[] variables = new String[]{"_id"};
            Object[] values = new Object[]{invoiceId};
            throw new RemoveException(d, "سند فروش", variables, values);
        }
    }

    @Override
    public List<Suggestion> findItemsByFilter(@Nullable String paType,
                                              Long empId,
                                              Long customerId) throws FinderException {
        List<Suggestion> records = new ArrayList<>();
        // With no payer type, this returns every account used by at least one header. DISTINCT
        // collapses an account used by several headers into one suggestion.
        String query = " SELECT DISTINCT slac._id, slac.NAME, slac.NUMBER, slac.SRV_PK, slac.FK_CSMR" +
                " FROM TBL_DM_SALES_ACCOUNT AS slac JOIN TBL_DM_LATEST_INVOICES_INFO AS ltin ON slac._id = ltin.FK_SLACC_ACCOUNT";
        if (paType != null) {
            String paymentAccount = " WHERE ";
            // Payer types 1 and 3 limit results to this customer's headers. The code is placed
            // into the lookup subquery unquoted.
            if (paType.equals("1") || paType.equals("3")) {
                paymentAccount += " ltin.FK_LKP_PAYER_TYPE = " +
                        "(select _id FROM TBL_GN_LOOKUP where TYPE='PAYER_TYPE' AND CODE=" + paType + " ) " +
                        " AND ltin.FK_CUSTOMER = " + customerId;
            } else if (paType.equals("2")) {
                // Payer type 2 filters by the employee on the header instead of the customer.
                paymentAccount += " ltin.FK_LKP_PAYER_TYPE = " +
                        "(select _id FROM TBL_GN_LOOKUP where TYPE='PAYER_TYPE' AND CODE=" + paType + ") " +
                        "AND ltin.EMPLOYEE_SRV_PK = " + empId;
            }
            query = " SELECT DISTINCT slac._id, slac.NAME, slac.NUMBER, slac.SRV_PK, slac.FK_CSMR" +
                    " FROM TBL_DM_SALES_ACCOUNT AS slac JOIN TBL_DM_LATEST_INVOICES_INFO AS ltin ON slac._id = ltin.FK_SLACC_ACCOUNT" +
                    paymentAccount;
        }

        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);
            records = readSalesAccounts(reader);
            return records;
        } catch (FinderException e) {
            throw new FinderException(e, "حساب");
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    @NonNull
    public List<Order4> findInvoicesByPeriod(Long customerId, Long tiacId, boolean itemScan) throws FinderException {

        // Same query as countInvoices, so an invoice with several receipts for this tiac appears
        // once per receipt.
        String query = " select lastInvoiceInf._id,lastInvoiceInf.SRV_PK,FK_CUSTOMER,IS_RETURN_INVOICE," +
                "CREATE_ORDER_DATE,PAYMENT_AGREEMENT_ID,PAYMENT_AGREEMENT_NAME," +
                "NET_PRICE,REDUCTION_AMOUNT,SETTLED_AMOUNT,RECEIVABLE_AMOUNT,SETTLEMENT_DATE," +
                "SETTLEMENT_PERIOD,CURRENCY_ID,ORDER_NUMBER,FK_SLTP," +
                "FK_LKP_PAYER_TYPE,FK_SLACC_ACCOUNT,EMPLOYEE_SRV_PK," +
                "EMPLOYEE_NAME,MAIN_BROKER_SRV_PK,MAIN_BROKER_NAME," +
                "PRICE,MODIFIED_NUMBER,FK_SLAR,ADDITION_AMOUNT," +
                "DESCRIPTION,FK_ADRS,FK_LKP_STATE,lastInvoiceInf.CHANGE_DATE " +
                "from TBL_DM_LATEST_INVOICES_INFO lastInvoiceInf " +
                "join TBL_DM_CUSTOMER customer on (" +
                "  lastInvoiceInf.FK_CUSTOMER = " +
                "customer._id)  " +
                "join TBL_DM_RECEIPT receipt on (" +
                "  lastInvoiceInf._id = " +
                "receipt.FK_LATEST_INVOICE)  where FK_CUSTOMER = " + customerId +
                " and receipt.FK_TIAC = " + tiacId +
                " order by CREATE_ORDER_DATE desc";

        List<Order4> factors = new ArrayList<>();
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);

            // Lines are not loaded on this path. itemScan reaches readInvoices only as skipCheck,
            // and FinderException is passed on without an added customer key.
            factors = readInvoices(reader, null, null, false, false, itemScan);
            return factors;
        } finally {
            if (reader != null)
                reader.close();


        }
    }

    /**
     * True when the invoice row has a MODIFIED_NUMBER. Throws FinderException when no row has this
     * server key. The cursor is closed before returning.
     */
    @Override
    public boolean hasInvoices(long srvPk) throws FinderException {
        String queryText = "SELECT MODIFIED_NUMBER FROM TBL_DM_LATEST_INVOICES_INFO WHERE SRV_PK = " + srvPk;
        Cursor reader = this.database.rawQuery2(queryText, null);

        try {
            if (reader.moveToFirst())
                return !reader.isNull(reader.getColumnIndex("MODIFIED_NUMBER"));
            else {
                String[] variables = new String[]{"SRV_PK"};
                Object[] values = new Object[]{srvPk};
                throw new FinderException(null,
                        "فاکتور سوابق خرید", variables, values);
            }
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public List<Order4> findUnsettledInvoices(Long customId, boolean itemScan) throws FinderException {
        // Returns all of the customer's headers, newest first, without filtering on state, return
        // flag or receipts.
        String query = " select lastInvoiceInf._id,lastInvoiceInf.SRV_PK,FK_CUSTOMER,IS_RETURN_INVOICE," +
                "CREATE_ORDER_DATE,PAYMENT_AGREEMENT_ID,PAYMENT_AGREEMENT_NAME," +
                "NET_PRICE,REDUCTION_AMOUNT,SETTLED_AMOUNT,RECEIVABLE_AMOUNT,SETTLEMENT_DATE," +
                "SETTLEMENT_PERIOD,CURRENCY_ID,ORDER_NUMBER,FK_SLTP," +
                "FK_LKP_PAYER_TYPE,FK_SLACC_ACCOUNT,EMPLOYEE_SRV_PK," +
                "EMPLOYEE_NAME,MAIN_BROKER_SRV_PK,MAIN_BROKER_NAME," +
                "PRICE,MODIFIED_NUMBER,FK_SLAR,ADDITION_AMOUNT," +
                "FK_ADRS,DESCRIPTION,FK_LKP_STATE,lastInvoiceInf.CHANGE_DATE " +
                "from TBL_DM_LATEST_INVOICES_INFO lastInvoiceInf " +
                "join TBL_DM_CUSTOMER customer on " +
                "(  lastInvoiceInf.FK_CUSTOMER = " +
                "customer._id) " +
                " where FK_CUSTOMER = " + customId +
                " order by CREATE_ORDER_DATE desc";

        List<Order4> factors = new ArrayList<>();
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(query, null);

            // Lines are not loaded here. Each invoice still gets its invoice-level policy results
            // from readInvoices.
            factors = readInvoices(reader, null, null, false, false, itemScan);
            return factors;
        } catch (FinderException f) {
            throw new FinderException(
                    f,
                    "فاکتور سوابق خرید", new String[]{"FK_CUSTOMER"},
                    new Object[]{customId});
        } finally {
            if (reader != null)
                reader.close();


        }
    }


    @Override
    public AutoCompletePair findSummary(Long id) {

        AutoCompletePair summary = null;
        try {
            // The line id is turned into its header id, then the header is loaded with its lines
            // but without full line data.
            Long invoiceId = getInvoiceIdByItemId(id);
            Order4 invoice = findInvoiceDetail(invoiceId, true, false);
            summary = new AutoCompletePair();
            summary.setDocument(invoice);
            // If the line was filtered out of the loaded lines, for example because its product no
            // longer joins, the summary keeps the document but no item.
            for (Item item : invoice.getItems()) {
                if (item.getId().equals(id)) {
                    summary.setItem(item);
                    break;
                }
            }

        } catch (FinderException f) {

        }
        return summary;
    }

    /**
     * Public counterpart of readInvoicePolicyResults, keyed by a line id. readInvoiceItems calls
     * it on full loads.
     */
    public List<AbstractDocument> readItemPolicyResults(Long primaryId) throws FinderException {
        String filter = "FK_SALES_INVOICE_ITEM = " + primaryId;
        return readPolicyResults(filter);
    }

    @Override
    public Order4 findInvoiceDetail(Long targetId, boolean loadItems, boolean fullItems) throws FinderException {

        // Reads one header by local id, without the customer join used by findInvoice.
        String queryStr = " SELECT _id,SRV_PK,FK_CUSTOMER,CREATE_ORDER_DATE,PAYMENT_AGREEMENT_ID,PAYMENT_AGREEMENT_NAME,NET_PRICE," +
                "REDUCTION_AMOUNT,SETTLED_AMOUNT,RECEIVABLE_AMOUNT,SETTLEMENT_DATE," +
                "SETTLEMENT_PERIOD,CURRENCY_ID,ORDER_NUMBER,FK_SLTP,FK_LKP_PAYER_TYPE," +
                "FK_SLACC_ACCOUNT,EMPLOYEE_SRV_PK,EMPLOYEE_NAME,MAIN_BROKER_SRV_PK,MAIN_BROKER_NAME," +
                "FK_LKP_STATE,CHANGE_DATE,PRICE,MODIFIED_NUMBER,FK_SLAR,ADDITION_AMOUNT,DESCRIPTION," +
                "FK_ADRS,IS_RETURN_INVOICE " +
                "FROM TBL_DM_LATEST_INVOICES_INFO where _id = " + targetId;
        Cursor reader = null;
        try {
            reader = this.database.rawQuery2(queryStr, null);
            // skipCheck is true, so lines skip the product id filter. An empty result, from a
            // missing or skipped row, makes get(0) throw, and that becomes a FinderException with
            // the id.
            return readInvoices(reader, null, null, loadItems, fullItems, true).get(0);
        } catch (Exception ex) {
            throw new FinderException(ex, "فاکتور سوابق خرید", new String[]{"_id"}, new Object[]{targetId});
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public List<UserData> findUsersByName(String userName, Long customId) {

        // With both arguments null the filter stays empty, and every distinct employee in the
        // table is returned.
        String filter = "";

        if (userName != null) {
            // The name is trimmed and single quotes are doubled before it goes into a LIKE
            // pattern. For example, " ab " becomes "EMPLOYEE_NAME like '%ab%'".
            filter = "EMPLOYEE_NAME like '%" + userName.trim().replace("'", "''") + "%'";
        }
        if (customId != null)
            filter += (filter.isEmpty() ? "" : " AND") + " FK_CUSTOMER = " + customId + " ";

        Cursor reader = null;
        try {
            String[] columns = new String[]{"EMPLOYEE_NAME", "EMPLOYEE_SRV_PK"};
            // Distinct over name and key gives one entry per name and key pair. readEmployees then
            // drops the -1 rows.
            reader = database.queryDistinct(true, "TBL_DM_LATEST_INVOICES_INFO", columns, filter, null, null, null, null, null);
            return readEmployees(reader, false);
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Skips results that are invisible or explicitly not viewable. A null viewable flag passes the
     * filter; iS_VIEWABLE is written from express, where the readers put it (null is viewable).
     */
    public void insertItemPolicyResults(List<AbstractDocument> results, Long invoiceItemId) throws CreateException {
        // All surviving rows are inserted in one call at the end. An empty list means no rows are
        // built for the insert.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (AbstractDocument object : results) {
            if (!object.getVisible() || (object.isViewable() != null && !object.isViewable()))
                continue;
            ContentValues row = new ContentValues();
            row.put("IS_ALLOTMENTED", object.getLocked() ? 1 : 0);
            row.put("AMOUNT", object.getAmount());
            row.put("IS_VALUE_CHANGED", object.getDefaultFlag() ? 1 : 0);
            row.put("VALUE", object.getTitle());
            row.put("VALUE_TITLE", object.getDescription());
            // Only an explicit FALSE express is stored as 0. True and null are both stored as 1.
            row.put("iS_VIEWABLE", Boolean.FALSE.equals(object.getExpress()) ? 0 : 1);
            row.put("iS_FIXED", object.getPaid() ? 1 : 0);
            row.put("FK_SALES_INVOICE_ITEM", invoiceItemId);

            // A status with no local id is replaced by the policy loaded by its server key. The
            // passed object is changed in place, and if the lookup fails, FK_SLPLCY is stored as
            // NULL.
            if (object.getStatus() != null && object.getStatus().getId() == null) {
                try {
                    object.setStatus(loadFreeProductPolicy(object.getStatus().getLinkedId()));
                } catch (FinderException f) {
                }
            }

            row.put("FK_SLPLCY", object.getStatus() != null ? object.getStatus().getId() : null);
            // Only line-level results get a CREATE_DATE, taken from the current time in
            // milliseconds.
            row.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());

            rows.add(row);
        }
        try {
            database.insertRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", rows);
        } catch (DataBaseException d) {
            throw new CreateException(d, "سیاست قلم سند فروش", null);
        }
    }

    /**
     * Unlike the line-level insert, this one filters only on visibility, and it writes no
     * CREATE_DATE.
     */
    public void insertInvoicePolicyResults(List<AbstractDocument> results, Long invoiceId) throws CreateException {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (AbstractDocument object : results) {
            // Results read back by readPolicyResults are always visible, so none of them are
            // dropped here when saveInvoice writes them again.
            if (!object.getVisible())
                continue;
            ContentValues row = new ContentValues();
            row.put("IS_ALLOTMENTED", object.getLocked() ? 1 : 0);
            row.put("AMOUNT", object.getAmount());
            row.put("IS_VALUE_CHANGED", object.getDefaultFlag() ? 1 : 0);
            row.put("VALUE", object.getTitle());
            row.put("VALUE_TITLE", object.getDescription());
            row.put("iS_VIEWABLE",
                    Boolean.FALSE.equals(object.getExpress()) ? 0 : 1);
            row.put("iS_FIXED", object.getPaid() ? 1 : 0);
            row.put("FK_SALES_INVOICE", invoiceId);

            if (object.getStatus() != null && object.getStatus().getId() == null) {
                try {
                    object.setStatus(loadFreeProductPolicy(object.getStatus().getLinkedId()));
                } catch (FinderException f) {
                }
            }

            row.put("FK_SLPLCY", object.getStatus() != null ? object.getStatus().getId() : null);

            rows.add(row);
        }
        try {
            database.insertRows("TBL_DM_LATEST_INVOICES_POLICY_RESULT", rows);
        } catch (DataBaseException d) {
            throw new CreateException(d, "سیاست سند فروش", null);
        }
    }

}
