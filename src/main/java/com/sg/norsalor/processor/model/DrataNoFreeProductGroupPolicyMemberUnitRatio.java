package com.sg.norsalor.processor.model;

import app.model2.Link;
import app.model2.MeasurementRecord;

/**
 * Ratio paired with a unit for one free-product member.
 */
public class DrataNoFreeProductGroupPolicyMemberUnitRatio implements ModelConvertor<Link> {

	private Double ratio;
	private Long unitId;

	/**
	 * @return the ratio
	 */
	public Double getRatio() {
		return ratio;
	}

	/**
	 * @return the unitId
	 */
	public Long getUnitId() {
		return unitId;
	}

	/**
	 * @param ratio the ratio to set
	 */
	public void setRatio(Double ratio) {
		this.ratio = ratio;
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
	public void fromData(Link data) {
		// Throws NullPointerException when the link has no unit.
		setUnitId(data.getUnitData().getSecondaryId());
		setRatio(data.getValue());
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public Link toData() {
		Link result = new Link();
		result.setValue(ratio);
		MeasurementRecord mr = new MeasurementRecord();
		mr.setSecondaryId(unitId);
		result.setUnitData(mr);
		return result;
	}
}
