package app.customer;

import app.model2.Settings2;
import app.model2.Attachment;
import app.model2.SelectableItem;
import app.model2.Customer2;
import app.model2.NamedKey;
import app.model2.Attribute;
import app.model2.NamedEntry;

import app.util.SessionManager;
import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import app.base.DaoBase;

import app.dao3.DataDao;
import app.location3.LocationDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {

	private DataDao lookupDao;

	private LocationDao locationDao;

	@Override
	public Customer2 findCustomerById(Long SrvPk, final boolean flush) {
		final Long salesOffId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
		String query = "";
		Cursor crs = null;
		Customer2 result;
		if(flush){
			query += " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,TBL_DM_CUSTOMER.FK_LKP_TYPE,TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE,TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_CUSTOMER_EXT.GUID,TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,TBL_DM_CUSTOMER_EXT.PARTY_TYPE,TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,TBL_DM_CUSTOMER_EXT.COMPANY_NAME,TBL_DM_CUSTOMER_EXT.FIRST_NAME,TBL_DM_CUSTOMER_EXT.LAST_NAME,TBL_DM_CUSTOMER_EXT.FATHER_NAME,TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,TBL_DM_CUSTOMER_EXT.ID_NUMBER,TBL_DM_CUSTOMER_EXT.BIRTHDATE,TBL_DM_CUSTOMER_EXT.LAST_UPDATE,TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		} else {
			query += " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		}
		query +=" where TBL_DM_CUSTOMER.SRV_PK = " + SrvPk + " and TBL_DM_USRSLOF_CSMR_INF.FK_USRSLOF = " + salesOffId + " and TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0";
		try {
			crs = this.database.rawQuery(query, null);
			List<Customer2> customers = this.readCustomers(crs, flush , false);
			if (customers.isEmpty()) {
				result = null;
			} else {
				result = customers.get(0);
			}
		} catch (FinderException finderException) {
			result = null;
		} finally {
			if (crs != null) {
				crs.close();
			}

		}

		return result;
	}

	@Override
	public boolean existsById(Long id) {
		if (id == null)
			return false;
		List<MainBrokerData> customerBrokers = getCustomerBrokers(id);

		Long userId = SessionManager.getInstance().getCurrentUser().getSrvPk();
		for (MainBrokerData broker : customerBrokers) {
			if (broker.getSrvPk().longValue() == userId.longValue())
				return true;
		}
		return false;
	}

	public void insertAttachment(final Long custId, final Attachment at) throws CreateException {
		ContentValues atVals = new ContentValues();

		atVals.put("FK_CUSTOMER", custId);
		NamedEntry lkpAttType = lookupDao.findLookupByCodes(at.getAttachmentType().getCode(),
				at.getAttachmentType().getSortKey());
		atVals.put("FK_LKP_TYPE", lkpAttType != null ? lkpAttType.getId() : null);
		NamedEntry lkpMimeType = lookupDao.findLookupByCodes(at.getMimeType().getCode(), at.getMimeType().getSortKey());
		atVals.put("FK_LKP_MIME_TYPE", lkpMimeType != null ? lkpMimeType.getId() : null);

		if (at.getSecondaryIdValue() != null) {
			atVals.put("SRV_PK", at.getSecondaryIdValue());
		}
		atVals.put("NAME", at.getName());
		atVals.put("IS_PRIMARY", at.isPrimary() ? 1 : 0);
		atVals.put("CONTENT", at.getData());

		if (at.getDeleted() != null) {
			atVals.put("IS_DELETED", at.getDeleted() ? 1 : 0);
		}

		if (at.getHasChange() != null) {
			atVals.put("HAS_CHANGE", at.getHasChange() ? 1 : 0);
		}

		try {
			this.database.insert("TBL_DM_CUSTOMER_ATTACHMENT", null, atVals);
		} catch (DataBaseException e) {
			throw new CreateException(e, "تصاویر مشتری", at);
		}

	}

	@Override
	public void updateItems(List<NamedKey> names) throws UpdateException {
		Iterator<NamedKey> iterator = names.iterator();

		while (iterator.hasNext()) {
			NamedKey nk = iterator.next();

			try {
				ContentValues values = new ContentValues();
				values.put("SRV_PK", nk.getId());
				String whereClause = "GUID = ? ";
				String[] whereArgs = new String[] { nk.getName() };
				this.database.update("TBL_DM_CUSTOMER_UNAVAILABILITY_INF", values, whereClause, whereArgs);
			} catch (DataBaseException e) {
				String[] keys = new String[] { "SRV_PK" };
				Object[] vals = new Object[] { nk.getId() };
				throw new UpdateException(e, "آدرس مشتری", keys, vals);
			}
		}

	}

	@Override
	public void updateCustomerLinks(List<Customer2> customers, Long salesOffId) throws UpdateException {
		List<Long> customerIds = new ArrayList<>();
		Iterator<Customer2> customerIterator = customers.iterator();

		while (customerIterator.hasNext()) {
			Customer2 customer = customerIterator.next();
			customerIds.add(customer.getId());
		}

		List<Customer2> existingCustomers;
		try {
			existingCustomers = this.findCustomers(customerIds, salesOffId.longValue(), false);
		} catch (FinderException e) {
			throw new UpdateException(e, "مشتری", (Object) null);
		}

		Iterator<Customer2> iterator = customers.iterator();

		while (iterator.hasNext()) {
			Customer2 cust = iterator.next();

			try {
				if (cust.isCanSellTo()) {
					this.restoreCustomerLinks(salesOffId, cust.getId());
				}

				Long id = cust.getId();
				Customer2 dbCust;
				if (cust.getPartyType() != null && cust.getCustomerType() != null) {
					dbCust = this.fetchCustomerById(id, true);
					ContentValues c;
					if (dbCust.getPartyType() != null && dbCust.getCustomerType() != null) {
						c = new ContentValues();
						c.put("PARTY_TYPE", this.lookupDao
								.findLookupByCodes(cust.getPartyType().getCode(), cust.getPartyType().getSortKey()).getId());
						c.put("CUSTOMER_TYPE", cust.getCustomerType().getSortKey());
						c.put("COMPANY_NAME", cust.getCompanyName());
						c.put("FIRST_NAME", cust.getFirstName());
						c.put("LAST_NAME", cust.getLastName());
						c.put("FATHER_NAME", cust.getFatherName());
						c.put("REGISTRATION_CODE", cust.getRegistrationCode());
						c.put("ID_NUMBER", cust.getIdNumber());
						c.put("BIRTHDATE", cust.getBirthdate() != null ? cust.getBirthdate().getTime() : null);
						c.put("CHANGE_DATE", cust.getImagesLastFetchDate() != null ? cust.getImagesLastFetchDate().getTime() : (new Date(DateTimeUtils.getCurrentTimeMillis())).getTime());
						c.put("LAST_UPDATE", cust.getLastUpdate() != null ? cust.getLastUpdate() : null);
						try {
							this.database.update("TBL_DM_CUSTOMER_EXT", c, "FK_CUSTOMER=" + id, null);
						} catch (DataBaseException e) {
							throw new UpdateException(e, "اطلاعات تکمیلی مشتری",
									new String[] { "FK_CUSTOMER" }, new Object[] { id });
						}
					} else {
						this.insertCustomerExt(cust);
					}
				}

				this.updateCustomer(id, cust);
				List<Attribute> customerTags = cust.getCustomerTags();
				if (customerTags != null) {
					this.saveCustomerGroups(id, customerTags);
				}

				if (cust.getAddresses() != null && !cust.getAddresses().isEmpty()) {
					List<Settings2> addresses = cust.getAddresses();
					if (cust.getId() == null) {
						Customer2 storedCustomer = this.loadCustomerById(cust.getSrvPk(), false);
						this.deleteAddresses(storedCustomer);
					} else {
						this.deleteAddresses(cust);
					}

					this.saveAddresses2(id, addresses);
				}

				if (cust.getUnavailabilities() != null && !cust.getUnavailabilities().isEmpty()) {
					this.replaceUnavailabilities(id, cust.getUnavailabilities());
				}

				if (cust.getExtraFields() != null && !cust.getExtraFields().isEmpty()) {
					this.replaceExtraFields(id, cust.getExtraFields());
				}

				if (cust.getAttachments() != null && cust.getAttachments().size() > 0) {
					if (cust.getSrvPk() != null) {
						this.removeAttachmentsByCustomer(cust.getSrvPk());
					} else if (cust.getId() != null) {
						this.deleteCustomerAttachments(id);
					}

					this.saveAttachments(cust.getSrvPk(), cust.getId(), cust.getAttachments());
				} else {
					this.removeAttachmentsByCustomer(cust.getSrvPk());
				}

				if (cust.isCanSellTo()) {
					ContentValues cv1;

					// A link row already exists when the customer is among the stored ones; its broker ids are merged in
					boolean isInsert = true;
					for (Customer2 existing : existingCustomers) {
						boolean sameCustomer = cust.getSrvPk() != null && existing.getSrvPk() != null
								? cust.getSrvPk().equals(existing.getSrvPk())
								: cust.getId().equals(existing.getId());

						if (sameCustomer) {
							isInsert = false;
							List<Long> existingBrokerIds = existing.getBrokerIds();
							List<Long> brokerIds = cust.getBrokerIds();

							for (Long brokerId : existingBrokerIds) {
								if (!brokerIds.contains(brokerId)) {
									brokerIds.add(brokerId);
								}
							}

							cust.setBrokerIds(brokerIds);
							break;
						}
					}

					if (isInsert) {
						cv1 = new ContentValues();
						cv1.put("FK_CSMR", cust.getId());
						cv1.put("FK_USRSLOF", salesOffId);
						String brokerIdsText = AppUtils.joinLongIds(cust.getBrokerIds());
						if (brokerIdsText.isEmpty()) {
							cv1.putNull("BROKER_IDS");
						} else {
							cv1.put("BROKER_IDS", "," + brokerIdsText + ",");
						}

						try {
							this.database.insertRow("TBL_DM_USRSLOF_CSMR_INF", null, cv1);
						} catch (DataBaseException e) {
							throw new CreateException(e, "مشتریان کارمند مرکز فروش", (Object) null);
						}
					} else {
						cv1 = new ContentValues();
						String whereClause = "FK_CSMR = " + cust.getId() + " and FK_USRSLOF = " + salesOffId;
						String brokerIdsText = AppUtils.joinLongIds(cust.getBrokerIds());
						if (brokerIdsText.isEmpty()) {
							cv1.putNull("BROKER_IDS");
						} else {
							cv1.put("BROKER_IDS", "," + brokerIdsText + ",");
						}

						try {
							this.database.update("TBL_DM_USRSLOF_CSMR_INF", cv1, whereClause, null);
						} catch (DataBaseException e) {
							throw new CreateException(e, "مشتریان کارمند مرکز فروش", (Object) null);
						}
					}
				}

				if (cust.getBankAccounts() != null && !cust.getBankAccounts().isEmpty()) {
					this.deleteBankAccounts(id);
					List<SelectableItem> allAccounts = this.findBankAccounts(id);
					List<SelectableItem> updateAccounts = new ArrayList<>();
					List<SelectableItem> createAccounts = new ArrayList<>();

					for (SelectableItem ba : cust.getBankAccounts()) {
						boolean isNew = true;

						for (SelectableItem account : allAccounts) {
							if (ba.getAmount().equals(account.getAmount())) {
								isNew = false;
								updateAccounts.add(ba);
								break;
							}
						}

						if (isNew) {
							createAccounts.add(ba);
						}
					}

					this.updateBankAccounts(updateAccounts);
					this.saveBankAccounts(id, createAccounts);
				}
			} catch (UpdateException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (CreateException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (FinderException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (RemoveException e) {
				throw new UpdateException(e, "مشتری", cust);
			}
		}

	}

	@Override
	public List<Customer2> findCustomersByColumns(String[] persianColumns) throws FinderException {
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  join TBL_GN_LOOKUP customerType on ( TBL_DM_CUSTOMER.FK_LKP_TYPE = customerType._id)  join  TBL_GN_LOOKUP customerStateType on ( TBL_DM_CUSTOMER.FK_LKP_STATUS = customerStateType._id)  where customerType.TYPE = 'CUSTOMER_TYPE' and customerType.CODE = '2' and TBL_DM_CUSTOMER.SRV_PK not null and customerStateType.CODE = 1";
		String opClauses = buildSearchClause(persianColumns);
		sql += opClauses;
		Cursor cursor = null;

		List<Customer2> results;
		try {
			cursor = this.database.rawQuery(sql, null);
			results = this.readCustomers(cursor);
			if (!results.isEmpty()) {
				return results;
			}

			throw new FinderException((Throwable) null, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

}
