/*
 * Maps a range record to a field id, a unit id and a string value. toData also checks the unit
 * against the sales service, so only units the service can find are written out.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.RangeRecord;

import app.sales.ServiceLocator;

import app.service.SalesService;

import com.sg.norsalor.business.exception.BusinessException;

public class FieldResult implements ModelConvertor<RangeRecord> {
	private Long fieldId;
	private Long unitId;
	private String value;

	public Long getFieldId() {
		return fieldId;
	}

	public Long getUnitId() {
		return unitId;
	}

	public String getValue() {
		return value;
	}

	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void fromData(RangeRecord dataObj) {
		this.fieldId = dataObj.getFieldId();
		this.value = dataObj.getValue();
		this.unitId = dataObj.getUnitId();
	}

	@Override
	public RangeRecord toData() {
		RangeRecord dataObj = new RangeRecord();
		dataObj.setFieldId(fieldId);
		dataObj.setValue(value);
		MeasurementRecord unit;
		SalesService ss = ServiceLocator.getSalesService();
		try {
			// When the unit is found, its id and the unit's own measurement id are both copied.
			// When it is not found, both stay null, so an unknown unit id is dropped.
			unit = ss.findMeasurementUnitOrNull(unitId);
			dataObj.setUnitId(unit != null ? unitId : null);
			dataObj.setMeasurementId(unit != null ? unit.getId() : null);
		} catch (BusinessException e) {
			// lookup failed: leave the unit unset
			dataObj.setUnitId(null);
			dataObj.setMeasurementId(null);
		}
		return dataObj;
	}
}
