/*
 * Builds sales reports for the current user's sales office, which comes from SessionManager, from
 * three invoice tables (definitive, non-definitive and hot-sale) over a date range.
 * findItemsByDateRange and findContactsByDateRange each pick one of three SQL texts by filter
 * mode, run it with rawQuery on the inherited database and map the cursor through readInvoices or
 * readReceiptStatusRows, closing the cursor in a finally block. Mode 1 takes all in-range invoices
 * of the office, mode 2 only those with no tour link, and mode 3 only those reached through the
 * tour whose id comes from filter.getCustomer(). The two visit methods instead call the three
 * per-table DAOs built in the constructor and concatenate their results.
 */
package app.dao.receipt;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.valdedor.ColdDefinitiveInvoiceDao;
import app.valdedor.ColdNonDefinitiveInvoiceDao;
import app.dao.schema.InvoiceDao;
import app.dao.schema.OrderDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.invoice.filter.InvoiceFilter;
import app.invoice2.HotSalesInvoiceDao;
import app.model2.NamedEntry;
import app.model2.UserLocationPeriod;
import app.model6.ReportFinder;
import app.util.SessionManager;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;
import sales.SalesRepository;

import android.database.Cursor;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ReportFinder on top of DaoBase, whose database field runs the raw SQL; the office id
 * is read from SessionManager afresh on every report call, so results follow whichever office the
 * session holds at call time.
 */
public class InvoiceReportFinder extends DaoBase implements ReportFinder {

	/**
	 * Source of lookup entries: the two status entries read in the constructor, the receipt status
	 * list that seeds readReceiptStatusRows, and the entry returned by getReceiptStatusType.
	 */
	private DataDao dataDao;
	/**
	 * Per-table DAOs for definitive, non-definitive and hot-sale invoices; in this class they
	 * serve only the two visit methods, while the item and contact reports query all three tables
	 * in a single SQL statement.
	 */
	private InvoiceDao invoiceDao;
	private OrderDao orderDao;
	private SalesRepository salesRepository;

	/**
	 * Resolved once at construction for codes 2 and 4 of COLD_DEFINITIVE_INVOICE_STATUS_TYPE; the
	 * definitive-invoice queries filter on the same two codes written as SQL literals (lkp.CODE =
	 * 2 or lkp.CODE = 4).
	 */
	private NamedEntry definitiveStatusA;
	private NamedEntry definitiveStatusB;

