package com.sg.norsalor.processor.model;

import app.model2.DocumentSummary;
import app.model2.MeasurementRecord;
import app.model2.SelectableItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-product group offered by a policy. Conversion runs only toward the data layer, because
 * fromData reads nothing.
 */
public class DrataNoFreeProductGroupPolicyInfo implements ModelConvertor<DocumentSummary> {

	private String groupTitle;
	private List<DrataNoFreeProductListPolicyMember> members;
	private Double quantity; 
	private Long referenceItemId;
	private Long unitId;

	/**
	 * @return the groupTitle
	 */
	public String getGroupTitle() {
		return groupTitle;
	}

	/**
	 * @return the members
	 */
	public List<DrataNoFreeProductListPolicyMember> getMembers() {
		return members;
	}

	/**
	 * @return the quantity
	 */
	public Double getQuantity() {
		return quantity;
	}

	/**
	 * @return the referenceItemId
	 */
	public Long getReferenceItemId() {
		return referenceItemId;
	}

	/**
	 * @return the unitId
	 */
	public Long getUnitId() {
		return unitId;
	}

	/**
	 * @param groupTitle the groupTitle to set
	 */
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	/**
	 * @param members the members to set
	 */
	public void setMembers(List<DrataNoFreeProductListPolicyMember> members) {
		this.members = members;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param referenceItemId the referenceItemId to set
	 */
	public void setReferenceItemId(Long referenceItemId) {
		this.referenceItemId = referenceItemId;
	}

	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(DocumentSummary data) {
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public DocumentSummary toData() {
		// Throws NullPointerException when members is null. Quantity is sent as the score and the
		// reference item id as the sort order.
		DocumentSummary res = new DocumentSummary();
		res.setTitle(groupTitle);
		
		List<SelectableItem2> entries = new ArrayList<SelectableItem2>();
		for (DrataNoFreeProductListPolicyMember member : members) {
			entries.add(member.toData());
		}
		res.setEntries(entries);
		
		res.setScore(quantity);
		MeasurementRecord mr = new MeasurementRecord();
		mr.setSecondaryId(unitId);
		res.setDetails(mr);
		res.setSortOrder(referenceItemId);
		return res;
	}
}
