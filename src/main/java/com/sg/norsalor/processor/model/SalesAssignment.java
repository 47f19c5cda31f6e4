package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.Account2;
import app.model2.DistributionShiftData;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.UserLocationPeriod;

import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter between this view model and the data-layer app.model2.SalesAssignment; fromData and toData
 * map each field onto a differently named data property, so both directions must be changed
 * together.
 */
public class SalesAssignment extends ProductDrataNo {

	private SalesAccount account;
	private Long distributionAssignmentId;
	private String distributionShiftId;
	private List<SalesAssignmentItem> items = new ArrayList<SalesAssignmentItem>();
	private Long plantId; 
	private List<SalesAssignmentPolicyResult> policyResults;
	private String salesEmployeeName;
	private Long storeId;
	private Long tourItemId;

	/**
	 * @return the account
	 */
	public SalesAccount getAccount() {
		return account;
	}

	/**
	 * @return the distributionAssignmentId
	 */
	public Long getDistributionAssignmentId() {
		return distributionAssignmentId;
	}

	/**
	 * @return the distributionShiftId
	 */
	public String getDistributionShiftId() {
		return distributionShiftId;
	}

	/**
	 * @return the items
	 */
	public List<SalesAssignmentItem> getItems() {
		return items;
	}

	/**
	 * @return the plantId
	 */
	public Long getPlantId() {
		return plantId;
	}

	/**
	 * @return the policyResults
	 */
	public List<SalesAssignmentPolicyResult> getPolicyResults() {
		return policyResults;
	}

	/**
	 * @return the salesEmployeeName
	 */
	public String getSalesEmployeeName() {
		return salesEmployeeName;
	}

	/**
	 * @return the storeId
	 */
	public Long getStoreId() {
		return storeId;
	}

