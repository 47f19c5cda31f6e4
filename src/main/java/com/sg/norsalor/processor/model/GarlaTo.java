/*
 * fromData copies the scalar fields of a GarlaTo2 and appends converted children to four lists
 * that start empty. toData builds new lists from them and sets every scalar field. The id moves
 * asymmetrically: fromData reads it with getId, while toData writes it with setSrvPk. toData also
 * stamps this survey's type onto every entity it emits.
 */
package com.sg.norsalor.processor.model;

import app.model2.GarlaTo2;
import app.model2.FormField;
import app.model2.LookupOption;
import app.model2.ScheduledActivity;
import app.model2.UnitSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a customer survey to and from GarlaTo2, with each child list going through its
 * own CS* wrapper's fromData and toData.
 */
public class GarlaTo implements ModelConvertor<GarlaTo2> {

	private Long id;

	private String name;

	private Integer type;

	private Integer subType;

	private String entityTitle;

	/**
	 * These lists must start non-null because fromData adds to them directly instead of creating
	 * new ones. A setter given null would make fromData throw.
	 */
	private java.util.List<CSEntity> entities = new ArrayList<>();

	private java.util.List<CSEntityGroupNode> entityGroupNodes = new ArrayList<>();

	/**
	 * entityID is an Integer, unlike the Long id, and passes through unchanged in both directions.
	 */
	private Integer entityID;

	private java.util.List<CSFieldSpec> fieldSpecs = new ArrayList<>();

	private List<CSRequiredInActivity> requiredInActivities = new ArrayList<>();

	public java.util.List<CSEntity> getEntities() {
		return entities;
	}

	public java.util.List<CSEntityGroupNode> getEntityGroupNodes() {
		return entityGroupNodes;
	}

	public Integer getEntityID() {
		return entityID;
	}

	public String getEntityTitle() {
		return entityTitle;
	}

	public java.util.List<CSFieldSpec> getFieldSpecs() {
		return fieldSpecs;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public java.util.List<CSRequiredInActivity> getRequiredInActivities() {
		return requiredInActivities;
	}

	public Integer getSubType() {
		return subType;
	}

	public Integer getType() {
		return type;
	}

	public void setEntities(java.util.List<CSEntity> entities) {
		this.entities = entities;
	}

	public void setEntityGroupNodes(java.util.List<CSEntityGroupNode> entityGroupNodes) {
		this.entityGroupNodes = entityGroupNodes;
	}

	public void setEntityID(Integer entityID) {
		this.entityID = entityID;
	}

	public void setEntityTitle(String entityTitle) {
		this.entityTitle = entityTitle;
	}

	public void setFieldSpecs(java.util.List<CSFieldSpec> fieldSpecs) {
		this.fieldSpecs = fieldSpecs;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequiredInActivities(java.util.List<CSRequiredInActivity> requiredInActivities) {
		this.requiredInActivities = requiredInActivities;
	}

	public void setSubType(Integer subType) {
		this.subType = subType;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public void fromData(GarlaTo2 data) {

		this.id = data.getId();
		this.name = data.getName();
		this.type = data.getType();
		this.subType = data.getSubType();
		this.entityTitle = data.getEntityTitle();
		this.entityID = data.getEntityId();

		// The source lists are read without null checks and must be present. Items are appended,
		// not replaced, so calling fromData twice on one instance doubles each list; for example,
		// two entities become four.
		for (UnitSelection unitSelection : data.getEntities()) {
			CSEntity csEntity = new CSEntity();
			csEntity.fromData(unitSelection);
			entities.add(csEntity);
		}
		for (LookupOption lookupOption : data.getEntityGroupNodes()) {
			CSEntityGroupNode csEntityGroupNode = new CSEntityGroupNode();
			csEntityGroupNode.fromData(lookupOption);
			entityGroupNodes.add(csEntityGroupNode);
		}
		for (FormField formField : data.getFieldSpecs()) {
			CSFieldSpec csfieldSpec = new CSFieldSpec();
			csfieldSpec.fromData(formField);
			fieldSpecs.add(csfieldSpec);
		}

		for (ScheduledActivity scheduledActivity : data.getRequiredInActivities()) {
			CSRequiredInActivity csRequiredInActivity = new CSRequiredInActivity();
			csRequiredInActivity.fromData(scheduledActivity);
			requiredInActivities.add(csRequiredInActivity);
		}
	}

	@Override
	public GarlaTo2 toData() {
		GarlaTo2 res = new GarlaTo2();

		java.util.List<UnitSelection> unitSelections = new ArrayList<>();
		// A null or empty list gives an empty UnitSelection list, never null. The three lists
		// below follow the same rule.
		if (getEntities() != null && getEntities().size() > 0) {
			for (CSEntity csEntity : getEntities()) {
				UnitSelection unitSelection = csEntity.toData();
				// The survey's type overwrites whatever type CSEntity.toData set, so every entity
				// carries the parent survey's type.
				unitSelection.setType(this.type);
				unitSelections.add(unitSelection);
			}
		}

		java.util.List<LookupOption> feLookupOptions = new ArrayList<>();
		if (getEntityGroupNodes() != null && getEntityGroupNodes().size() > 0) {
			for (CSEntityGroupNode csEntityGroupNode : getEntityGroupNodes()) {
				feLookupOptions.add(csEntityGroupNode.toData());
			}
		}

		java.util.List<FormField> formFields = new ArrayList<>();
		if (getFieldSpecs() != null && getFieldSpecs().size() > 0) {
			for (CSFieldSpec csFieldSpec : getFieldSpecs()) {
				formFields.add(csFieldSpec.toData());
			}
		}

		java.util.List<ScheduledActivity> scheduledActivities = new ArrayList<>();
		if (getRequiredInActivities() != null && getRequiredInActivities().size() > 0) {
			for (CSRequiredInActivity csRequiredInActivity : getRequiredInActivities()) {
				scheduledActivities.add(csRequiredInActivity.toData());
			}
		}

		res.setSrvPk(this.id);
		res.setName(this.name);
		res.setType(this.type);
		res.setSubType(this.subType);
		res.setEntityTitle(this.entityTitle);
		res.setEntityId(this.entityID);
		// Each list attached here is the new one built above, not this object's own list.
		res.setEntities(unitSelections);
		res.setEntityGroupNodes(feLookupOptions);
		res.setFieldSpecs(formFields);
		res.setRequiredInActivities(scheduledActivities);
		return res;

	}
}
