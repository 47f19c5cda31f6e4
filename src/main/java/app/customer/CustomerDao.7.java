package app.customer;

import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.SelectableItem;
import app.model2.Customer2;
import app.model2.KeyValue;
import app.model2.Attribute;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.AccountDetail;
import app.util.DateTimeUtils;
import app.invoice.filter.BrokerFilter;
import app.customer.dao.ColumnNames;
import app.base.DaoBase;
import app.dao3.DataDao;
import app.location3.LocationDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.AttachmentPair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {

	private DataDao lookupDao;
    private LocationDao locationDao;

	@Override
	public List<Customer2> findCustomersByFilter(long cyvoTroId,
			String[] terms, int pageNumber, String pageSize)
			throws FinderException {
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
				+ "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
				+ "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
				+ " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId;

		// When there are no usable terms, no term clause is added and every customer of the sale
		// office is returned.
		String[] newTerms = trimNonEmpty(terms);
		if (newTerms != null) {
			int maxTerms = newTerms.length;
			if (maxTerms > 0) {
				sql += " and (";
				// Terms are combined with AND, and each term may match either the name or the
				// code. For example, "ali 12" returns only rows where both "ali" and "12" appear
				// in the name or code.
				for (int i = 0; i < maxTerms; i++) {
					sql += "(TBL_DM_CUSTOMER.NAME like '%" + newTerms[i].trim().replace("'", "''")
							+ "%'" + " or TBL_DM_CUSTOMER.CODE like '%"
							+ newTerms[i].trim().replace("'", "''") + "%')";
					if (i < maxTerms - 1) {
						sql += " and ";
					}
				}
				sql += ")";
			}
		}

		sql += " order by TBL_DM_CUSTOMER.NAME";

		// Without a page size, neither LIMIT nor OFFSET is added and all matching rows are
		// returned.
		if (pageSize != null) {
			sql += " LIMIT " + pageSize;
			// OFFSET is added only for a positive pageNumber, and the value is used exactly as
			// passed.
			if (pageNumber > 0) {
				sql += " OFFSET " + pageNumber;
			}
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			try {
				List<Customer2> itemList = readCustomers(cursor, false, false);
				return itemList;
			} catch (FinderException e) {
				// The finder error is rewrapped with the customer entity name, and the cursor is
				// still closed by the finally block.
				throw new FinderException(e, "مشتری");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public Suggestion findRecordByKey(final Long ascBranchId)
			throws FinderException {
		List<Suggestion> salesAccounts = findSalesAccounts("SRV_PK = "
				+ ascBranchId);
		// An empty result raises a FinderException that names SRV_PK and the requested key.
		if (salesAccounts.isEmpty())
			throw new FinderException(null, "حساب", new String[] { "SRV_PK" },
					new Object[] { ascBranchId });
		else
			return salesAccounts.get(0);
	}

	@Override
	public SelectableItem findDetailByCustomer(Long customerId)
			throws FinderException {
		List<SelectableItem> extraFields = findBankAccounts("_id = "
				+ customerId);
		return extraFields.get(0);
	}

	@Override
	public void createRecord(final SalesDocument2 accountInfo)
			throws CreateException {
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("BALANCE", accountInfo.getPaymentTerms());
			contentValues
					.put("FIRST_INVOICE_DATE",
							accountInfo.getIssueDate() != null ? accountInfo
									.getIssueDate().getTime() : null);
			contentValues.put("FIRST_INVOICE_NET_PRICE",
					accountInfo.getTaxNote());
			contentValues.put("FIRST_INVOICE_NUMBER",
					accountInfo.getSubtitle());
			contentValues.put("FK_CUSTOMER", accountInfo.getCustomer().getId());
			contentValues.put("NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES",
					accountInfo.getRevision());
			contentValues.put("NUMBER_OF_RECEIVED_CHEQUES",
					accountInfo.getPaymentCount());
			contentValues.put("NUMBER_OF_REJECTED_CHEQUES",
					accountInfo.getStatusCode());
			contentValues.put("NUMBER_OF_UNSETTLED_INVOICES",
					accountInfo.getVersion());
			contentValues.put("ONCREDIT_BALANCE",
					accountInfo.getPaymentTermsText());
			contentValues.put("RECEIVED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getReceivedChequesTotalAmount());
			contentValues.put("REJECTED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getRejectedChequesTotalAmount());
			contentValues.put("UNRECEIVED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getStatus());
			contentValues.put("UNSETTLED_INVOICES_TOTAL_AMOUNT",
					accountInfo.getUnsettledInvoicesTotalAmount());
			contentValues.put("CHANGE_DATE",
					DateTimeUtils.getCurrentTimeMillis());
			contentValues.put("CREATE_DATE",
					DateTimeUtils.getCurrentTimeMillis());
			contentValues.put("NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE",
					accountInfo.getItemCount());
			contentValues.put("UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE",
					accountInfo.getDiscountRate());
			contentValues.put("ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE",
					accountInfo.getSequence());
			contentValues.put("IS_CUSTOMER_BLOCKED", accountInfo.isPrinted());

			// The id of the new account row becomes the parent key for the receipt items and
			// detailed rows, so this insert has to come first.
			Long id = database.insert("TBL_DM_ACCOUNT_INFO", null,
					contentValues);

			// Lines, discounts and payments are stored together as one list of receipt items under
			// the same account row.
			List<AccountDetail> accountReceiptItems = new ArrayList<AccountDetail>();

			accountReceiptItems.addAll(accountInfo.getLines());
			accountReceiptItems.addAll(accountInfo.getDiscounts());
			accountReceiptItems.addAll(accountInfo.getPayments());

			insertReceiptItems(id, accountReceiptItems);
			saveDetailedAccountInfo(id, accountInfo.getTaxes());
		} catch (CreateException e) {
			throw new CreateException(e, "اطلاعات حساب", accountInfo);

		} catch (DataBaseException e) {
			throw new CreateException(e, "اطلاعات حساب", accountInfo);
		}

	}

	@Override
	public SalesDocument2 findRecordOrNull(Long customerId, boolean detailfair)
			throws FinderException {
		String sql = " select accInf._id,FK_CUSTOMER,NUMBER_OF_UNSETTLED_INVOICES,UNSETTLED_INVOICES_TOTAL_AMOUNT,NUMBER_OF_RECEIVED_CHEQUES,RECEIVED_CHEQUES_TOTAL_AMOUNT,NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES,UNRECEIVED_CHEQUES_TOTAL_AMOUNT,NUMBER_OF_REJECTED_CHEQUES,REJECTED_CHEQUES_TOTAL_AMOUNT,ONCREDIT_BALANCE,BALANCE,FIRST_INVOICE_DATE,FIRST_INVOICE_NUMBER,FIRST_INVOICE_NET_PRICE,NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE,UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE,ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE,IS_CUSTOMER_BLOCKED,accInf.CHANGE_DATE from TBL_DM_ACCOUNT_INFO accInf join TBL_DM_CUSTOMER customer on ( "
				+ " accInf.FK_CUSTOMER = customer._id) "
				+ " where FK_CUSTOMER = " + customerId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			// The detailfair flag is passed through unchanged to control how much account detail
			// is read.
			return readAccountInfo(cursor, detailfair);
		} catch (FinderException e) {
			throw new FinderException(e, "اطلاعات حساب",
					new String[] { "FK_CUSTOMER" },
					new Object[] { customerId });
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<AttachmentPair> findAttachmentPairs(long customerId) {
		List<AttachmentPair> list = new ArrayList<AttachmentPair>();
		Cursor cursor = null;
		Customer2 customer = null;
		try {
			// An unknown customer is treated as having no attachments, so the exception is ignored
			// here.
			customer = loadCustomerById(customerId, false);
		} catch (FinderException e) {
			// an unknown customer yields an empty list
		}
		if (customer == null) {
			return list;
		}
		try {
			cursor = database.query("TBL_DM_CUSTOMER_ATTACHMENT",
					ColumnNames.CHANGE_TRACKING_COLUMNS, "FK_CUSTOMER = "
							+ customer.getId(), null);
			// Each attachment is reported by its server key, plus a change date when one is
			// stored.
			while (cursor.moveToNext()) {
				AttachmentPair pair = new AttachmentPair();
				pair.setId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
				// The change date is left unset for rows where the column is NULL.
				if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
					pair.setChangeDate(cursor.getString(cursor
							.getColumnIndex("CHANGE_DATE")));
				}
				list.add(pair);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void updateCustomerNames(Long customerId, String parentKey,
			String childKey) throws UpdateException {
		try {
			// The new status is the lookup entry identified by the parent and child codes, and its
			// id is written to FK_LKP_STATUS.
			NamedEntry customerState = lookupDao.findEntryByCodes(parentKey,
					childKey);
			ContentValues contentValues = new ContentValues();
			contentValues.put("FK_LKP_STATUS", customerState.getId());
			// The customer id is bound as an argument rather than concatenated into the clause.
			String where = "_id = " + "? ";
			String[] args = { customerId.toString() };
			database.update("TBL_DM_CUSTOMER", contentValues, where, args);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "مشتری", new String[] { "_id" },
					new Object[] { customerId });
		}
	}

	@Override
	public List<SelectableItem> findExtraFieldsByCustomer(Long customerId)
			throws FinderException {
		// Only address rows not marked deleted are returned.
		String where = "FK_CSMR = " + customerId + " AND IS_DELETED = 0";
		List<SelectableItem> extraFields = findBankAccounts(where);
		return extraFields;
	}
	
	public List<SelectableItem> findAllUserCustomers(Long personId)
			throws FinderException {
		// Unlike findExtraFieldsByCustomer, rows marked deleted are included here.
		String where = "FK_CSMR = " + personId;
		List<SelectableItem> extraFields = findBankAccounts(where);
		return extraFields;
	}

	@Override
	public void updateExtraFields(List<KeyValue> options)
			throws UpdateException {
		for (KeyValue keyValue : options) {
			try {
				ContentValues contentValues = new ContentValues();
				// For each pair, the address identified by the GUID in the key receives the value
				// as its SRV_PK.
				contentValues.put("SRV_PK", keyValue.getValue());
				String where = "GUID = ? ";
				String[] args = { keyValue.getKey() };
				database.update("TBL_DM_ADDRESS", contentValues, where, args);
			} catch (DataBaseException e) {
				throw new UpdateException(e, "آدرس مشتری",
						new String[] { "SRV_PK" },
						new Object[] { keyValue.getValue() });
			}
		}
	}

	@Override
	public List<Settings2> findHeadersByCustomerAndType(Long customerId,
			List<Integer> type) {
		// Only headers whose TYPE is one of the given values and that are not marked deleted are
		// returned.
		String where = "FK_CSMR = " + customerId + " and TYPE in ("
				+ joinIds(type) + ") and IS_DELETED = 0";
		List<Settings2> extraFields = findAddresses(where);
		return extraFields;
	}

	@Override
	public void updateCustomerCode(long customerId, String customerCode)
			throws UpdateException {
		String where = "_id = " + customerId;
		ContentValues contentValues = new ContentValues();
		contentValues.put("CODE", customerCode);
		try {
			database.update("TBL_DM_CUSTOMER", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "مشتری", new String[] { "_id" },
					new Object[] { customerId });
		}
	}

	@Override
	public List<Customer2> findCustomersNearLocationPaged(long cyvoTroId,
			String likeCustomerId, BrokerFilter filter,
			List<Attribute> customerTagFilters, int pageNumber,
			String pageSize, Location location) throws FinderException {

		String detailTags = "";
		if (customerTagFilters != null && !customerTagFilters.isEmpty()) {
			detailTags = buildTagFilter(customerTagFilters);
		}

		Cursor cursor = null;
		// The distance is the sum of the absolute latitude and longitude differences in degrees,
		// not a true geographic distance. For example, a device at 35.7, 51.4 and a customer at
		// 35.6, 51.5 give 0.1 + 0.1 = 0.2. With no location, both values format as null and ifnull
		// turns them into 0, though the rows are then not ordered by distance.
		String basicQuery = String.format(
				" select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER, TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER, TBL_DM_LOCATION.LATITUDE as LATITUDE, TBL_DM_LOCATION.LONGITUDE as LONGITUDE, (ABS(ifnull(%s,0) - LATITUDE) + ABS(ifnull(%s,0) - LONGITUDE)) as distance, TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS"
								+ " from TBL_DM_CUSTOMER"
								+ " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
								+ " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id)"
								+ " left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)",
						location != null ? location.getLatitude() : null,
						location != null ? location.getLongitude() : null);
		// The tag filter text is placed after the joins and before the where clause, so it must
		// consist only of join clauses or be empty.
		basicQuery += detailTags;
		// Requiring IS_DELETED = 0 on the left-joined table drops customers that have no info row
		// for this sale office. The join therefore behaves like an inner join.
		basicQuery += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId;

		// A null or empty search term leaves the query unfiltered by text.
		if (likeCustomerId != null && !likeCustomerId.isEmpty()) {
			// single quotes are doubled so the term stays inside the SQL literal
			String term = likeCustomerId.trim().replace("'", "''");
			basicQuery += " and (TBL_DM_CUSTOMER.NAME like '%"
					+ term + "%'"
					+ " or TBL_DM_CUSTOMER.CODE like '%" + term
					+ "%'" + " or SECOND_CODE like '%" + term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.PHONE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.MOBILE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.MOBILE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_ADDRESS.NAME like '%" + term
					+ "%'" + " or TBL_DM_ADDRESS.PHONE_NUMBER like '%"
					+ term + "%'"
					+ " or TBL_DM_ADDRESS.LOCATION like '%"
					+ term + "%')";

		}

		if (filter != null) {
			MainBrokerData broker = filter.getBroker();
			if (broker != null) {
				basicQuery += " and (";
				basicQuery += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS";

				// The pattern requires a comma on both sides of the id. Only ids stored wrapped in
				// commas inside BROKER_IDS match, so id 5 matches ",5," but not ",15,".
				basicQuery += " like '%," + broker.getId() + ",%'";

				basicQuery += ")";
			}
			String customerTypeCode = filter.getCode();
			// A null or empty code applies no customer type filter. A code is resolved through the
			// SENDING_CUSTOMER_TYPE lookup and compared against FK_LKP_STATUS.
			if (customerTypeCode != null && !customerTypeCode.equals("")) {
				NamedEntry customerType = lookupDao.findEntryByCodes(
						"SENDING_CUSTOMER_TYPE", customerTypeCode);
				// When the lookup finds no entry, the type filter is skipped rather than matching
				// nothing.
				if (customerType != null) {
					basicQuery += " and (";
					basicQuery += "TBL_DM_CUSTOMER.FK_LKP_STATUS = "
							+ customerType.getId();
					basicQuery += ")";
				}
			}
		}
		if (location != null) {
			// A customer with no linked location has a null distance, and "distance is null"
			// evaluates to 1 for it. Those rows therefore sort after every located customer, and
			// located customers follow in ascending distance.
			basicQuery += " order by distance is null, distance ASC ";
		}

		if (pageSize != null) {
			basicQuery += " LIMIT " + pageSize;
			if (pageNumber > 0)
				basicQuery += " OFFSET " + pageNumber;

		}

		try {
			cursor = database.rawQuery(basicQuery, null);
			List<Customer2> itemList = readCustomers(cursor, false, false);
			return itemList;
		} catch (FinderException e) {
			throw new FinderException(e, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void updateHeader(final Settings2 addressInfo)
			throws UpdateException {
		ContentValues contentValues = new ContentValues();

		String where = "_id = " + addressInfo.getId();

		try {
			// Empty strings are stored as NULL in these columns.
			contentValues.put("LOCATION", emptyToNull(addressInfo.getCode()));
			contentValues.put("PHONE_NUMBER", addressInfo.getSummary());
			contentValues.put("SRV_PK", addressInfo.getOwnerId());
			contentValues.put("TYPE", addressInfo.getPriority());
			contentValues
					.put("ZIP_CODE", emptyToNull(addressInfo.getDescription()));
			contentValues.put("GUID", addressInfo.getTitle());
			contentValues.put("NAME", emptyToNull(addressInfo.getReference()));

			// Link the regional division, inserting it first when it has no local id
			if (addressInfo.getOptions() != null) {
				Long id = null;
				if (addressInfo.getOptions().getId() != null) {
					contentValues.put("FK_REGIONAL_DIVISION", addressInfo
							.getOptions().getId());
				} else {
					ContentValues regionalDivisions = new ContentValues();
					regionalDivisions.put("SRV_PK", addressInfo.getOptions()
							.getSrvPk());
					regionalDivisions.put("NAME", addressInfo.getOptions()
							.getName());
					id = database.insert("TBL_DM_REGIONAL_DIVISION", null,
							regionalDivisions);
					contentValues.put("FK_REGIONAL_DIVISION", id);
				}
			}

			contentValues.put("FAX", emptyToNull(addressInfo.getCategory()));
			contentValues.put("EMAIL", emptyToNull(addressInfo.getNote()));
			contentValues.put("DETAIL", emptyToNull(addressInfo.getAuthor()));
			// When the address has no settings, location stays null and FK_LOCATION is cleared on
			// the address.
			Long location = null;
			if (addressInfo.getSettings() != null) {
				location = addressInfo.getSettings().getId();
				LocationRecord locationRecord = addressInfo.getSettings();
				// The location's change date is set to the current time before the location row is
				// updated.
				locationRecord.setChangeDate(new Date(DateTimeUtils
						.getCurrentTimeMillis()));
				locationRecord.setLatitude(addressInfo.getSettings()
						.getLatitude());
				locationRecord.setLongitude(addressInfo.getSettings()
						.getLongitude());
				locationRecord.setStatus(addressInfo.getSettings().getStatus());
				locationRecord.setProviderType(addressInfo.getSettings()
						.getProviderType());

				// The location row is updated before the address row that points to it.
				locationDao.update(locationRecord);
			}

			contentValues.put("FK_LOCATION", location);

			database.update("TBL_DM_ADDRESS", contentValues, where, null);

		} catch (DataBaseException e) {
			throw new UpdateException(e, "آدرس مشتری", addressInfo);
		}
	}

	public Settings2 getAddressById(Long id) throws FinderException {
		String where = "_id = " + id;
		List<Settings2> extraFieldss = findAddresses(where);
		// An empty result raises a FinderException that names _id and the requested id.
		if (extraFieldss.isEmpty())
			throw new FinderException(null, "آدرس مشتری",
					new String[] { "_id" }, new Object[] { id });
		else
			return extraFieldss.get(0);
	}

	@Override
	public long getCustomerTotal(long cyvoTroId, String parentKey) {
		// The count is limited to non-deleted sale office links whose status is the
		// SENDING_CUSTOMER_TYPE entry for parentKey.
		String sql = " select count(*) from TBL_DM_CUSTOMER"
				+ " join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
				+ " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId
				+ " and FK_LKP_STATUS = "
				+ lookupDao.findEntryByCodes("SENDING_CUSTOMER_TYPE", parentKey).getId();

		return database.count(sql);
	}
}
