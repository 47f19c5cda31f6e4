/*
 * Converts a vehicle delivery between this bean and an Agreement record, and sits at the root of a
 * small tree of converters. fromData walks the agreement's rates and lines, hands each one to a
 * new VehicleRepositoryDeliveryProduct or VehicleRepositoryDeliveryContainer, and keeps the
 * results. toData asks each child for its own record and rebuilds the lists. Most fields copy
 * straight across: vehicle id goes to description, vehicle number to title and delivery type to
 * quantity. The plant id is different, because toData turns it back into a full Plan through the
 * stock service.
 */
package com.sg.norsalor.processor.model;

import app.model2.Agreement;
import app.model2.Score;
import app.model2.Party;
import app.model2.Plan;
import app.model2.CustomerGroup;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.service.StockService;

import app.sales.ServiceLocator;

public class VehicleRepositoryDelivery implements ModelConvertor<Agreement> {
	/**
	 * Starts as an empty list, so toData can loop over it on a bean built with the no-argument
	 * constructor; fromData replaces it with a fresh list.
	 */
	private List<VehicleRepositoryDeliveryContainer> mVehicleRepositoryDeliveryContainers = new ArrayList<VehicleRepositoryDeliveryContainer>();
	private Long id;
	private Long tourId;
	private Date deliveryDate;
	private String vehicleNumber;
	private String vehicleId;
	private Long plantId;
	/**
	 * Travels in the agreement's quantity field and is 0 until set.
	 */
	private int deliveryType;
	/**
	 * Starts empty for the same reason as the container list; the four-argument constructor and
	 * the setter replace it with the caller's list.
	 */
	private List<VehicleRepositoryDeliveryProduct> vehicleRepositoryDeliveryProducts = new ArrayList<VehicleRepositoryDeliveryProduct>();
	/**
	 * Used only by toData to fetch the Plan for plantId; it is null until the four-argument
	 * constructor runs or toData looks it up.
	 */
	private StockService basicBiz;

	public VehicleRepositoryDelivery() {
	}

	public VehicleRepositoryDelivery(Long id,
			Long tourId,
			Date deliveryDate,
			List<VehicleRepositoryDeliveryProduct> vehicleRepositoryDeliveryProducts) {
		this.id = id;
		this.tourId = tourId;
		this.deliveryDate = deliveryDate;
		// Keeps the caller's list reference, so later changes the caller makes to that list show
		// up in toData.
		this.vehicleRepositoryDeliveryProducts = vehicleRepositoryDeliveryProducts;
		// Only this constructor sets basicBiz up front; toData looks it up when it is still null.
		basicBiz = ServiceLocator.getStockService();
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public Long getId() {
		return id;
	}

	public Long getPlantId() {
		return plantId;
	}

	public Long getTourId() {
		return tourId;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public List<VehicleRepositoryDeliveryContainer> getVehicleRepositoryDeliveryContainers() {
		return mVehicleRepositoryDeliveryContainers;
	}

	public List<VehicleRepositoryDeliveryProduct> getVehicleRepositoryDeliveryProducts() {
		return vehicleRepositoryDeliveryProducts;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPlantId(Long plantId) {
		this.plantId = plantId;
	}

	public void setTourId(Long tourId) {
		this.tourId = tourId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public void setVehicleRepositoryDeliveryContainers(
			List<VehicleRepositoryDeliveryContainer> mVehicleRepositoryDeliveryContainers) {
		this.mVehicleRepositoryDeliveryContainers = mVehicleRepositoryDeliveryContainers;
	}

	public void setVehicleRepositoryDeliveryProducts(
			List<VehicleRepositoryDeliveryProduct> vehicleRepositoryDeliveryProducts) {
		this.vehicleRepositoryDeliveryProducts = vehicleRepositoryDeliveryProducts;
	}

	@Override
	public void fromData(Agreement agreement) {
		// The party is optional; without one, tourId keeps whatever value it had before and is not
		// cleared.
		if (agreement.getParty() != null) {
			tourId = agreement.getParty().getSecondaryId();
		}
		id = agreement.getId();
		deliveryDate = agreement.getStartDate();
		// A new list on each call means calling fromData again replaces the products and does not
		// add to them. Unlike lines, the rates list is looped over with no null check, so the
		// agreement must supply one.
		vehicleRepositoryDeliveryProducts = new ArrayList<VehicleRepositoryDeliveryProduct>();
		for (CustomerGroup rate : agreement.getRates()) {
			VehicleRepositoryDeliveryProduct mVehicleRepositoryDeliveryProduct = new VehicleRepositoryDeliveryProduct();
			mVehicleRepositoryDeliveryProduct.fromData(rate);
			vehicleRepositoryDeliveryProducts.add(mVehicleRepositoryDeliveryProduct);
		}
		mVehicleRepositoryDeliveryContainers = new ArrayList<VehicleRepositoryDeliveryContainer>();
		// A null lines list leaves the container list empty.
		if (agreement.getLines() != null) {
			for (Score contractLine : agreement.getLines()) {
				VehicleRepositoryDeliveryContainer mVehicleRepositoryDeliveryContainer = new VehicleRepositoryDeliveryContainer();
				mVehicleRepositoryDeliveryContainer.fromData(contractLine);
				mVehicleRepositoryDeliveryContainers.add(mVehicleRepositoryDeliveryContainer);
			}
		}
		vehicleId = agreement.getDescription();
		vehicleNumber = agreement.getTitle();
		// Without a plan, plantId keeps its previous value.
		if (agreement.getPlan() != null) {
			plantId = agreement.getPlan().getParentId();
		}
		deliveryType = agreement.getQuantity();
	}

	@Override
	public Agreement toData() {
		Agreement agreement = new Agreement();
		// A new Party is always attached, carrying only the tour id, even when tourId is null.
		Party party = new Party();
		party.setSecondId(tourId);
		agreement.setParty(party);
		agreement.setStartDate(deliveryDate);
		List<CustomerGroup> rates = new ArrayList<CustomerGroup>();
		for (VehicleRepositoryDeliveryProduct mVehicleRepositoryDeliveryProduct : vehicleRepositoryDeliveryProducts) {
			rates.add(mVehicleRepositoryDeliveryProduct.toData());
		}
		agreement.setRates(rates);
		List<Score> lines = new ArrayList<Score>();
		for (VehicleRepositoryDeliveryContainer mVehicleRepositoryDeliveryContainer : mVehicleRepositoryDeliveryContainers) {
			lines.add(mVehicleRepositoryDeliveryContainer.toData());
		}
		agreement.setLines(lines);
		agreement.setDescription(vehicleId);
		agreement.setTitle(vehicleNumber);
		// With no plant id the agreement's plan is left untouched; with one, the Plan is fetched
		// by that id.
		if (plantId != null) {
			Plan plan = null;
			try {
				// Beans built with the no-argument constructor or filled through fromData reach
				// this point with no service, so it is looked up on first use and kept.
				if (basicBiz == null) {
					basicBiz = ServiceLocator.getStockService();
				}
				plan = basicBiz.getPlan(plantId);
			} catch (BusinessException e) {
			}
			// When getPlan throws BusinessException, plan is still null here and the agreement
			// gets a null plan.
			agreement.setPlan(plan);
		}
		agreement.setQuantity(deliveryType);
		return agreement;
	}
}
