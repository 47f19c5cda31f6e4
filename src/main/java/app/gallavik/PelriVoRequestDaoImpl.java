/*
 * Stores and loads one kind of sales document as a header row in TBL_DM_RETURN_PERMIT_REQUEST plus
 * item rows in TBL_DM_RETURN_PERMIT_REQUEST_ITEM, with geographic locations and attachments kept
 * through collaborating DAOs. Writes go through insertPermitRequest and updateRequest, which both
 * build their column maps with buildRequestValues and buildItemValues; a draft flag drops price
 * fields and attachments and skips free items that have no invoice item. Reads run SQL that joins
 * each header to its items and groups per header for an item count and quantity sum. readRequests
 * then turns each row into a PelriVoRequestData, resolving its foreign keys through the reference,
 * customer, user and other DAOs. Items are built by queryItems, which links parent references
 * within the same result list, while attachment, flag and GUID work is delegated to one
 * table-bound SalesDocumentDao.
 */
package app.gallavik;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.database.DocumentDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.dao4.SalesDatabaseDao;
import app.location4.LocationDao;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.provider.TellaTecDao;
import app.pelrivo.PelriVoDao;
import app.sales.invoice.SalesInvoiceDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import contract.InvoiceContract;

import dao.broker.sql.MainBrokerSqlDao;
import db.schema.MainBrokerDao;

import app.model2.AbstractDocument;
import app.model2.Customer3;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import model.PendingDocument;
import app.model2.NumberedItemData;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.tour3.TourActivityDao;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.UserLocationPeriod;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the shared sales document interface for this document type; several interface methods
 * throw UnsupportedOperationException, so callers must not route those operations here.
 */