	/**
	 * All collaborators share the given accessor, and the constructor already reads through it for
	 * the two status lookups, so the accessor must be usable when a finder is created.
	 */
	public InvoiceReportFinder(SqliteAccessor accessor) {
		super(accessor);
		dataDao = new SalesDatabaseDao(accessor);
		invoiceDao = new ColdDefinitiveInvoiceDao(accessor);
		orderDao = new ColdNonDefinitiveInvoiceDao(accessor);
		salesRepository = new HotSalesInvoiceDao(accessor);

		// Each lookup is a database read, so creating a finder costs two queries before any report
		// runs.
		definitiveStatusA = dataDao.findNamedEntryByCodes("COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2");
		definitiveStatusB = dataDao.findNamedEntryByCodes("COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "4");
	}

	/**
	 * Turns each row of findItemsByDateRange's union into an Item, reading columns by name so the
	 * union's column order does not matter. A null column leaves the matching Item field at
	 * whatever a new Item holds by default. The cursor is read from its current position to the
	 * end and is not closed here; the caller closes it.
	 */
	private List<Item> readInvoices(Cursor cursor) {
		List<Item> list = new ArrayList<>();
		// moveToNext returns false at once on an empty result, so no rows give an empty list
		// rather than null.
		while (cursor.moveToNext()) {
			Item item = new Item();
			// DOC_TYPE is the literal 5, 4 or 3 that each union branch selects and is stored
			// through setOrderNumber; a hot-sale row, for instance, carries 3.
			int columnIndex = cursor.getColumnIndex("DOC_TYPE");
			if (!cursor.isNull(columnIndex)) {
				item.setOrderNumber(cursor.getInt(columnIndex));
			}
			// The invoice row id goes to setRouteId; ids from the three tables can coincide, and
			// only DOC_TYPE tells such rows apart.
			columnIndex = cursor.getColumnIndex("INVOICE_ID");
			if (!cursor.isNull(columnIndex)) {
				item.setRouteId(cursor.getLong(columnIndex));
			}
			// Null when the left join to TBL_DM_PAYMENT_AGREEMENT finds no agreement for the
			// invoice; the code is then simply left unset.
			columnIndex = cursor.getColumnIndex("PAYMENT_AGREEMENT_TYPE");
			if (!cursor.isNull(columnIndex)) {
				item.setCode(cursor.getString(columnIndex));
			}
			// Every row gets the same label "1", whatever its table or values.
			item.setLabel("1");
			// NET_PRICE is read as text through getString, with no numeric formatting applied
			// here.
			columnIndex = cursor.getColumnIndex("INVOICES_NET_PRICE");
			if (!cursor.isNull(columnIndex)) {
				item.setNote(cursor.getString(columnIndex));
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * Fills, for each matching Contact, setPhone with the invoice count, setEmail with the item
	 * count, setAddress with the invoice total and setCity with the receipt total, all as text.
	 * The cursor is consumed to its end but closed by the caller.
	 */
	private List<Contact> readReceiptStatusRows(Cursor cursor) {
		// one zero row per receipt status, then filled in from the matching query rows
		List<Contact> list = new ArrayList<>();
		// The seed list comes from a fresh lookup read on every call, so its length equals the
		// number of RECEIPT_STATUS_TYPE entries whatever the query returns.
		for (NamedEntry namedEntry : dataDao.listNamedEntriesByName("RECEIPT_STATUS_TYPE")) {
			list.add(new Contact(namedEntry.getSortKey(), namedEntry.getName(), "0", "0", "0.0", "0.0"));
		}
		// The query's outer GROUP BY RECEIPT_STATUS_CODE leaves at most one row per code, so no
		// Contact is written twice by rows for the same code.
		while (cursor.moveToNext()) {
			// The code is read as text, so an integer 3 is compared as "3"; a code that matches no
			// Contact name leaves its row's figures unused.
			String statusCode = cursor.getString(cursor.getColumnIndex("RECEIPT_STATUS_CODE"));
			Iterator<Contact> iterator = list.iterator();
			while (iterator.hasNext()) {
				Contact contact = iterator.next();
				// Matching is exact text equality with the Contact name, so a status receives
				// figures only when that name equals the code text the query returns.
				if (contact.getName().equals(statusCode)) {
					// A null count becomes "0", the same value the Contact was seeded with.
					int columnIndex = cursor.getColumnIndex("INVOICES_COUNT");
					if (!cursor.isNull(columnIndex)) {
						contact.setPhone(cursor.getString(columnIndex));
					} else {
						contact.setPhone("0");
					}
					columnIndex = cursor.getColumnIndex("INVOICES_ITEM_COUNT");
					if (!cursor.isNull(columnIndex)) {
						contact.setEmail(cursor.getString(columnIndex));
					} else {
						contact.setEmail("0");
					}
					// Amounts go through getDouble and String.valueOf, so a total of 200 is
					// written as "200.0", matching the "0.0" form of the seed values.
					columnIndex = cursor.getColumnIndex("INVOICES_TOTAL_AMOUNT");
					if (!cursor.isNull(columnIndex)) {
						contact.setAddress(String.valueOf(cursor.getDouble(columnIndex)));
					} else {
						contact.setAddress("0.0");
					}
					columnIndex = cursor.getColumnIndex("RECEIPTS_TOTAL_AMOUNT");
					if (!cursor.isNull(columnIndex)) {
						contact.setCity(String.valueOf(cursor.getDouble(columnIndex)));
					} else {
						contact.setCity("0.0");
					}
					// Stops at the first matching Contact; a later Contact with the same name
					// keeps its zero seed values.
					break;
				}
			}
		}
		// With an empty cursor every Contact keeps its zero values.
		return list;
	}

	/**
	 * Fetches the RECEIPT_STATUS_TYPE entry with code "3"; findContactsByDateRange compares its id
	 * with receipt.FK_LKP_STATUS in its NOT EXISTS tests and reports those branches under the
	 * literal RECEIPT_STATUS_CODE 3.
	 */
	private NamedEntry getReceiptStatusType() {
		return dataDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "3");
	}

	/**
	 * Lists the office's invoices from all three tables within the date range as Items. Both
	 * bounds are exclusive, so an invoice stamped exactly at from.getTime() or to.getTime() is
	 * left out. The date columns are compared with epoch-millisecond numbers formatted into the
	 * SQL text.
	 */
	@Override
	public List<Item> findItemsByDateRange(InvoiceFilter filter, Date from, Date to) {
		// Stays empty for a mode other than 1, 2 or 3, and that empty text is what reaches
		// rawQuery.
		String query = "";
		// Its getId() fills the FK_USRSLOF_REGISTRANT test of every branch.
		UserLocationPeriod position = SessionManager.getInstance().getCurrentUserSalesOffice();
		// Mode 1 has no tour condition. Definitive invoices need a status lookup code of 2 or 4
		// and are dated by REGISTER_DATE; non-definitive ones are dated by CREATE_DATE while
		// REGISTER_DATE is null and by REGISTER_DATE once it is set; hot-sale ones are dated by
		// CREATE_DATE.
		if (filter.getMode() == 1) {
			// UNION removes rows equal in all four columns, and because each branch selects its
			// own DOC_TYPE literal, rows from different tables never merge. The eleven arguments
			// fill the %s slots strictly in text order: office, from, to for the first branch;
			// office and two date pairs for the second; office, from, to for the third.
			query = String.format("select 5 as DOC_TYPE, cdi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE from TBL_DM_COLD_DEFINITIVE_INVOICE cdi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cdi.FK_PAYAGR) join TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) where " +
							"cdi.FK_USRSLOF_REGISTRANT = %s and (lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) union " +
							"select 4 as DOC_TYPE, cndi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cndi.FK_PAYAGR) where cndi.FK_USRSLOF_REGISTRANT = %s and ((cndi.CREATE_DATE > %s and " +
							"cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) union " +

							"select 3 as DOC_TYPE, hsi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_HOT_SALES_INVOICE hsi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = hsi.FK_PAYAGR) where hsi.FK_USRSLOF_REGISTRANT = %s and (hsi.CREATE_DATE > %s and " +
							"hsi.CREATE_DATE < %s) ",

					position.getId(), from.getTime(), to.getTime(), position.getId(),
					from.getTime(), to.getTime(), from.getTime(), to.getTime(), position.getId(),
					from.getTime(), to.getTime());
		} else if (filter.getMode() == 2) {
			// Mode 2 is mode 1 plus a no-tour test: FK_TOUR_ITEM is null for definitive invoices,
			// FK_TIAC is null for the other two tables. No placeholders are added, so the argument
			// list is identical to mode 1.
			query = String.format("select 5 as DOC_TYPE, cdi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE from TBL_DM_COLD_DEFINITIVE_INVOICE cdi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cdi.FK_PAYAGR) join TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) where " +
							"cdi.FK_USRSLOF_REGISTRANT = %s and (cdi.FK_TOUR_ITEM is null) and (lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) union " +
							"select 4 as DOC_TYPE, cndi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cndi.FK_PAYAGR) where cndi.FK_USRSLOF_REGISTRANT = %s and (cndi.FK_TIAC is null )" +
							"and ((cndi.CREATE_DATE > %s and " +
							"cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) union " +

							"select 3 as DOC_TYPE, hsi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_HOT_SALES_INVOICE hsi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = hsi.FK_PAYAGR) where hsi.FK_USRSLOF_REGISTRANT = %s and (hsi.FK_TIAC is null) " +
							"and (hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) ",

					position.getId(), from.getTime(), to.getTime(), position.getId(),
					from.getTime(), to.getTime(), from.getTime(), to.getTime(), position.getId(),
					from.getTime(), to.getTime());
		} else if (filter.getMode() == 3) {
			// The id of filter.getCustomer() is compared with tour._id below; a null getCustomer()
			// throws NullPointerException before any query runs.
			Long id = filter.getCustomer().getId();
			// Mode 3 reaches the tour through inner joins, directly via TBL_DM_TOUR_ITEM for
			// definitive invoices and via TBL_DM_TOUR_ITEM_ACTIVITY then TBL_DM_TOUR_ITEM for the
			// other two, so an invoice without that chain drops out. Each branch gains a tour._id
			// slot right after its office slot, giving fourteen arguments.
			query = String.format("select 5 as DOC_TYPE, cdi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE from TBL_DM_COLD_DEFINITIVE_INVOICE cdi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cdi.FK_PAYAGR) join TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) " +
							"join TBL_DM_TOUR_ITEM ti on (cdi.FK_TOUR_ITEM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)" +
							" where cdi.FK_USRSLOF_REGISTRANT = %s and (tour._id = %s) and " +
							"(lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) union " +
							"select 4 as DOC_TYPE, cndi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = cndi.FK_PAYAGR)" +
							" join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (cndi.FK_TIAC = tiac._id)" +
							" join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)" +
							" join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)" +
							" where cndi.FK_USRSLOF_REGISTRANT = %s and (tour._id = %s) and ((cndi.CREATE_DATE > %s and " +
							"cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) union " +

							"select 3 as DOC_TYPE, hsi._id as INVOICE_ID, payAgr.NAME as PAYMENT_AGREEMENT_TYPE, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE from " +
							"TBL_DM_HOT_SALES_INVOICE hsi left join TBL_DM_PAYMENT_AGREEMENT payAgr " +
							"on (payAgr._id = hsi.FK_PAYAGR)" +
							" join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (hsi.FK_TIAC = tiac._id)" +
							" join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)" +
							" join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)" +
							" where hsi.FK_USRSLOF_REGISTRANT = %s and (tour._id = %s) and" +
							" (hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) ",

					position.getId(), id, from.getTime(), to.getTime(), position.getId(), id,
					from.getTime(), to.getTime(), from.getTime(), to.getTime(), position.getId(),
					id, from.getTime(), to.getTime());
		}
		// The cursor is closed in finally even when readInvoices throws; if rawQuery itself fails,
		// the cursor stays null and nothing is closed.
		Cursor cursor = null;
		try {
			// selectionArgs is null because every value is already formatted into the SQL text.
			cursor = database.rawQuery(query, null);
			return readInvoices(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Summarises receipts per receipt status over the same invoice selection as
	 * findItemsByDateRange, returning readReceiptStatusRows' list of one Contact per status.
	 */
	@Override
	public List<Contact> findContactsByDateRange(InvoiceFilter filter, Date from, Date to) {
		String query = "";
		// Read once per call and used in every branch of the chosen query.
		UserLocationPeriod position = SessionManager.getInstance().getCurrentUserSalesOffice();
		// The id of this entry, not its code, is what the NOT EXISTS tests compare with
		// receipt.FK_LKP_STATUS.
		NamedEntry status = getReceiptStatusType();
		// Besides the receipt groups, each mode adds three branches reported under the literal
		// status code 3: invoices that have no receipt with a status other than the
		// getReceiptStatusType entry. An invoice with no receipts at all, or only receipts in that
		// status, qualifies; for example, one with net price 300, four items and no receipts adds
		// 1 to the count, 4 to the items, 300.0 to the invoice total and 0 to the receipt total of
		// code 3. The twenty-five arguments follow placeholder order, with status.getId() leading
		// each of those last three branches.
		if (filter.getMode() == 1) {
			// The query works in three layers. The innermost select yields one row per invoice
			// and receipt status (grouped by status code and invoice id) with the summed item
			// amounts of its receipts in that status, its net price and its item count. The middle
			// select groups those rows per status code and counts distinct invoices. The outer
			// select adds the definitive, non-definitive and hot-sale parts together per status
			// code. An invoice's net price and item count are so added once per status: for
			// example, an invoice of net price 200 with two receipts gives count 1 and total 200.
			query = String.format("select RECEIPT_STATUS_CODE, sum(INVOICES_COUNT) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPTS_TOTAL_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select lkp2.CODE as RECEIPT_STATUS_CODE, cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where cdii.FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_DEFINITIVE_INVOICE cdi on (receipt.FK_CDI_INVOICE = cdi._id) join " +
							"TBL_GN_LOOKUP lkp1  on (cdi.FK_LKP_STATUS = lkp1._id) join TBL_GN_LOOKUP lkp2 on (receipt.FK_LKP_STATUS = lkp2._id) where " +
							"(lkp1.CODE = 2 or lkp1.CODE = 4) and lkp2.TYPE = 'RECEIPT_STATUS_TYPE' and cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) group by lkp2.CODE, cdi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +

							"select lkp.CODE as RECEIPT_STATUS_CODE, cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where cndii.FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi on (receipt.FK_CNDI_INVOICE = cndi._id) join " +
							"TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) where " +
							"lkp.TYPE = 'RECEIPT_STATUS_TYPE' and cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) group by lkp.CODE, cndi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select lkp.CODE as RECEIPT_STATUS_CODE, hsi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where hsii.FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_HOT_SALES_INVOICE hsi on (receipt.FK_HSI_INVOICE = hsi._id) join TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) where " +
							"lkp.TYPE = 'RECEIPT_STATUS_TYPE' and hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) group by lkp.CODE, hsi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT,  " +
							"cdi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_COLD_DEFINITIVE_INVOICE cdi join " +
							"TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) where not exists (select _id from TBL_DM_RECEIPT receipt where " +
							"receipt.FK_CDI_INVOICE = cdi._id and receipt.FK_LKP_STATUS <> %s) and cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s)) union select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT,  " +
							"cndi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi where not exists (select _id from TBL_DM_RECEIPT receipt where " +
							"receipt.FK_CNDI_INVOICE = cndi._id and receipt.FK_LKP_STATUS <> %s) and cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null))) union " +
							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select hsi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT,  " +
							"hsi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_HOT_SALES_INVOICE hsi where not exists " +
							"(select _id from TBL_DM_RECEIPT receipt where " +
							"receipt.FK_HSI_INVOICE = hsi._id and receipt.FK_LKP_STATUS <> %s) and hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) ))  group by RECEIPT_STATUS_CODE",

					position.getId(), from.getTime(), to.getTime(), position.getId(), from.getTime(), to.getTime(), from.getTime(), to.getTime(),
					position.getId(), from.getTime(), to.getTime(), status.getId(), position.getId(), from.getTime(), to.getTime(),
					status.getId(), position.getId(), from.getTime(), to.getTime(), from.getTime(), to.getTime(), status.getId(), position.getId(),
					from.getTime(), to.getTime());
		} else if (filter.getMode() == 2) {
			// Mode 2 repeats mode 1 with the no-tour tests added to every branch (FK_TOUR_ITEM or
			// FK_TIAC is null); the hot-sale receipt branch also requires receipt.FK_TIAC to be
			// null. The arguments are the same twenty-five as in mode 1.
			query = String.format("select RECEIPT_STATUS_CODE, sum(INVOICES_COUNT) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPTS_TOTAL_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select lkp2.CODE as RECEIPT_STATUS_CODE, cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where cdii.FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_DEFINITIVE_INVOICE cdi on (receipt.FK_CDI_INVOICE = cdi._id) join " +
							"TBL_GN_LOOKUP lkp1  on (cdi.FK_LKP_STATUS = lkp1._id) join TBL_GN_LOOKUP lkp2 on (receipt.FK_LKP_STATUS = lkp2._id) where " +
							"(lkp1.CODE = 2 or lkp1.CODE = 4) and lkp2.TYPE = 'RECEIPT_STATUS_TYPE' and " +
							"cdi.FK_TOUR_ITEM is null and " +
							"cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) group by lkp2.CODE, cdi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +

							"select lkp.CODE as RECEIPT_STATUS_CODE, cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where cndii.FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi on (receipt.FK_CNDI_INVOICE = cndi._id) join " +
							"TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) where " +
							"lkp.TYPE = 'RECEIPT_STATUS_TYPE' and cndi.FK_TIAC is null and cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) group by lkp.CODE, cndi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select lkp.CODE as RECEIPT_STATUS_CODE, hsi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where hsii.FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_HOT_SALES_INVOICE hsi on (receipt.FK_HSI_INVOICE = hsi._id) join TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) where " +
							"lkp.TYPE = 'RECEIPT_STATUS_TYPE' and hsi.FK_TIAC is null and receipt.FK_TIAC is null and hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) group by lkp.CODE, hsi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT,  " +
							"cdi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_COLD_DEFINITIVE_INVOICE cdi join " +
							"TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) where not exists (select _id from TBL_DM_RECEIPT receipt where " +
							"receipt.FK_CDI_INVOICE = cdi._id and receipt.FK_LKP_STATUS <> %s) and cdi.FK_TOUR_ITEM is null and cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s)) union select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT,  " +
							"cndi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi where not exists " +
							"(select _id from TBL_DM_RECEIPT receipt where receipt.FK_CNDI_INVOICE = cndi._id and receipt.FK_LKP_STATUS <> %s) and " +
							"cndi.FK_TIAC is null and " +
							"cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null))) union " +
							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select hsi._id as INVOICE_ID, (select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT,  " +
							"hsi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_HOT_SALES_INVOICE hsi where not exists " +
							"(select _id from TBL_DM_RECEIPT receipt where " +
							"receipt.FK_HSI_INVOICE = hsi._id and receipt.FK_LKP_STATUS <> %s) and hsi.FK_TIAC is null and hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) ))  group by RECEIPT_STATUS_CODE",

					position.getId(), from.getTime(), to.getTime(), position.getId(), from.getTime(), to.getTime(), from.getTime(), to.getTime(),
					position.getId(), from.getTime(), to.getTime(), status.getId(), position.getId(), from.getTime(), to.getTime(),
					status.getId(), position.getId(), from.getTime(), to.getTime(), from.getTime(), to.getTime(), status.getId(), position.getId(),
					from.getTime(), to.getTime());
		} else if (filter.getMode() == 3) {
			// As in findItemsByDateRange, the customer id is matched against tour._id.
			Long id = filter.getCustomer().getId();
			// Mode 3 joins every branch to the tour chain and puts the tour._id slot before the
			// office slot, the reverse of findItemsByDateRange's mode 3. The last three branches
			// read status, tour id, office, then dates, for thirty-one arguments in all. Moving a
			// condition within the text means moving its argument to the same position.
			query = String.format("select RECEIPT_STATUS_CODE, sum(INVOICES_COUNT) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPTS_TOTAL_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from " +
							"( " +
							"select lkp2.CODE as RECEIPT_STATUS_CODE, cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where cdii.FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT, " +
							"cdi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_DEFINITIVE_INVOICE cdi on (receipt.FK_CDI_INVOICE = cdi._id) " +
							"join TBL_DM_TOUR_ITEM ti on (cdi.FK_TOUR_ITEM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"join TBL_GN_LOOKUP lkp1  on (cdi.FK_LKP_STATUS = lkp1._id) join " +
							"TBL_GN_LOOKUP lkp2 on (receipt.FK_LKP_STATUS = lkp2._id) where " +
							"(lkp1.CODE = 2 or lkp1.CODE = 4) and lkp2.TYPE = 'RECEIPT_STATUS_TYPE' and " +
							"(tour._id = %s) and " +
							"cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) group by lkp2.CODE, cdi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, " +
							"sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +

							"select lkp.CODE as RECEIPT_STATUS_CODE, cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where cndii.FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT, " +
							"cndi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi on (receipt.FK_CNDI_INVOICE = cndi._id) " +
							"join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (cndi.FK_TIAC = tiac._id) " +
							"join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"join TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) " +
							"where lkp.TYPE = 'RECEIPT_STATUS_TYPE' and " +
							"(tour._id = %s) and " +
							"cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null)) group by lkp.CODE, cndi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select lkp.CODE as RECEIPT_STATUS_CODE, hsi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where hsii.FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT, " +
							"hsi.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT from TBL_DM_RECEIPT receipt join " +
							"TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) join " +
							"TBL_DM_HOT_SALES_INVOICE hsi on (receipt.FK_HSI_INVOICE = hsi._id) " +
							"join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (hsi.FK_TIAC = tiac._id) " +
							"join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"join TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) where " +
							"lkp.TYPE = 'RECEIPT_STATUS_TYPE' and " +
							"(tour._id = %s) and " +
							"hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) group by lkp.CODE, hsi._id " +
							") group by RECEIPT_STATUS_CODE " +

							"union " +

							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cdi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii where FK_COLD_DEFINITIVE_INVOICE = cdi._id) as INVOICES_ITEM_COUNT,  " +
							"cdi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_COLD_DEFINITIVE_INVOICE cdi " +
							"join TBL_DM_TOUR_ITEM ti on (cdi.FK_TOUR_ITEM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"join TBL_GN_LOOKUP lkp  on (cdi.FK_LKP_STATUS = lkp._id) where not exists " +
							"(select _id from TBL_DM_RECEIPT receipt where receipt.FK_CDI_INVOICE = cdi._id and receipt.FK_LKP_STATUS <> %s) and " +
							"(tour._id = %s) and " +
							"cdi.FK_USRSLOF_REGISTRANT = %s and " +
							"(lkp.CODE = 2 or lkp.CODE = 4) and " +
							"(cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s)) union select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, " +
							"sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, " +
							"sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select cndi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM cndii where FK_COLD_NON_DEFINITIVE_INVOICE = cndi._id) as INVOICES_ITEM_COUNT,  " +
							"cndi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_COLD_NON_DEFINITIVE_INVOICE cndi " +
							"join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (cndi.FK_TIAC = tiac._id) " +
							"join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"where not exists (select _id from TBL_DM_RECEIPT receipt where receipt.FK_CNDI_INVOICE = cndi._id and receipt.FK_LKP_STATUS <> %s) and " +
							"(tour._id = %s) and " +
							"cndi.FK_USRSLOF_REGISTRANT = %s and " +
							"((cndi.CREATE_DATE > %s and cndi.CREATE_DATE < %s and cndi.REGISTER_DATE is null)  or " +
							"(cndi.REGISTER_DATE > %s and cndi.REGISTER_DATE < %s and cndi.REGISTER_DATE is not null))) union " +
							"select 3 as RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_ITEM_COUNT) as INVOICES_ITEM_COUNT, " +
							"sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(RECEIPTS_TOTAL_AMOUNT) as RECEIPTS_TOTAL_AMOUNT from ( " +
							"select hsi._id as INVOICE_ID, " +
							"(select count(*) from TBL_DM_HOT_SALES_INVOICE_ITEM hsii where FK_HSI_INVOICE = hsi._id) as INVOICES_ITEM_COUNT, " +
							" hsi.NET_PRICE as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT from TBL_DM_HOT_SALES_INVOICE hsi " +
							"join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (hsi.FK_TIAC = tiac._id) " +
							"join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
							"join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
							"where not exists " +
							"(select _id from TBL_DM_RECEIPT receipt where receipt.FK_HSI_INVOICE = hsi._id and receipt.FK_LKP_STATUS <> %s) and " +
							"(tour._id = %s) and " +
							"hsi.FK_USRSLOF_REGISTRANT = %s and " +
							"(hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s) ))" +
							"  group by RECEIPT_STATUS_CODE",

					id, position.getId(), from.getTime(), to.getTime(), id, position.getId(), from.getTime(), to.getTime(),
					from.getTime(), to.getTime(), id, position.getId(), from.getTime(), to.getTime(), status.getId(),
					id, position.getId(), from.getTime(), to.getTime(), status.getId(), id, position.getId(), from.getTime(), to.getTime(),
					from.getTime(), to.getTime(), status.getId(), id, position.getId(), from.getTime(), to.getTime());
		}
		// Closed in finally after readReceiptStatusRows has consumed it; that method runs its own
		// lookup read while this cursor is still open.
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			return readReceiptStatusRows(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Gathers visits from the three per-table DAOs in the fixed order hot-sale, definitive,
	 * non-definitive and returns them as one list in that order.
	 */
	@Override
	public List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException {
		List list = new ArrayList();
		try {
			// All three lookups finish before anything is added, so a FinderException from any of
			// them leaves no partial list to return.
			List<Visit> salesVisits = this.salesRepository.findVisitsByDateRange(filter, from, to);
			List<Visit> invoiceVisits = this.invoiceDao.findVisitsByDateRange(filter, from, to);
			List<Visit> orderVisits = this.orderDao.findVisitsByDateRange(filter, from, to);
			// Nothing is deduplicated or sorted; the result is the three lists back to back.
			list.addAll(salesVisits);
			list.addAll(invoiceVisits);
			list.addAll(orderVisits);
			return list;
		} catch (FinderException e) {
			// Rewraps the cause with a fixed message, so callers get a FinderException whichever
			// DAO failed; exceptions of other types pass through unwrapped.
			throw new FinderException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634");
		}
	}

	/**
	 * Same order and failure rule as findVisitsByDateRange, applied to document rows.
	 */
	@Override
	public List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException {
		List list = new ArrayList();
		try {
			// The filter and dates are passed unchanged to each DAO's findRouteVisitsByDateRange.
			List<Visit> salesVisits = this.salesRepository.findRouteVisitsByDateRange(filter, from, to);
			List<Visit> invoiceVisits = this.invoiceDao.findRouteVisitsByDateRange(filter, from, to);
			List<Visit> orderVisits = this.orderDao.findRouteVisitsByDateRange(filter, from, to);
			// The result order is hot-sale, then definitive, then non-definitive rows, with
			// nothing merged or sorted.
			list.addAll(salesVisits);
			list.addAll(invoiceVisits);
			list.addAll(orderVisits);
			return list;
		} catch (FinderException e) {
			// Same message and cause wrapping as findVisitsByDateRange.
			throw new FinderException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634");
		}
	}
}
