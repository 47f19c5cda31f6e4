/*
 * Converts survey instance entities to and from an entity id plus a list of FieldResult models,
 * one per range record. The mapping of each record is handed to FieldResult.
 */
package com.sg.norsalor.processor.model;

import app.model2.RangeRecord;
import app.model2.SurveyInstanceEntities;

import java.util.ArrayList;
import java.util.List;

public class EntityResult implements ModelConvertor<SurveyInstanceEntities>{


	private Long entityId;
	/**
	 * Starts empty so fromData can append to it directly.
	 */
	private List<FieldResult> fieldResults = new ArrayList<FieldResult>();
	
	public Long getEntityId() {
		return entityId;
	}

	public List<FieldResult> getFieldResults() {
		return fieldResults;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public void setFieldResults(List<FieldResult> fieldResults) {
		this.fieldResults = fieldResults;
	}

	@Override
	public void fromData(SurveyInstanceEntities dataObj) {
		this.entityId = dataObj.getFirstId();
		// Records are appended without clearing the list, so calling fromData twice on one object
		// keeps both sets.
		for (RangeRecord fieldData : dataObj.getRanges()) {
			FieldResult fieldResult = new FieldResult();
			fieldResult.fromData(fieldData);
			fieldResults.add(fieldResult);
		}
	}

	@Override
	public SurveyInstanceEntities toData() {
		SurveyInstanceEntities dataObj = new SurveyInstanceEntities();
		List<RangeRecord> fieldDataObjs = new ArrayList<RangeRecord>();
		// A null or empty list produces an empty ranges list, never null.
		if(getFieldResults() != null && getFieldResults().size() >0){
			for (FieldResult fieldModel : getFieldResults()) {
				fieldDataObjs.add(fieldModel.toData());
			}
		}
		dataObj.setId(entityId);
		dataObj.setRanges(fieldDataObjs);
		return dataObj;
	}
}