public class PelriVoRequestDaoImpl extends DaoBase implements
		app.data.sales.SalesDocumentDao {

	private ProductRepository productUnitDao;
	private EnforcementDao freeProductPolicyDao;
	/**
	 * Lookup source for status, payer type, currency, sales type, sales area, payment agreement
	 * and item type ids, both when building column maps and when reading rows back.
	 */
	private SalesDatabaseDao referenceDao;
	private LocationDao locationDao;
	private CustomerDao customerDao;
	private SalesInvoiceDao invoiceItemDao;
	private DocumentDao userDao;
	/**
	 * Table-bound helper, created with PelriVoRequestTableInfo; the attachment, printed/shared
	 * flag, reference, GUID and status operations below go through it.
	 */
	private SalesDocumentDao persistence;
	private PelriVoDao returnReasonDao;
	private TellaTecDao plantDao;
	private MainBrokerDao brokerDao;

	/**
	 * Every collaborator is built over the same accessor, so all reads and writes here reach one
	 * database.
	 */
	public PelriVoRequestDaoImpl(SqliteAccessor dbAccessor) {
		super(dbAccessor);
		productUnitDao = new ProductDao(dbAccessor);
		freeProductPolicyDao = new SalesPolicyDao(dbAccessor);
		referenceDao = new SalesDatabaseDao(dbAccessor);
		locationDao = new LocationDao(dbAccessor);
		customerDao = new app.customer.CustomerDao(dbAccessor);
		invoiceItemDao = new SalesInvoiceDao(dbAccessor);
		userDao = new CyvoTroDaoImpl(dbAccessor);
		persistence = new SalesDocumentDao(dbAccessor,
				new PelriVoRequestTableInfo());
		returnReasonDao = new app.talledex.PelriVoDao(dbAccessor);
		plantDao = new PlantDao(dbAccessor);
		brokerDao = new MainBrokerSqlDao(dbAccessor);
	}

	/**
	 * inserts the given pelriVo object into the related tables. It also inserts linked attachments
	 * and items of this pelriVo
	 *
	 * @param document the pelriVo object that must be insert
	 * @param isDraft           whether to save draft version of pelriVo (ignore some condition) or not
	 * @return the id of inserted pelriVo object
	 */
	private Long insertPermitRequest(SalesDocument document, boolean isDraft)
			throws CreateException {
		// The cast throws ClassCastException for any other SalesDocument subtype; only this
		// document type can be stored here.
		PelriVoRequestData request = (PelriVoRequestData) document;
		try {
			// Column map for the header; in draft mode it carries no price columns and
			// IS_CALCULATED is written as 0.
			ContentValues values = buildRequestValues(request, isDraft);
			Long locationId;
			// A present location is always created as a new row here, even when it already has an
			// id; updateRequest is where an existing location is updated in place.
			if (request.getLocation() != null) {
				locationId = createLocation(request);
				values.put("FK_LOCATION", locationId);
			} else
				values.put("FK_LOCATION", (Long) null);
			// The returned row id becomes the foreign key for every item row and attachment
			// written below.
			Long id = database.insertRow(
					"TBL_DM_RETURN_PERMIT_REQUEST", null, values);
			request.setId(id);

			// add document id to document model
			document.setId(id);

			// Header attachments are stored only for final saves; a draft keeps none.
			if (!isDraft && request.getAttachments() != null
					&& !request.getAttachments().isEmpty())
				persistence.insertAllotments(
						request.getAttachments(), id);

			// in draft mode skip free items that have no invoice item
			for (PelriVoRequestItemData i : request
					.getItems()) {
				// Outside draft mode every item is inserted, free or not.
				if (isDraft && ((i.isFreeOfCharge() && i.getUnit() == null))) {
					continue;
				}

				// buildItemValues sets only CHANGE_DATE, so CREATE_DATE is added here for a new
				// row.
				values = buildItemValues(i, id, isDraft);
				values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());

				Long itemId = database.insertRow(
						"TBL_DM_RETURN_PERMIT_REQUEST_ITEM", null, values);
				// written back, as the other documents' inserts do: an update that follows keeps this row
				i.setId(itemId);
				if (!isDraft && i.getAttachments() != null
						&& !i.getAttachments().isEmpty()) {
					// Item attachments, like header attachments, are skipped for drafts.
					persistence.insertFilteredAllotments(i.getAttachments(), itemId);
				}
			}
			return id;
		} catch (DataBaseException e) {
			// Database failures are rewrapped as CreateException carrying the request, so callers
			// see one exception type for the whole insert.
			throw new CreateException(e, "درخواست مجوز برگشتی",

					request);
		}
	}

	/**
	 * removes all pelriVoRequest items that belongs to the passed requestId
	 *
	 * @param requestId      the id of the pelriVoRequest object that must remove items which belongs to it
	 */
	private void removeItemsByRequest(Long requestId)
			throws RemoveException {
		// Deletes every stored item of the request; updateRequest uses this when the document
		// holds no item that already has an id.
		String condition = "FK_RETURN_PERMIT_REQUEST = " + requestId;
		try {
			database.deleteRows(
					"TBL_DM_RETURN_PERMIT_REQUEST_ITEM", condition, null);
		} catch (DataBaseException e) {
			throw new RemoveException(e,
					"قلم درخواست مجوز برگشتی",
					new String[]{"FK_RETURN_PERMIT_REQUEST"},
					new Object[]{requestId});
		}
	}

	/**
	 * removes the pelriVoRequest items of the passed request whose ids are not in the given list
	 *
	 * @param ids            the list of item ids that must be kept
	 * @param requestId      the id of the pelriVoRequest object that must remove items which belongs to it
	 */
	private void removeItemsNotIn(List<Long> ids, Long requestId)
			throws RemoveException {
		// The kept ids must be non-empty; updateRequest calls removeItemsByRequest instead when it
		// has none. For request 12 keeping items 4 and 7, rows of request 12 other than 4 and 7
		// are deleted.
		String condition = "FK_RETURN_PERMIT_REQUEST = " + requestId + " and "
				+ "_id" + " not in "
				+ "(" + AppUtils.joinLongIds(ids) + ")";
		try {
			database.deleteRows(
					"TBL_DM_RETURN_PERMIT_REQUEST_ITEM", condition, null);
		} catch (DataBaseException e) {
			throw new RemoveException(e,
					"قلم درخواست مجوز برگشتی",
					new String[]{"FK_RETURN_PERMIT_REQUEST"},
					new Object[]{requestId});
		}
	}

	/**
	 * The condition is applied to the grouped derived table, so it can test header columns as well
	 * as ITEMS_COUNT or ITEMS_QUANTITY; because the join is inner, a header with no item rows is
	 * never returned.
	 */
	private List<SalesDocument> findWithItemCounts(
			String condition) throws FinderException {
		Cursor cursor = null;
		try {
			String sql = String
					.format("SELECT * FROM (SELECT rpr.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i  on (rpr._id = i.FK_RETURN_PERMIT_REQUEST )   GROUP BY  rpr._id) WHERE  %s",
							condition);
			cursor = database.rawQuery2(sql, null);
			// Items are not loaded, and the current user's sales office is set as registrant
			// instead of looking up FK_USRSLOF_REGISTRANT for each row.
			return readRequests(cursor, false, null,
					SessionManager.getInstance()
							.getCurrentUserSalesOffice(), true);
		} catch (FinderException e) {
			// The caller's cursor is still closed by the finally block after this rewrap.
			throw new FinderException(e, "درخواست مجوز برگشتی");
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Customer, registrant, status, currency and payer type are dereferenced without checks, so
	 * each must be set or a NullPointerException is thrown.
	 */
	private ContentValues buildRequestValues(PelriVoRequestData request,
											 boolean isDraft) {
		ContentValues content = new ContentValues();
		content.put("FK_CSMR", request.getCustomer().getId());
		content.put("FK_USRSLOF_REGISTRANT", request.getRegistrant()
				.getId());
		content.put("FK_LKP_STATUS", request.getStatus().getId());
		// Payment agreement and sales area may be absent; their columns are then written as NULL.
		content.put("FK_PAYAGR", request.getPaymentAgreement() == null ? null : request.getPaymentAgreement()
				.getId());
		content.put("FK_SLAR", request.getSalesArea() == null ? null : request.getSalesArea().getId());
		content.put("GUID", request.getGuid());
		// Agent and seller are written only when present, so on an update an absent one leaves the
		// stored column unchanged rather than clearing it.
		if (request.getAgent() != null)
			content.put("FK_SLACC_ACCOUNT", request.getAgent().getId());
		if (request.getUser() != null)
			content.put("SELLER_EMPLOYEE_SRV_PK", request.getUser().getSrvPk());
		// Prices are written only for final saves and only when set; on an update a missing price
		// keeps the stored value.
		if (!isDraft) {
			if (request.getPrice() != null)
				content.put("PRICE", request.getPrice());
			if (request.getNetPrice() != null)
				content.put("NET_PRICE", request.getNetPrice());
			if (request.getAdditionAmount() != null)
				content.put("ADDITION_AMOUNT", request.getAdditionAmount());
			if (request.getReductionAmount() != null)
				content.put("REDUCTION_AMOUNT",
						request.getReductionAmount());
			if (request.isCalculated() != null)
				content.put("IS_CALCULATED", request.isCalculated() ? 1
						: 0);
		} else {
			if (request.isCalculated() != null)
				content.put("IS_CALCULATED", 0);
		}
		content.put("DESCRIPTION", request.getDescription());
		content.put("FK_CRNCY", request.getCurrency().getId());
		// This id is overwritten by both callers, which set FK_LOCATION themselves after creating
		// or updating the location.
		if (request.getLocation() != null)
			content.put("FK_LOCATION", request.getLocation().getId());
		// none chosen (the spinner's empty choice): the first sales type, as the order's store takes it
		if (request.getSalesType() == null) request.setSalesType(referenceDao.listSalesAreas().get(0));
		content.put("FK_SLTP", request.getSalesType().getId());
		content.put("FK_LKP_PAYER_TYPE", request.getPayerType().getId());
		content.put("FK_SRV_ERR",
				request.getServiceError() != null ? request.getServiceError()
						.getId() : null);
		// With no register date the current time is used, so every stored header has a
		// REGISTER_DATE from this path.
		if (request.getRegisterDate() != null) {
			content.put("REGISTER_DATE", request.getRegisterDate()
					.getTime());
		} else
			content.put("REGISTER_DATE", DateTimeUtils.getCurrentTimeMillis());

		// Both dates are set to now on every build. An update drops CREATE_DATE again, so only
		// CHANGE_DATE is rewritten.
		content.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
		content.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());

		if (request.getOperationDate() != null)
			content.put("OPERATION_DATE", request.getOperationDate()
					.getTime());
		// NUMBER, OPERATION_DATE and the printed and shared flags are written only when set; on an
		// update a null keeps the stored value.
		if (request.getNumber() != null)
			content.put("NUMBER", request.getNumber());

		if (request.isPrinted() != null)
			content.put("IS_PRINTED", request.isPrinted() ? 1 : 0);

		if (request.isShared() != null)
			content.put("IS_SHARED", request.isShared() ? 1 : 0);

		// The object from getCustomer4 is stored as FK_PLANT; when read back, a non-null FK_PLANT
		// replaces the customer loaded from FK_CSMR.
		if (request.getCustomer4() != null) {
			content.put("FK_PLANT", request.getCustomer4().getId());
		}

		// Unlike the optional fields above, the mobile data state and main broker are written as
		// explicit NULL when absent, so an update clears them.
		if (request.getDeviceMobileDataState() != null) {
			content.put(
					"FK_LKP_DEVICE_MOBILE_DATA_STATE",
					request.getDeviceMobileDataState().getId());
		} else
			content.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");

		if (request.getMainBroker() != null) {
			content.put("FK_MAIN_BROKER",
					request.getMainBroker().getId());
		} else
			content.putNull("FK_MAIN_BROKER");

		return content;
	}

	/**
	 * Product unit is required; every other reference is optional. updateRequest passes false for
	 * isDraft on every item it writes, even during a draft save.
	 */
	private ContentValues buildItemValues(PelriVoRequestItemData item,
										  Long requestId, boolean isDraft) throws FinderException {
		ContentValues cv = new ContentValues();
		cv.put("FK_RETURN_PERMIT_REQUEST", requestId);
		cv.put("FK_PRDT_MEUN", item.getProductUnit().getId());
		cv.put("QUANTITY", item.getQuantity());
		cv.put("PRIORITY", item.getPriority());
		if (!isDraft) {
			// With no fee, a final save stores -1 rather than leaving FEE unset; it reads back as
			// the string "-1.0".
			if (item.getFee() != null)
				cv.put("FEE", item.getFee());
			else
				cv.put("FEE", new BigDecimal(-1).toString());
			if (item.getPrice() != null)
				cv.put("PRICE", item.getPrice());
			if (item.getNetPrice() != null)
				cv.put("NET_PRICE", item.getNetPrice());
			if (item.getAdditionAmount() != null)
				cv.put("ADDITION_AMOUNT", item.getAdditionAmount());
			if (item.getReductionAmount() != null)
				cv.put("REDUCTION_AMOUNT", item.getReductionAmount());
			// Parent item, free product policy, item type and condition row are stored only for
			// final saves, together with the prices.
			if (item.getParentItem() != null)
				cv.put("FK_RETURN_PERMIT_REQUEST_ITEM_PARENT", item
						.getParentItem().getId());
			if (item.getFreeProductPolicy() != null) {
				cv.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item
						.getFreeProductPolicy().getId());
			}
			// The item type (ITEM_TYPE lookup) is resolved to a stored lookup id by its type and
			// value, as the order lines store it, not by the id carried on the object.
			if (item.getItemType() != null) {
				// findLookupByCodes may throw FinderException, which is why this builder declares
				// it.
				cv.put("FK_LKP_TYPE",
						referenceDao.findLookupByCodes(
								item.getItemType().getTypeCode(), item
										.getItemType().getValue()).getId());
			}
			if (item.getConditionRowId() != null)
				cv.put("FREE_PRODUCT_CONDITION_ROW_ID",
						item.getConditionRowId());
		}
		cv.put("DESCRIPTION", item.getDescription());
		if (item.getSalesArea() != null)
			cv.put("FK_SLAR", item.getSalesArea().getId());
		// The item links to an invoice item through its unit's item id; a free item without a unit
		// has no FK_INVOICE_ITEM.
		if (item.getUnit() != null) {
			cv.put("FK_INVOICE_ITEM",
					item.getUnit().getItem()
							.getId());
		}
		if (item.getDetail() != null) {
			cv.put("FK_RETURN_REASON", item.getDetail().getId());
		}
		if (item.getTrackingFactor() != null) {
			cv.put("FK_TRACKING_FACTOR_COLLECTION", item
					.getTrackingFactor().getId());
		}

		// Price-based values are written as explicit NULL when absent, so an update clears them.
		if (item.getPriceBasedUnitRef() != null)
			cv.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
		else
			cv.putNull("PRICE_BASED_UNIT_REF");

		if (item.getPriceBasedFee() != null)
			cv.put("PRICE_BASED_FEE", item.getPriceBasedFee());
		else
			cv.putNull("PRICE_BASED_FEE");

		// Only CHANGE_DATE is set here; insert paths add CREATE_DATE and updates keep the stored
		// one.
		cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());

		return cv;
	}

	/**
	 * Linear search by id; returns null when no item in the list has that id. Every item from
	 * queryItems has an id, so getId() is non-null there.
	 */
	private DrataNoItem findItemInList(Long id,
													List<DrataNoItem> items) {
		for (DrataNoItem i : items) {
			if (i.getId().equals(id))
				return i;
		}
		return null;
	}

	/**
	 * Loads item rows that match a raw SQL condition. Each one is built as a
	 * PelriVoRequestItemData with its related records resolved through the other DAOs.
	 */
	private List<DrataNoItem> queryItems(String condition, boolean onlyFreeItems)
			throws FinderException {
		Cursor cursor = null;
		try {
			// The condition is raw SQL supplied by findItem or findItems, selecting by item id or
			// by request id.
			cursor = database.query2(
					"TBL_DM_RETURN_PERMIT_REQUEST_ITEM",
					InvoiceContract.INVOICE_ITEM_COLUMNS, condition, null);

			List<DrataNoItem> items = new ArrayList<DrataNoItem>();
			while (cursor.moveToNext()) {
				PelriVoRequestItemData item = new PelriVoRequestItemData();
				item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				// The boolean passed in by the caller is forwarded unchanged to findNorriLia.
				item.setProductUnit(productUnitDao.findNorriLia(
						cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), onlyFreeItems));
				item.setQuantity(cursor.getDouble(cursor
						.getColumnIndex("QUANTITY")));
				item.setPriority(cursor.getInt(cursor
						.getColumnIndex("PRIORITY")));
				// Numeric columns are read as doubles and turned into strings, so a stored 12.5
				// becomes "12.5" and a stored 3 becomes "3.0".
				item.setPrice(""
						+ cursor.getDouble(cursor.getColumnIndex("PRICE")));
				item.setFee(""
						+ cursor.getDouble(cursor.getColumnIndex("FEE")));
				item.setNetPrice(""
						+ cursor.getDouble(cursor.getColumnIndex("NET_PRICE")));
				item.setAdditionAmount(""
						+ cursor.getDouble(cursor
						.getColumnIndex("ADDITION_AMOUNT")));
				item.setReductionAmount(""
						+ cursor.getDouble(cursor
						.getColumnIndex("REDUCTION_AMOUNT")));

				int i = cursor.getColumnIndex("DESCRIPTION");
				if (!cursor.isNull(i))
					item.setDescription(cursor.getString(i));

				i = cursor
						.getColumnIndex("FK_RETURN_PERMIT_REQUEST_ITEM_PARENT");
				if (!cursor.isNull(i)) {
					// The parent is a placeholder holding only its id; linkParentItems replaces it
					// after all rows are read.
					PelriVoRequestItemData parent = new PelriVoRequestItemData();
					parent.setId(cursor.getLong(i));
					item.setParentItem(parent);
				}
				i = cursor
						.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
				if (!cursor.isNull(i)) {
					// Each optional reference costs a separate lookup through its DAO, so loading
					// n items runs several queries per item.
					item.setFreePolicy(freeProductPolicyDao
							.findById(cursor.getLong(i)));
				}

				i = cursor.getColumnIndex("FK_LKP_TYPE");
				if (!cursor.isNull(i)) {
					item.setItemType(referenceDao.findNamedEntry(cursor
							.getLong(i)));
				}

				i = cursor
						.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
				if (!cursor.isNull(i)) {
					item.setConditionRowId(cursor.getLong(i));
				}
				// Attachments are loaded for every item regardless of the flag passed in.
				item.setAttachments(persistence
						.findByParentId(item.getId()));
				i = cursor.getColumnIndex("FK_SLAR");
				if (!cursor.isNull(i)) {
					item.setSalesArea(referenceDao.findContactLinkById(cursor.getLong(i)));
				}
				i = cursor.getColumnIndex("FK_INVOICE_ITEM");
				if (!cursor.isNull(i)) {
					item.setUnit(invoiceItemDao
							.findSummary(cursor.getLong(i)));
				}

				i = cursor.getColumnIndex("FK_RETURN_REASON");
				if (!cursor.isNull(i)) {
					item.setReturnReason(returnReasonDao
							.findPermitItem(cursor.getLong(i)));
				}

				i = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
				if (!cursor.isNull(i)) {
					long attachmentId = cursor.getLong(i);
					item.setTrackingFactor(productUnitDao
							.findAttachmentById(attachmentId));
				}

				if (!cursor
						.isNull(cursor
								.getColumnIndex("PRICE_BASED_UNIT_REF")))
					item.setPriceBasedUnitRef(cursor.getLong(cursor
							.getColumnIndex("PRICE_BASED_UNIT_REF")));

				if (!cursor.isNull(cursor
						.getColumnIndex("PRICE_BASED_FEE")))
					item.setPriceBasedFee(cursor.getDouble(cursor
							.getColumnIndex("PRICE_BASED_FEE")));

				items.add(item);
			}
			// Parent links resolve only within this result set; a parent that is not among these
			// rows becomes null.
			linkParentItems(items);
			return items;
		} catch (FinderException e) {
			// The finally block closes the cursor on both the normal and the failure path.
			throw new FinderException(e, "درخواست مجوز برگشتی");
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Reads every remaining row of a cursor the caller owns and closes; a non-null status or sales
	 * office replaces the per-row lookup of that column.
	 */
	private List<SalesDocument> readRequests(Cursor cursor,
													 boolean withItems, NamedEntry status,
													 UserLocationPeriod currentSalesOffice,
													 boolean isFindWithItemCount) throws FinderException {

		List<SalesDocument> result = new ArrayList<SalesDocument>();

		try {
			while (cursor.moveToNext()) {
				PelriVoRequestData request = new PelriVoRequestData();
				request.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));
				request.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				// IS_CALCULATED is true only for a stored 1; any other value, including 0, gives
				// false.
				request.setCalculated(cursor.getInt(cursor
						.getColumnIndex("IS_CALCULATED")) == 1);
				Long customerId = cursor.getLong(cursor
						.getColumnIndex("FK_CSMR"));
				request.setCustomer(customerDao
						.fetchCustomerById(customerId, false));
				// With a sales office given, the row's FK_USRSLOF_REGISTRANT is not read and every
				// returned request gets that office as registrant.
				if (currentSalesOffice != null) {
					request.setRegistrant(currentSalesOffice);
				} else {
					Long registrantId = cursor.getLong(cursor
							.getColumnIndex("FK_USRSLOF_REGISTRANT"));
					request.setRegistrant(userDao
							.findHeaderById(registrantId));
				}

				if (status != null)
					request.setStatus(status);
				else {
					Long statusId = cursor.getLong(cursor
							.getColumnIndex("FK_LKP_STATUS"));
					request.setStatus(referenceDao.findNamedEntry(statusId));
				}
				// Payment agreement, sales area, number and register date are set to null when
				// their column is NULL, rather than being looked up.
				int i = cursor.getColumnIndex("FK_PAYAGR");
				if (cursor.isNull(i))
					request.setPaymentAgreement(null);
				else
					request.setPaymentAgreement(referenceDao.findPaymentAgreement(cursor.getLong(i)));
				i = cursor.getColumnIndex("FK_SLAR");
				if (cursor.isNull(i))
					request.setSalesArea(null);
				else
					request.setSalesArea(referenceDao.findContactLinkById(cursor.getLong(i)));
				i = cursor.getColumnIndex("NUMBER");
				if (cursor.isNull(i))
					request.setNumber(null);
				else
					request.setNumber(cursor.getString(i));
				i = cursor.getColumnIndex("REGISTER_DATE");
				if (cursor.isNull(i))
					request.setRegisterDate(null);
				else
					request.setRegisterDate(new Date(cursor.getLong(i)));

				// CREATE_DATE and CHANGE_DATE are read without a NULL check; buildRequestValues
				// writes both on insert.
				long createDate = cursor.getLong(cursor
						.getColumnIndex("CREATE_DATE"));
				request.setCreateDate(new Date(createDate));

				long changeDate = cursor.getLong(cursor
						.getColumnIndex("CHANGE_DATE"));
				request.setChangeDate(new Date(changeDate));

				i = cursor.getColumnIndex("OPERATION_DATE");
				if (!cursor.isNull(i)) {
					long operationDate = cursor.getLong(i);
					request.setOperationDate(new Date(operationDate));
				}

				request.setPrice(""
						+ cursor.getDouble(cursor.getColumnIndex("PRICE")));
				request.setNetPrice(""
						+ cursor.getDouble(cursor
						.getColumnIndex("NET_PRICE")));
				request.setAdditionAmount(""
						+ cursor.getDouble(cursor
						.getColumnIndex("ADDITION_AMOUNT")));
				request.setReductionAmount(""
						+ cursor.getDouble(cursor
						.getColumnIndex("REDUCTION_AMOUNT")));

				if (!cursor.isNull(cursor
						.getColumnIndex("DESCRIPTION")))
					request.setDescription(cursor.getString(cursor
							.getColumnIndex("DESCRIPTION")));

				// Header attachments cost one query per row.
				request.setAttachments(findAttachments(request.getId()));

				Long currencyId = cursor.getLong(cursor
						.getColumnIndex("FK_CRNCY"));
				request.setCurrency(referenceDao.findCurrency(currencyId));
				i = cursor.getColumnIndex("FK_LOCATION");
				if (!cursor.isNull(i)) {
					Long locationId = cursor.getLong(i);
					// A location that cannot be found leaves the request without a location
					// instead of failing the whole read.
					try {
						request.setLocation(locationDao.find(locationId));
					} catch (FinderException e) {
						request.setLocation(null);
					}
				}

				Long salesTypeId = cursor.getLong(cursor
						.getColumnIndex("FK_SLTP"));
				request.setSalesType(referenceDao.findSalesType(salesTypeId));

				Long id = cursor.getLong(cursor
						.getColumnIndex("FK_LKP_PAYER_TYPE"));
				request.setPayerType(referenceDao.findNamedEntry(id));

				i = cursor.getColumnIndex("FK_SRV_ERR");
				if (!cursor.isNull(i)) {
					Long sid = cursor.getLong(i);
					request.setServiceError(referenceDao.findServerErrorById(sid));
				}

				i = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
				if (!cursor.isNull(i)) {
					Long account = cursor.getLong(i);
					request.setAgent(customerDao.findRecordById(account));
				}
				i = cursor.getColumnIndex("SELLER_EMPLOYEE_SRV_PK");
				if (!cursor.isNull(i)) {
					Long srvPk = cursor.getLong(i);
					UserData user = new UserData();
					user.setSrvPk(srvPk);
					request.setUser(user);
				}
				// With items requested, the count is first taken from the loaded list and then
				// overwritten by the ITEMS_COUNT column when that column is non-null.
				if (withItems) {
					List<DrataNoItem> items = findItems(request.getId(), withItems);
					request.setChildren(items);
					request.setItemsCount((long) items.size());
				}

				int index_count = cursor.getColumnIndex("ITEMS_COUNT");
				int index_count_quantity = cursor.getColumnIndex("ITEMS_QUANTITY");

				if (!cursor.isNull(index_count))
					request.setItemsCount(cursor.getLong(index_count));
				// ITEMS_WEIGHT and ITEMS_VOLUME are computed only by the findByDateRange query; a
				// NULL there stays null on the request.
				int totalWeightIndex = cursor.getColumnIndex("ITEMS_WEIGHT");

				request.setItemsWeight(cursor.isNull(totalWeightIndex) ? null : cursor.getDouble(totalWeightIndex));

				int totalVolumeIndex = cursor.getColumnIndex("ITEMS_VOLUME");

				request.setItemsVolume(cursor.isNull(totalVolumeIndex) ? null : cursor.getDouble(totalVolumeIndex));
				// Printed and shared are true only for a stored 1.
				request.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1 ? true : false);
				request.setShared(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1 ? true : false);

				if (!cursor.isNull(index_count_quantity))
					request.setItemsQuantity(cursor.getDouble(index_count_quantity));

				int column_index_fk_plant_id = cursor
						.getColumnIndex("FK_PLANT");

				// A non-null FK_PLANT replaces the customer set from FK_CSMR above.
				if (!cursor.isNull(column_index_fk_plant_id)) {
					long column_value_fk_plant_id = cursor
							.getLong(column_index_fk_plant_id);
					request.setCustomer(plantDao.findDocument(column_value_fk_plant_id));
				}

				int column_index_device_mobile_data_state_id = cursor
						.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");

				if (!cursor.isNull(column_index_device_mobile_data_state_id)) {

					long column_value_device_mobile_data_state_id = cursor
							.getLong(column_index_device_mobile_data_state_id);
					request.setDeviceMobileDataState(referenceDao
							.findNamedEntry(column_value_device_mobile_data_state_id));
				}

				int column_index_main_broker_id = cursor.getColumnIndex("FK_MAIN_BROKER");
				if (!cursor.isNull(column_index_main_broker_id)) {
					long column_value_main_broker_id = cursor
							.getLong(column_index_main_broker_id);
					// Each resolved row is added in cursor order, so the result follows the SQL's
					// row order.
					request.setMainBroker(brokerDao.findById(column_value_main_broker_id));
				}

				result.add(request);
			}
			return result;
		} catch (FinderException e) {
			// Lookup failures from any collaborating DAO abort the whole read and are rewrapped
			// with this document's label.
			throw new FinderException(e, "درخواست مجوز برگشتی");
		}
	}

	/**
	 * Returns null when the request has no location; otherwise the id of a newly created location
	 * row.
	 */
	private Long createLocation(PelriVoRequestData request)
			throws CreateException {
		Long childId = null;
		if (request.getLocation() != null) {
			LocationRecord location = request.getLocation();
			try {
				childId = locationDao.create(location);
			} catch (CreateException e) {
				throw new CreateException(e, "مکان جغرافیایی",

						request);
			}
		}
		return childId;
	}

	/**
	 * Quadratic in the number of items, since each parent is found by a linear scan of the same
	 * list.
	 */
	private void linkParentItems(List<DrataNoItem> items) {
		for (DrataNoItem item : items) {
			if (item.getParent() != null)
				item.setParent(findItemInList(item
						.getParent().getId(), items));
		}
	}

	/**
	 * Does nothing when the request has no location; otherwise updates the existing location row
	 * in place.
	 */
	private void updateLocation(PelriVoRequestData request)
			throws UpdateException {
		if (request.getLocation() != null) {
			LocationRecord location = request.getLocation();
			try {
				locationDao.update(location);
			} catch (UpdateException e) {
				throw new UpdateException(e, "مکان جغرافیایی",

						request);
			}
		}
	}

	/**
	 * updates the given pelriVo object into the related tables.<br>
	 * It also updates linked attachments and items of this pelriVo
	 *
	 * @param document the pelriVo object that must be update
	 * @param isDraft           whether to save draft version of pelriVo (ignore some condition) or not
	 */
	private void updateRequest(SalesDocument document,
							   boolean isDraft) throws UpdateException {
		try {
			List<Long> ids = new ArrayList<Long>();
			List<PelriVoRequestItemData> itemsToUpdate = new ArrayList<PelriVoRequestItemData>();
			List<PelriVoRequestItemData> itemsToInsert = new ArrayList<PelriVoRequestItemData>();
			PelriVoRequestData request = (PelriVoRequestData) document;
			String condition = "_id = " + request.getId();
			// Dropping CREATE_DATE keeps the stored creation time; CHANGE_DATE from the builder is
			// rewritten.
			ContentValues values = buildRequestValues(request, isDraft);
			values.remove("CREATE_DATE");
			if (request.getLocation() != null) {
				// A location without an id is new and gets inserted; one with an id is updated and
				// its id kept as the foreign key.
				if (request.getLocation().getId() == null) {
					Long id = createLocation(request);
					values.put("FK_LOCATION", id);
				} else {
					updateLocation(request);
					values.put("FK_LOCATION", request.getLocation()
							.getId());
				}
			} else
				values.put("FK_LOCATION", (Long) null);
			database.updateRows(
					"TBL_DM_RETURN_PERMIT_REQUEST", values, condition, null);

			// Header attachments are replaced only when the document carries some; an empty or
			// null list leaves the stored ones untouched.
			if (request.getAttachments() != null
					&& !request.getAttachments().isEmpty()) {
				deleteRequestAttachments(request.getId());
				createRequestAttachments(request.getAttachments(),
						request.getId());
			}
			for (PelriVoRequestItemData i : request.getItems()) {

				// in draft mode skip free items that have no invoice item
				if (isDraft && ((i.isFreeOfCharge() && i.getUnit() == null))) {
					continue;
				}
				if (i.getId() != null) {
					ids.add(i.getId());
					itemsToUpdate.add(i);
					continue;
				}
				itemsToInsert.add(i);
			}

			// Example: stored items 3, 4 and 5, document holding item 3 and one new item: ids is
			// [3], rows 4 and 5 are deleted, 3 is updated and the new item is inserted.
			if (ids.isEmpty())
				removeItemsByRequest(request.getId());
			else {
				removeItemsNotIn(ids, request.getId());
				for (PelriVoRequestItemData updateItem : itemsToUpdate) {
					// Items are built as final saves here, so prices, parent and item type are
					// written even during a draft save.
					ContentValues itemValues = buildItemValues(updateItem, request
							.getId(), false);
					String itemCondition = "_id" + " = "
							+ updateItem.getId();
					database.updateRows(
							"TBL_DM_RETURN_PERMIT_REQUEST_ITEM", itemValues,
							itemCondition, null);

					// An updated item's attachments are replaced only when it carries some.
					if (updateItem.getAttachments() != null
							&& !updateItem.getAttachments().isEmpty()) {
						deleteItemAttachments(updateItem.getId());
						createItemAttachments(updateItem.getAttachments(),
								updateItem.getId());
					}
				}
			}

			if (!itemsToInsert.isEmpty()) {
				for (PelriVoRequestItemData item : itemsToInsert) {
					ContentValues cv = buildItemValues(item, request.getId(),
							false);
					// New rows get a creation time, as in insertPermitRequest.
					cv.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
					Long itemId = database
							.insertRow("TBL_DM_RETURN_PERMIT_REQUEST_ITEM", null, cv);
					if (item.getAttachments() != null
							&& !item.getAttachments().isEmpty()) {
						deleteItemAttachments(item.getId());
						createItemAttachments(item.getAttachments(), itemId);
					}
					// The new id is written back so the caller's document matches the stored rows.
					item.setId(itemId);
				}
			}
		} catch (DataBaseException e) {
			// Failures from any step surface as one UpdateException carrying the document; steps
			// already written are not undone here.
			throw new UpdateException(e,"درخواست مجوز برگشتی", document);
		}
	}

	@Override
	public boolean isLocked(Long id) throws FinderException {
		// Delegates to the table-bound helper's isShared for this document id.
		return persistence.isShared(id);
	}

	@Override
	public void updateReference(String guid, String refCode,
								String refId) throws UpdateException {
		persistence.updateDocTypeByGuid(guid, refCode,
				refId);
	}

	@Override
	public void updateDocument(SalesDocument document)
			throws UpdateException {
		// A final update: prices are written and IS_CALCULATED follows the document's flag.
		updateRequest(document, false);
	}

	@Override
	public List<SalesDocument> findByCustomer(
			Long customerId) throws FinderException {
		// Results are limited to requests registered by the current user's sales office; the
		// session must have one, as getId() is called on it.
		UserLocationPeriod sp = SessionManager.getInstance()
				.getCurrentUserSalesOffice();
		String condition = "FK_USRSLOF_REGISTRANT = " + sp.getId()
				+ " AND FK_CSMR = " + customerId;
		try {
			return findWithItemCounts(condition);
		} catch (FinderException e) {
			String[] columns = {"FK_USRSLOF_REGISTRANT",
					"FK_CSMR"};
			Object[] values = {sp.getId(),
					customerId};
			throw new FinderException(e,
					"درخواست مجوز برگشتی", columns,
					values);
		}
	}

	/**
	 * Unsupported for this document type; calling it always throws UnsupportedOperationException.
	 */
	@Override
	public List<SalesDocument> findByAssignment(Long id,
										   boolean hasItems) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasItems(Long id) throws FinderException {
		// Delegates to the table-bound helper's isPrinted for this document id.
		return persistence.isPrinted(id);
	}

	@Override
	public void markPrinted(Long id) throws UpdateException {
		// Delegates to the table-bound helper's resetById.
		persistence.resetById(id);
	}

	/**
	 * returns a list of return permit requests which are between the period of start and end date
	 *
	 * @param load      whether items of return permit must be loaded or not
	 * @param startDate the start date of this period
	 * @param endDate   the end date of this period
	 * @return list of return permit requests which are between the period of start and end date
	 */
	@Override
	public List<SalesDocument> findByPeriod(boolean load,
												Long documentId, Date startDate, Date endDate)
			throws FinderException {
		// The current sales office scopes both branches of the query and is also set as registrant
		// on each result.
		UserLocationPeriod salesOffice = SessionManager.getInstance()
				.getCurrentUserSalesOffice();

		// Registered requests are filtered by REGISTER_DATE and unregistered ones by CREATE_DATE,
		// both with strict bounds and only where FK_TIAC is NULL. With start 1000 and end 2000, a
		// request registered at 1500 is returned and one registered at exactly 2000 is not.
		String sql = String.format("SELECT rpr.* ,COUNT(i.QUANTITY)ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join  TBL_DM_RETURN_PERMIT_REQUEST_ITEM i  on (rpr._id = i.FK_RETURN_PERMIT_REQUEST)  where (rpr.FK_TIAC is null) and rpr.REGISTER_DATE > %s and rpr.REGISTER_DATE < %s  and rpr.FK_USRSLOF_REGISTRANT = %s and rpr.REGISTER_DATE is not null GROUP BY rpr._id union all SELECT rpr.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join  TBL_DM_RETURN_PERMIT_REQUEST_ITEM i  where (rpr.FK_TIAC is null) and rpr._id = i.FK_RETURN_PERMIT_REQUEST and rpr.CREATE_DATE > %s and rpr.CREATE_DATE < %s and rpr.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY rpr._id", startDate.getTime(), endDate.getTime(), salesOffice.getId(), startDate.getTime(), endDate.getTime(), salesOffice.getId());

		Cursor cursor = null;
		try {
			cursor = database.rawQuery2(sql, null);
			// The load flag decides whether the items of each request are loaded.
			return readRequests(cursor, load, null,
					salesOffice, true);
		} catch (FinderException e) {
			String[] columns = {"FK_USRSLOF_REGISTRANT"};
			Object[] values = {salesOffice.getId()};
			throw new FinderException(e,
					"درخواست مجوز برگشتی", columns,
					values);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public List<SalesDocument> findByOwner(Long customerId,
										   boolean loadItems) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SalesDocument> findByTourAndCustomer(Long tourPlanId,
												Long customerId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSignature(Long id, String path, String guid)
			throws UpdateException {
		// Delegates to the helper's updateDocTypeById with the given path and GUID.
		persistence.updateDocTypeById(id, path, guid);
	}

	@Override
	public SalesDocument findByGuid(String guid,
								   boolean load, boolean loadItems) throws FinderException {
		// Single quotes are doubled so the GUID stays one SQL string literal: a'b becomes 'a''b'.
		String condition = "GUID" + " = "
				+ "'" + String.valueOf(guid).replace("'", "''") + "'";
		try {
			// Headers with no item rows are excluded by the inner join in findOneWhere, so such a
			// GUID is reported as not found.
			return findOneWhere(condition, load, loadItems);
		} catch (FinderException e) {
			throw new FinderException(e,
					"درخواست مجوز برگشتی",
					new String[]{"GUID"}, new Object[]{guid});
		}
	}

	@Override
	public List<SalesDocument> findByAddress(Long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SalesDocument> findUnsent(
			boolean loadItems) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SalesDocument> findByContract(Long id,
											  boolean isConfirmation) {
		throw new UnsupportedOperationException();
	}

	/**
	 * returns a list of return permit requests which are between the period of start and end date
	 *
	 * @param load      whether items of return permit must be loaded or not
	 * @param startDate the start date of this period
	 * @param endDate   the end date of this period
	 * @return list of return permit requests which are between the period of start and end date
	 */
	@Override
	public List<SalesDocument> findByDateRange(boolean load,
												   Date startDate, Date endDate) throws FinderException {
		UserLocationPeriod salesOffice = SessionManager.getInstance()
				.getCurrentUserSalesOffice();

		// Weight and volume are summed only when every joined item's product unit has that value.
		// With three items of which one lacks WEIGHT, COUNT(rpr._id) is 3 and COUNT(WEIGHT) is 2,
		// so ITEMS_WEIGHT is NULL; with weights 2 and 3 and quantities 4 and 1 it is 11. Unlike
		// findByPeriod, this query has no FK_TIAC filter.
		String sql = String.format("SELECT rpr.*,COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(rpr._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(rpr._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i  where rpr._id = i.FK_RETURN_PERMIT_REQUEST and rpr.REGISTER_DATE > %s and rpr.REGISTER_DATE < %s  and rpr.FK_USRSLOF_REGISTRANT = %s and rpr.REGISTER_DATE is not null GROUP BY rpr._id union all SELECT rpr.*,COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY)  TOTAL_ITEM_COUNT, CASE WHEN COUNT(rpr._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(rpr._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN)  where rpr._id = i.FK_RETURN_PERMIT_REQUEST and rpr.CREATE_DATE > %s and rpr.CREATE_DATE < %s and rpr.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY rpr._id", startDate.getTime(), endDate.getTime(), salesOffice.getId(), startDate.getTime(), endDate.getTime(), salesOffice.getId());
		Cursor cursor = null;
		try {

			cursor = database.rawQuery2(sql, null);
			// The load flag decides whether each request's items are loaded.
			return readRequests(cursor, load, null,
					salesOffice, false);
		} catch (FinderException e) {
			String[] columns = {"FK_USRSLOF_REGISTRANT"};
			Object[] values = {salesOffice.getId()};
			throw new FinderException(e,
					"درخواست مجوز برگشتی", columns,
					values);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void resetPrices(Long id) throws UpdateException {
		// Delegates to the helper's clearFlagById for this document id.
		persistence.clearFlagById(id);
	}

	@Override
	public void updateStatusById(String reason, Long id) {

	}

	@Override
	public SalesDocument findById(Long id, boolean load,
								boolean loadItems) throws FinderException {
		// Goes through the grouped join, so a header with no items is reported as not found.
		String condition = "_id = " + id;
		try {
			return findOneWhere(condition, load, loadItems);
		} catch (FinderException e) {
			throw new FinderException(e,
					"درخواست مجوز برگشتی",
					new String[]{"_id"}, new Object[]{id});
		}
	}

	@Override
	public void updateAll(List<String> requestGuidImei, String refId,
						  String refCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DrataNoItem findItem(Long id, boolean loadItems)
			throws FinderException {
		// Selects one item row by its own id; parent links resolve only if the parent is that same
		// row.
		String condition = "_id = " + id;
		List<DrataNoItem> items = queryItems(condition, loadItems);
		// An empty result is reported as a FinderException with no cause, naming the id that was
		// searched for.
		if (items.isEmpty())
			throw new FinderException(null,
					"قلم درخواست مجوز برگشتی",
					new String[]{"_id"}, new Object[]{id});

		return items.get(0);
	}

	/**
	 * Removes attachments whose parent is the given item id.
	 */
	public void deleteItemAttachments(Long id) throws RemoveException {
		persistence.removeByParentId(id);
	}

	@Override
	public void saveChanges(SalesDocument document)
			throws UpdateException {
		// A draft update: prices are not written on the header and IS_CALCULATED is stored as 0
		// when the flag is set.
		updateRequest(document, true);
	}

	public void deleteRequestAttachments(Long id)
			throws RemoveException {
		// Removes attachments owned by the given header id.
		persistence.removeByOwnerId(id);
	}

	@Override
	public List<DrataNoItem> findItems(Long id, boolean load)
			throws FinderException {
		// Every item row of the given request, built and linked by queryItems.
		String condition = "FK_RETURN_PERMIT_REQUEST = " + id;
		try {
			return queryItems(condition, load);
		} catch (FinderException e) {
			throw new FinderException(e,
					"درخواست مجوز برگشتی",
					new String[]{"FK_RETURN_PERMIT_REQUEST"}, new Object[]{id});
		}
	}

	@Override
	public boolean removeByGuid(String guid)
			throws RemoveException {
		// Removal by GUID is done wholly by the helper; its boolean result is passed back
		// unchanged.
		return persistence.removeByGuid(guid);
	}

	@Override
	public SalesDocument findLatest(
			Long documentId, boolean items) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearItems(Long id) {
		// Delegates to the helper's removeById for this id.
		persistence.removeById(id);
	}

	@Override
	public Date getCreateDate(Long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long insert(SalesDocument document) throws CreateException {
		// A final insert: prices and attachments are stored, and every item is inserted.
		return insertPermitRequest(document, false);
	}

	public SalesDocument findOneWhere(String condition,
									  boolean load, boolean loadItems) throws FinderException {
		// The same grouped inner join as findWithItemCounts, so a header without item rows never
		// matches.
		String sql = String
				.format("SELECT * FROM (SELECT rpr.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_PERMIT_REQUEST rpr join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i  on (rpr._id = i.FK_RETURN_PERMIT_REQUEST )   GROUP BY  rpr._id) WHERE  %s",
						condition);
		List<SalesDocument> result = new ArrayList<SalesDocument>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery2(sql, null);
			// The sales office argument is null, so the registrant is looked up from
			// FK_USRSLOF_REGISTRANT for each row.
			result = readRequests(cursor, load, null,
					null, loadItems);
			// No match throws a FinderException without a cause; with several matches only the
			// first row is returned.
			if (result.isEmpty())
				throw new FinderException(null,"درخواست مجوز برگشتی");

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result.get(0);
	}

	public List<AbstractDocument> findAttachments(Long id)
			throws FinderException {
		// Header attachments come from the helper, keyed by owner id.
		return persistence.findByOwnerId(id);
	}

	@Override
	public List<NumberedItemData> findAllTypes() {
		// Delegates to the helper's findPendingDocs.
		return persistence.findPendingDocs();
	}

	public void createItemAttachments(
			List<AbstractDocument> drataNoAllotments, Long id)
			throws CreateException {
		// Item attachments go through the filtered insert, as in insertPermitRequest.
		persistence.insertFilteredAllotments(drataNoAllotments, id);
	}

	public void createRequestAttachments(
			List<AbstractDocument> pelriVoRequestAttachments,
			Long id) throws CreateException {
		// Header attachments use the unfiltered insert, as in insertPermitRequest.
		persistence.insertAllotments(pelriVoRequestAttachments,
				id);
	}

	@Override
	public void applyItems(List<SalesResponse> responses,
				NamedEntry statusCode) throws UpdateException {
		// Status and number updates from responses are applied wholly by the helper.
		persistence.updateStatusAndNumber(responses, statusCode);
	}

	@Override
	public Long getSequence(Long customerId) {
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
	public SalesDocument findActive(Long customerId, boolean loadItems) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean isOwnedBy(Long id, Long id2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countItems(Long id, Long customerId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the tour activity row of the given id, as the other sales document DAOs do.
	 */
	@Override
	public void deleteById(Long id) {
		// A TourActivityDao is created on each call over this DAO's database.
		new TourActivityDao(database).deleteVisitItem(id);
	}

	/**
	 * The local _id of the request with that server key; null when none is stored.
	 */
	@Override
	public Long nextNumber(Long srvPk) {
		// Looks up by SRV_PK through the base class's findIdBySrvPk on the header table.
		return findIdBySrvPk("TBL_DM_RETURN_PERMIT_REQUEST", srvPk);
	}

	@Override
	public Long insertNew(SalesDocument document) throws CreateException {
		// A draft insert: no prices or attachments, IS_CALCULATED stored as 0, and free items
		// without an invoice item are skipped.
		return insertPermitRequest(document, true);
	}
}
