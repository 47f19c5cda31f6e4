/*
 * Converts one quantity record between this bean and a Commission;
 * VehicleRepositoryDeliveryProduct builds one for each member. The unit id travels as the tariff's
 * secondary id and the broker id as the broker's primary key. The healthy, waste and
 * healthy-delivery quantities go through rate, ceiling and total.
 */
package com.sg.norsalor.processor.model;

import app.model2.Commission;
import app.model2.MeasurementRecord;

import com.sg.norsalor.data.MainBrokerData;

public class VehicleRepositoryDeliveryProductAmount implements ModelConvertor<Commission> {
	private Long unitId;
	private Long mainBrokerId;
	/**
	 * Boxed Doubles, so a quantity that was never set stays null and is passed to the Commission
	 * as null.
	 */
	private Double healthyQuantity;
	private Double wasteQuantity;
	private Double healthyDeliveryQuantity;

	public VehicleRepositoryDeliveryProductAmount() {
	}

	public Double getHealthyDeliveryQuantity() {
		return healthyDeliveryQuantity;
	}

	public Double getHealthyQuantity() {
		return healthyQuantity;
	}

	public Long getMainBrokerId() {
		return mainBrokerId;
	}

	public Long getUnitId() {
		return unitId;
	}

	public Double getWasteQuantity() {
		return wasteQuantity;
	}

	public void setHealthyDeliveryQuantity(Double healthyDeliveryQuantity) {
		this.healthyDeliveryQuantity = healthyDeliveryQuantity;
	}

	public void setHealthyQuantity(Double healthyQuantity) {
		this.healthyQuantity = healthyQuantity;
	}

	public void setMainBrokerId(Long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public void setWasteQuantity(Double wasteQuantity) {
		this.wasteQuantity = wasteQuantity;
	}

	/**
	 * The three quantities share the type Double, so passing them in the wrong order still
	 * compiles. The order is healthy, waste, then healthy delivery.
	 */
	public VehicleRepositoryDeliveryProductAmount(
			Long unitId,
			Long mainBrokerId,
			Double healthyQuantity,
			Double wasteQuantity,
			Double healthyDeliveryQuantity) {
		this.unitId = unitId;
		this.mainBrokerId = mainBrokerId;
		this.healthyQuantity = healthyQuantity;
		this.wasteQuantity = wasteQuantity;
		this.healthyDeliveryQuantity = healthyDeliveryQuantity;
	}

	@Override
	public void fromData(Commission data) {
		// Tariff and broker are optional when reading; if one is missing, its id keeps its
		// previous value.
		if (data.getTariff() != null) {
			unitId = data.getTariff().getSecondaryId();
		}
		if (data.getBroker() != null) {
			mainBrokerId = data.getBroker().getSrvPk();
		}
		healthyQuantity = data.getRate();
		wasteQuantity = data.getCeiling();
		healthyDeliveryQuantity = data.getTotal();
	}

	@Override
	public Commission toData() {
		Commission data = new Commission();
		// A broker object and a tariff object are always created, even when their ids are null, so
		// the Commission always gets both.
		MainBrokerData mainBroker = new MainBrokerData();
		mainBroker.setSrvPk(mainBrokerId);
		data.setBroker(mainBroker);
		MeasurementRecord unit = new MeasurementRecord();
		unit.setSecondaryId(unitId);
		data.setTariff(unit);
		data.setRate(healthyQuantity);
		data.setCeiling(wasteQuantity);
		data.setTotal(healthyDeliveryQuantity);
		return data;
	}
}
