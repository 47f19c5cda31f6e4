package app.customer;

import app.model2.Address;
import app.model2.Attachment;
import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.annotation.Nullable;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import app.customer.dao.CustomerProductAssociateDao;

import app.base.DaoBase;
import app.entity.CustomerProductAssociateEntity;
import app.invoice.filter.BrokerFilter;
import app.location3.LocationDao;
import app.dao3.DataDao;

import java.util.ArrayList;
import java.util.List;

public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {
	
	
	private final CustomerProductAssociateDao delegate;

	@Override
	public List<Attribute> findItemsByFilter(long userId, String[] array, BrokerFilter brokerFilter,
			List<Attribute> attributes) {
		List<Attribute> attributesFiltered = new ArrayList<Attribute>();
		String sql = " select distinct TBL_DM_TAG._id from TBL_DM_TAG join TBL_DM_CUSTOMER_TAG_INF on (TBL_DM_TAG._id = TBL_DM_CUSTOMER_TAG_INF.FK_TAG)  join TBL_DM_CUSTOMER on (TBL_DM_CUSTOMER_TAG_INF.FK_CUSTOMER = TBL_DM_CUSTOMER._id)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id) left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)"
				+ ((attributes != null && !attributes.isEmpty()) ? buildTagFilter(attributes) : "");
		// Although TBL_DM_USRSLOF_CSMR_INF is left joined, this condition drops customers with no
		// link row for the user, so only linked, undeleted customers and undeleted tags are
		// returned.
		sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and TBL_DM_TAG.IS_DELETED = 0 and FK_USRSLOF = "
				+ userId;
		// Each remaining keyword must match at least one of the eight name, code, phone or address
		// columns, and all keywords must match, e.g. "ali 0912" needs both parts to be found.
		String[] keywords = trimNonEmpty(array);
		if (keywords != null) {
			int keywordsCount = keywords.length;
			if (keywordsCount > 0) {
				sql += " and (";
				for (int i = 0; i < keywordsCount; i++) {
					// single quotes are doubled so the keyword stays inside the SQL literal
					String keyword = keywords[i].trim().replace("'", "''");
					sql += "(TBL_DM_CUSTOMER.NAME" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.CODE" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.SECOND_CODE" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.PHONE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.MOBILE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_ADDRESS.NAME" + " like " + "'%" + keyword + "%'"+ " or " + "TBL_DM_ADDRESS.PHONE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "+ "TBL_DM_ADDRESS.LOCATION" + " like " + "'%" + keyword + "%')";
					// The " and " goes only between keywords, so a single keyword adds no trailing
					// operator.
					if (i < keywordsCount - 1) {
						sql += " and ";
					}
				}
				sql += ")";
			}
		}
		if (brokerFilter != null) {
			MainBrokerData mainBrokerData = brokerFilter.getBroker();
			if (mainBrokerData != null) {
				sql += " and (";
				sql += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS";
				// The surrounding commas match only a whole id in the comma-wrapped BROKER_IDS: id
				// 1 matches ",1,5," but not ",11,"; rows with NULL BROKER_IDS never match.
				sql += " like '%,"+mainBrokerData.getId()+",%'";
				sql += ")";
			}
			String stateCode = brokerFilter.getCode();
			// An empty state code adds no condition, and a code with no SENDING_CUSTOMER_TYPE
			// lookup entry is also ignored rather than matching nothing.
			if (stateCode != null && !stateCode.equals("")) {
				NamedEntry state = lookupDao.findByCodes("SENDING_CUSTOMER_TYPE", stateCode);
				if (state != null) {
					sql += " and (";
					sql += "TBL_DM_CUSTOMER.FK_LKP_STATUS = ";
					sql += state.getId();
					sql += ")";
				}
			}
		}
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				attributesFiltered.add(readReceiptRow(cursor));
			}
		} catch (FinderException e) {
			// ignored: the rows read so far are returned
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return attributesFiltered;
	}

	
	private DataDao lookupDao;
	private LocationDao locationDao;

	public void createUserSlofLinks(List<Customer2> customers, final Long userSlofId) throws CreateException {
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for (Customer2 customer : customers) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("FK_CSMR", customer.getId());
			contentValues.put("FK_USRSLOF", userSlofId);

			String brokerIds = AppUtils.joinLongIds(customer.getBrokerIds());

			// Broker ids are stored wrapped in commas, e.g. [3, 12] becomes ",3,12,", so a search
			// for ",3," matches a whole id and never the 3 inside 13; an empty list is stored as
			// NULL instead of ",,".
			if(!brokerIds.isEmpty())contentValues.put("BROKER_IDS", "," + brokerIds + ",");
			else contentValues.putNull("BROKER_IDS");

			contentValuesList.add(contentValues);
		}

		try {
			// All links are written in one batch call; a database failure is rethrown as a
			// CreateException.
			database.insertAll("TBL_DM_USRSLOF_CSMR_INF", contentValuesList);
		} catch (DataBaseException e) {
			throw new CreateException(e, "مشتریان کارمند مرکز فروش", null);
		}
	}

	@Override
	public Customer3 findAccountByCustomer(Long srvPk) throws FinderException {
		// Returns null when the address or its settings are missing rather than throwing.
		Address address = getAddressById(srvPk);
		if (address != null) {
			LocationRecord locationRecord = address.getSettings();
			if (locationRecord != null) {
				return locationRecord.getSource();
			}
		}
		return null;
	}

	@Nullable
	@Override
	public Long findOptionalCustomerId(Long srvPk) {
		String sql = "select _id from TBL_DM_CUSTOMER where SRV_PK = " + srvPk;
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			// Only the first matching row is used; when no customer has this SRV_PK the result is
			// null.
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				return cursor.getLong(idColumnIndex);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public Customer2 loadCustomerById(Long srvPk, boolean withExtra) throws FinderException {
		String sql = withExtra ? " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,TBL_DM_CUSTOMER.FK_LKP_TYPE,TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE,TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_CUSTOMER_EXT.GUID,TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,TBL_DM_CUSTOMER_EXT.PARTY_TYPE,TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,TBL_DM_CUSTOMER_EXT.COMPANY_NAME,TBL_DM_CUSTOMER_EXT.FIRST_NAME,TBL_DM_CUSTOMER_EXT.LAST_NAME,TBL_DM_CUSTOMER_EXT.FATHER_NAME,TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,TBL_DM_CUSTOMER_EXT.ID_NUMBER,TBL_DM_CUSTOMER_EXT.BIRTHDATE,TBL_DM_CUSTOMER_EXT.LAST_UPDATE,TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) " : " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		sql += " where TBL_DM_CUSTOMER.SRV_PK = " + srvPk;
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			// The join to TBL_DM_USRSLOF_CSMR_INF can give one row per link, and only the first
			// customer read is returned.
			List<Customer2> customers = readCustomers(cursor, withExtra, false);
			// No matching row is reported as a FinderException keyed by SRV_PK, never as a null
			// result.
			if (customers.isEmpty()) {
				throw new FinderException(null, "مشتری", new String[] { "SRV_PK" }, new Object[] { srvPk });
			}
			return customers.get(0);
		} catch (FinderException e) {
			// Any read failure is rethrown with the same SRV_PK message, without the original
			// exception as cause.
			throw new FinderException(null, "مشتری", new String[] { "SRV_PK" }, new Object[] { srvPk });
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void updateAttachment(Attachment attachment) throws UpdateException {
		// The row is chosen by the local _id; only fields that are non-null on the attachment are
		// written, so null fields keep their stored values.
		String where = "_id = " + attachment.getId();
		ContentValues contentValues = new ContentValues();
		if (attachment.getType() != null) {
			contentValues.put("FK_LKP_TYPE", attachment.getType().getId());
		}
		if (attachment.getMimeType() != null) {
			contentValues.put("FK_LKP_MIME_TYPE", attachment.getMimeType().getId());
		}
		if (attachment.getSrvPk() != null) {
			contentValues.put("SRV_PK", attachment.getSrvPk());
		}
		if (attachment.getName() != null) {
			contentValues.put("NAME", attachment.getName());
		}
		if (attachment.getIsPrimary() != null) {
			// Booleans are stored as 1 or 0.
			contentValues.put("IS_PRIMARY", attachment.getIsPrimary() ? 1 : 0);
		}
		if (attachment.getContent() != null) {
			contentValues.put("CONTENT", attachment.getContent());
		}
		if (attachment.getIsDeleted() != null) {
			contentValues.put("IS_DELETED", attachment.getIsDeleted() ? 1 : 0);
		}
		if (attachment.getHasChange() != null) {
			contentValues.put("HAS_CHANGE", attachment.getHasChange() ? 1 : 0);
		}

		try {
			database.update("TBL_DM_CUSTOMER_ATTACHMENT", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "تصاویر مشتری", attachment);
		}
	}

	@Override
	public void updateSurveyResults(List<CustomerProductAssociateEntity> survayResults) {
		// Survey results are passed straight to the product associate DAO.
		delegate.insertAll(survayResults);
	}

	@Override
	public List<Customer2> findCustomersByCoordinates(long userSlofId, double[] minMaxLatLng) throws FinderException {
		Cursor cursor = null;
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER, TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER, TBL_DM_LOCATION.LATITUDE as LATITUDE, TBL_DM_LOCATION.LONGITUDE as LONGITUDE, (ABS(ifnull(%s,0) - LATITUDE) + ABS(ifnull(%s,0) - LONGITUDE)) as distance, TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id) left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)";
		// Formatting with nulls writes the text "null" into both slots, so ifnull falls back to 0
		// and distance is ABS(LATITUDE) + ABS(LONGITUDE), measured from 0,0 rather than from any
		// caller point.
		sql = String.format(sql, null, null);

		sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userSlofId;
		// minMaxLatLng must hold at least four values in the order min latitude, max latitude, min
		// longitude, max longitude; BETWEEN includes both ends.
		sql += " and (" + "LATITUDE" + " not null " + " and " + "LATITUDE" + " BETWEEN " + minMaxLatLng[0] + " and "
				+ minMaxLatLng[1] + " and " + "LONGITUDE" + " not null " + " and " + "LONGITUDE" + " BETWEEN "
				+ minMaxLatLng[2] + " and " + minMaxLatLng[3] + " )";
		try {
			cursor = this.database.rawQuery(sql, null);
			return readCustomers(cursor, false, false);
		} catch (FinderException e) {
			throw new FinderException(e, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void removeAttachmentsByCustomer(Long customerSrvPk) throws RemoveException {
		try {
			Long customerId = findOptionalCustomerId(customerSrvPk);
			// With no matching customer the id is null and the condition becomes "FK_CUSTOMER =
			// null", which is never true in SQL, so nothing is deleted.
			String where = "FK_CUSTOMER = " + customerId;
			this.database.delete("TBL_DM_CUSTOMER_ATTACHMENT", where, null);
		} catch (FinderException e) {
			throw new RemoveException(e, "مشتری", new String[] { "CUSTOMER_SRV_PK" },
					new Object[] { customerSrvPk });
		} catch (DataBaseException e) {
			throw new RemoveException(e, "مشتری", new String[] { "CUSTOMER_SRV_PK" },
					new Object[] { customerSrvPk });
		}
	}

	public void createAttachment(Attachment attachment) throws UpdateException {
		// This writes to the existing row with the same SRV_PK and inserts nothing; with no such
		// row the call changes nothing.
		String where = "SRV_PK = " + attachment.getSrvPk();

		ContentValues contentValues = new ContentValues();
		if (attachment.getType() != null) {
			// Type and mime type are resolved by their codes to local lookup ids; an unknown code
			// stores NULL in the column.
			NamedEntry lkp1 = this.lookupDao.findByCodes(attachment.getType().getTypeCode(),
					attachment.getType().getCode());
			contentValues.put("FK_LKP_TYPE", (lkp1 != null) ? lkp1.getId() : null);
		}
		if (attachment.getMimeType() != null) {
			NamedEntry lkp2 = this.lookupDao.findByCodes(attachment.getMimeType().getTypeCode(),
					attachment.getMimeType().getCode());
			contentValues.put("FK_LKP_MIME_TYPE", (lkp2 != null) ? lkp2.getId() : null);
		}
		if (attachment.getSrvPk() != null) {
			contentValues.put("SRV_PK", attachment.getSrvPk());
		}
		if (attachment.getName() != null) {
			contentValues.put("NAME", attachment.getName());
		}
		if (attachment.getIsPrimary() != null) {
			contentValues.put("IS_PRIMARY", attachment.getIsPrimary() ? 1 : 0);
		}
		if (attachment.getContent() != null) {
			contentValues.put("CONTENT", attachment.getContent());
		}
		if (attachment.getIsDeleted() != null) {
			contentValues.put("IS_DELETED", attachment.getIsDeleted() ? 1 : 0);
		}
		if (attachment.getHasChange() != null) {
			contentValues.put("HAS_CHANGE", attachment.getHasChange() ? 1 : 0);
		}

		try {
			database.update("TBL_DM_CUSTOMER_ATTACHMENT", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "تصاویر مشتری", attachment);
		}
	}

	@Override
	public long getCustomerCount(long userSlofId) {
		// This counts joined rows, so a customer linked more than once to the same user is counted
		// more than once.
		String sql = " select count(*) from TBL_DM_CUSTOMER join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = "
				+ userSlofId;
		return this.database.longForQuery(sql);
	}

}
