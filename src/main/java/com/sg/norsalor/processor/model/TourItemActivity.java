/*
 * Holds a tour item activity's id, the id of the tour item it belongs to and its activity type,
 * set through the constructor or the setters.
 */
package com.sg.norsalor.processor.model;

import app.model2.Assignment2;

public class TourItemActivity implements ModelConvertor<Assignment2> {

	private Long id;
	private Long tourItemId;
	private Long tourActivityType;

	public TourItemActivity() {
	}

	public Long getId() {
		return this.id;
	}

	public Long getTourActivityType() {
		return this.tourActivityType;
	}

	public Long getTourItemId() {
		return this.tourItemId;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setTourActivityType(final Long tourActivityType) {
		this.tourActivityType = tourActivityType;
	}

	public void setTourItemId(final Long tourItemId) {
		this.tourItemId = tourItemId;
	}

	/**
	 * Takes the fields in declaration order: id, tour item id, activity type.
	 */
	public TourItemActivity(final Long id, final Long tourItemId, final Long tourActivityType) {
		super();
		this.id = id;
		this.tourItemId = tourItemId;
		this.tourActivityType = tourActivityType;
	}

	@Override
	public void fromData(final Assignment2 data) {
	}

	@Override
	public Assignment2 toData() {
		return null;
	}

}