	/**
	 * @return the tourItemId
	 */
	public Long getTourItemId() {
		return tourItemId;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ProductDrataNo#newDrataNoDataObj()
	 */
	@Override
	public SalesDocument newDrataNoDataObj() {
		// toData casts the object built by super.toData() to app.model2.SalesAssignment, so this
		// factory must keep returning that type.
		return new app.model2.SalesAssignment();
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ProductDrataNo#newDrataNoItemObj()
	 */
	@Override
	public ProductDrataNoItem newDrataNoItemObj() {
		return new SalesAssignmentItem();
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ProductDrataNo#newDrataNoPolicyResultObj()
	 */
	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new SalesAssignmentPolicyResult();
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(SalesAccount account) {
		this.account = account;
	}

	/**
	 * @param distributionAssignmentId the distributionAssignmentId to set
	 */
	public void setDistributionAssignmentId(Long distributionAssignmentId) {
		this.distributionAssignmentId = distributionAssignmentId;
	}

	/**
	 * @param distributionShiftId the distributionShiftId to set
	 */
	public void setDistributionShiftId(String distributionShiftId) {
		this.distributionShiftId = distributionShiftId;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<SalesAssignmentItem> items) {
		this.items = items;
	}

	/**
	 * @param plantId the plantId to set
	 */
	public void setPlantId(Long plantId) {
		this.plantId = plantId;
	}

	/**
	 * @param policyResults the policyResults to set
	 */
	public void setPolicyResults(List<SalesAssignmentPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	/**
	 * @param salesEmployeeName the salesEmployeeName to set
	 */
	public void setSalesEmployeeName(String salesEmployeeName) {
		this.salesEmployeeName = salesEmployeeName;
	}

	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	/**
	 * @param tourItemId the tourItemId to set
	 */
	public void setTourItemId(Long tourItemId) {
		this.tourItemId = tourItemId;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(SalesDocument data) {
		super.fromData(data);

		// Throws ClassCastException if the passed document is not a app.model2.SalesAssignment.
		app.model2.SalesAssignment dataObj = (app.model2.SalesAssignment) data;
		setNumber(dataObj.getNumber());
		setSalesEmployeeName(dataObj.getLabel());
		if (dataObj.getTourItem() != null) {
			// The tour item id is carried in the sales office's secondary id; toData writes it
			// back through ServiceOrder.setSecondId.
			setTourItemId(dataObj.getTourItem().getSecondaryId());
		}

		if (dataObj.getRegion() != null) {
			// Each optional reference below is copied only when present, so a missing reference
			// leaves the field at its previous value.
			setDistributionAssignmentId(dataObj.getRegion().getSecondIdValue());
		}

		if (dataObj.getChannel() != null) {
			setAccount(new SalesAccount());
			getAccount().fromData(dataObj.getChannel());
		}

		if (dataObj.getContact() != null) {
			setPlantId(dataObj.getContact().getParentId());
		}

		if (dataObj.getSecondContact() != null) {
			setStoreId(dataObj.getSecondContact().getServerPk());
		}
		
		// Items are rebuilt from scratch, so repeated fromData calls never accumulate duplicates;
		// a null item list from the data throws NullPointerException.
		setItems(new ArrayList<SalesAssignmentItem>());
		for (app.model2.DrataNoItem item : data.getDrataNoItems()) {
			ProductDrataNoItem itemObj = newDrataNoItemObj();
			itemObj.fromData(item);
			getItems().add((SalesAssignmentItem) itemObj);
		}

		// Left as an empty list rather than null when the data has no attachments.
		setPolicyResults(new ArrayList<SalesAssignmentPolicyResult>());
		List<AbstractDocument> policyResults = data.getAttachments();
		if (policyResults != null) {
			for (AbstractDocument policyResult : policyResults) {
				DrataNoPolicyResult policyResultObj = newDrataNoPolicyResultObj();
				policyResultObj.fromData(policyResult);
				getPolicyResults().add(
					(SalesAssignmentPolicyResult) policyResultObj);
			}
		}

		if (dataObj.getStatus4() != null) {
			// The numeric status id is stored as text; toData parses it back with Long.parseLong.
			setDistributionShiftId(dataObj.getStatus4().getId().toString());
		}
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public SalesDocument toData() {
		SalesDocument doc = super.toData();
		app.model2.SalesAssignment dataObj = (app.model2.SalesAssignment) doc;

		// Long.valueOf throws NumberFormatException when the id is null or not numeric, so a fresh
		// assignment needs a numeric id before conversion.
		dataObj.setId(Long.valueOf(getId()));
		dataObj.setClientId(getClientId());
		dataObj.setNumber(getNumber());
		dataObj.setLabel(getSalesEmployeeName());

		// Unlike plant and store, the tour and distribution references are always sent, even when
		// their ids are null.
		ServiceOrder tourDoc = new ServiceOrder();
		tourDoc.setSecondId(getTourItemId());
		dataObj.setTourItem(tourDoc);

		OrderDocument distributionDoc = new OrderDocument();
		distributionDoc.setSecondId(getDistributionAssignmentId());
		dataObj.setRegion(distributionDoc);

		// The channel is skipped when no account is set, for example after fromData on data
		// without a channel.
		if (getAccount() != null) {
			dataObj.setChannel(getAccount().toData());
		}

		Account2 salesOffice = new Account2();
		salesOffice.setSecondaryId(getSalesOfficeId());
		UserLocationPeriod salesOffice2 = new UserLocationPeriod();
		salesOffice2.setLocation(salesOffice);
		// The user location pairs the sales office with the current session user, so conversion
		// depends on an active session.
		salesOffice2.setUser(SessionManager.getInstance()
			.getCurrentUser());
		dataObj.setUserLocationPeriod(salesOffice2);

		dataObj.setDate(getDate());

		// Clears any address the superclass conversion set when this document has no address id.
		if (getAddressId() == null) {
			dataObj.setAddress(null);
		}
		
		NamedEntry sat = new NamedEntry();
		// Every assignment is sent with the same fixed type code and sort key.
		sat.setCode("SALES_ASSIGNMENT_STATUS_TYPE");
		sat.setSortKey("1");
		dataObj.setStatus(sat);

		// Null ids send no reference at all instead of an empty placeholder object.
		if (getPlantId() == null) {
			dataObj.setContact(null);
		} else {
			Document4 plant = new Document4();
			plant.setParentId(getPlantId());
			dataObj.setContact(plant);
		}

		if (getStoreId() == null) {
			dataObj.setSecondContact(null);
		} else {
			FormSection store = new FormSection();
			store.setServerPk(getStoreId());
			dataObj.setSecondContact(store);
		}

		List<app.model2.DrataNoItem> items = new ArrayList<app.model2.DrataNoItem>();
		for (ProductDrataNoItem item : getItems()) {
			items.add(item.toData());
		}
		doc.setDrataNoItems(items);

		List<AbstractDocument> policyResults = new ArrayList<AbstractDocument>();
		if (getPolicyResults() != null) {
			for (DrataNoPolicyResult policyResultObj : getPolicyResults()) {
				policyResults.add(policyResultObj.toData());
			}
		}
		doc.setAttachments(policyResults);

		// A blank or missing shift id is skipped; any other non-numeric value throws
		// NumberFormatException.
		if (getDistributionShiftId() != null && getDistributionShiftId().trim().length() > 0) {
			DistributionShiftData distributionShiftIdObj = new DistributionShiftData();
			distributionShiftIdObj.setId(Long.parseLong(getDistributionShiftId()));
			dataObj.setStatus(distributionShiftIdObj);
		}

		return doc;
	}
}
