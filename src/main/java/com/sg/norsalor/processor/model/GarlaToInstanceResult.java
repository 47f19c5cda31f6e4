/*
 * Converts a survey instance result to and from a Document5 by storing each field in a generic
 * Document5 field. id goes in the second id, clientId in label, customerId in link id, garlaToId
 * in type id and tourId in stock. date goes in created date, latitude in price, longitude in
 * discount, accuracy in weight, provider in count and operationDate in updated date. fromData and
 * toData use the same pairs, so these fields survive a round trip, and entity results are
 * converted one by one through EntityResult.
 */
package com.sg.norsalor.processor.model;

import app.model2.Document5;
import app.model2.SurveyInstanceEntities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GarlaToInstanceResult implements ModelConvertor<Document5> {

	private Long id;

	private java.lang.String clientId;

	private java.lang.Double accuracy;

	private Long provider;

	/**
	 * Starts empty because fromData appends to it directly. Calling fromData twice on one instance
	 * accumulates the results of both calls.
	 */
	private List<EntityResult> entityResults = new ArrayList<>();

	private Long customerId;

	private Long garlaToId;

	private java.util.Date date;

	private java.lang.Double latitude;

	private java.lang.Double longitude;

	private Date operationDate;

	private Long tourId;

	public Double getAccuracy() {
		return accuracy;
	}

	public String getClientId() {
		return clientId;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public Long getGarlaToId() {
		return garlaToId;
	}

	public Date getDate() {
		return date;
	}

	public List<EntityResult> getEntityResults() {
		return entityResults;
	}

	public Long getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Date getOperationDate() {
		return operationDate;
	}

	public Long getProvider() {
		return provider;
	}

	public Long getTourId() {
		return tourId;
	}

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setGarlaToId(Long garlaToId) {
		this.garlaToId = garlaToId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setEntityResults(List<EntityResult> entityResults) {
		this.entityResults = entityResults;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

	public void setProvider(Long provider) {
		this.provider = provider;
	}

	public void setTourId(Long tourId) {
		this.tourId = tourId;
	}

	@Override
	public void fromData(Document5 data) {

		this.id = data.getSecondIdValue();
		this.clientId = data.getLabel();
		this.customerId = data.getLinkId();
		this.garlaToId = data.getTypeId();
		this.tourId = data.getStock();
		this.date = data.getCreatedDate();
		this.latitude = data.getPrice();
		this.longitude = data.getDiscount();
		this.accuracy = data.getWeight();
		this.provider = data.getCount();
		this.operationDate = data.getUpdatedDate();

		// data.getItems() is read without a null check and must be present.
		for (SurveyInstanceEntities surveyInstanceEntities : data.getItems()) {
			EntityResult entityResult = new EntityResult();
			entityResult.fromData(surveyInstanceEntities);
			entityResults.add(entityResult);
		}
	}

	@Override
	public Document5 toData() {
		Document5 res = new Document5();

		java.util.List<SurveyInstanceEntities> surveyInstanceEntities = new ArrayList<>();
		// A null or empty list gives an empty item list, never null.
		if (getEntityResults() != null && getEntityResults().size() > 0) {
			for (EntityResult entityResult : getEntityResults()) {
				surveyInstanceEntities.add(entityResult.toData());
			}
		}

		// These setters mirror, one for one, the getters used by fromData. Changing a pair here
		// needs the same change there to keep round trips intact.
		res.setSecondId(this.id);
		res.setLabel(this.clientId);
		res.setLinkId(this.customerId);
		res.setTypeId(this.garlaToId);
		res.setStock(this.tourId);
		res.setCreatedDate(this.date);
		res.setPrice(this.latitude);
		res.setDiscount(this.longitude);
		res.setWeight(this.accuracy);
		res.setCount(this.provider);
		res.setUpdatedDate(this.operationDate);
		res.setItems(surveyInstanceEntities);
		return res;
	}
}
