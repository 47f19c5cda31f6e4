/*
 * Describes a measurement unit by name, two ratios, a suspension flag, volume, weight and an
 * active flag, and converts it to and from a MeasurementRecord. fromData fills only the id, name,
 * suspension, volume, weight and active flag, while isMain and the ratios come from setters or the
 * full constructor. Being Serializable, its fields make up its serialized form.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;

import java.io.Serializable;

public class MeasurementUnit implements ModelConvertor<MeasurementRecord>,
		Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private boolean isMain;
	/**
	 * toData sends dSRatio as the record's minimum value and sDRatio as its maximum.
	 */
	private Double dSRatio;
	private Double sDRatio;
	private Boolean suspended;
	private Double volume;
	private Double weight;
	/**
	 * A unit built with the no-argument constructor counts as active until fromData or setActive
	 * changes it.
	 */
	private boolean isActive = true;

	public MeasurementUnit() {

	}

	public Double getDSRatio() {
		return dSRatio;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getSDRatio() {
		return sDRatio;
	}

	public Double getVolume() {
		return volume;
	}

	public Double getWeight() {
		return weight;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isMain() {
		return isMain;
	}

	public Boolean isSuspended() {
		return suspended;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setDSRatio(Double dSRatio) {
		this.dSRatio = dSRatio;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSDRatio(Double sDRatio) {
		this.sDRatio = sDRatio;
	}

	public void setSuspended(Boolean suspended) {
		this.suspended = suspended;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	@Override
	public void fromData(MeasurementRecord src) {
		// The record's secondary id holds the unit id in both directions.
		this.id = src.getSecondaryId();
		this.name = src.getName();
		this.setSuspended(src.getFlagged());
		// Volume and weight use the record's scale and threshold slots, the same pairing that
		// toData writes.
		this.volume = src.getScale();
		this.weight = src.getThreshold();
		this.isActive = src.isEnabled();
	}

	@Override
	public MeasurementRecord toData() {
		MeasurementRecord result = new MeasurementRecord();
		result.setSecondaryId(id);
		result.setName(name);
		result.setMinValue(dSRatio);
		result.setMaxValue(sDRatio);
		result.setFlagged(isSuspended());
		result.setThreshold(weight);
		result.setScale(volume);
		result.setEnabled(isActive);
		return result;
	}

	/**
	 * Sets every field except volume and weight, which stay null.
	 */
	public MeasurementUnit(final Long id, final String name, final boolean isMain,
						   final Double dSRatio, final Double sDRatio, final Boolean suspended, final boolean isActive) {
		super();
		this.id = id;
		this.name = name;
		this.isMain = isMain;
		this.dSRatio = dSRatio;
		this.sDRatio = sDRatio;
		this.setSuspended(suspended);
		this.isActive = isActive;
	}

}
