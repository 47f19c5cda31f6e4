/*
 * Holds a whole delivery for transfer, with nested product and container DTO lists, and has no
 * conversion logic. Compared with VehicleRepositoryDelivery, it names the id deliveryId, carries
 * no delivery type, and keeps its product and container lists under the names repository and
 * containerRepository.
 */
package com.sg.norsalor.processor.model;

import java.util.Date;
import java.util.List;

public class VehicleRepositoryDeliveryDTO {
	private Long deliveryId;
	private Long tourId;
	private Date deliveryDate;
	private Long plantId;
	private String vehicleNumber;
	private String vehicleId;
	/**
	 * Both lists start null, unlike the model's lists that start empty, so callers must set or
	 * check them before looping.
	 */
	private List<VehicleRepositoryDeliveryProductDTO> repository;
	private List<VehicleRepositoryDeliveryContainerDTO> containerRepository;

	public List<VehicleRepositoryDeliveryContainerDTO> getContainerRepository() {
		return containerRepository;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public Long getDeliveryId() {
		return deliveryId;
	}

	public Long getPlantId() {
		return plantId;
	}

	public List<VehicleRepositoryDeliveryProductDTO> getRepository() {
		return repository;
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

	public void setContainerRepository(
			List<VehicleRepositoryDeliveryContainerDTO> containerRepository) {
		this.containerRepository = containerRepository;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryId(Long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public void setPlantId(Long plantId) {
		this.plantId = plantId;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are seen through
	 * getRepository; setContainerRepository behaves the same way.
	 */
	public void setRepository(
			List<VehicleRepositoryDeliveryProductDTO> repository) {
		this.repository = repository;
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
}
