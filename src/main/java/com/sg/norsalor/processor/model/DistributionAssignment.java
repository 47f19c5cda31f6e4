/*
 * Converts a distribution assignment to and from an OrderDocument. fromData copies the scalar
 * fields, reads optional nested objects only when they are present, and rebuilds four child lists
 * (total products, containers, hot-sales products and extra infos) through each child type's
 * fromData. toData reverses this through each child's toData. It always creates the condition,
 * warehouse and category objects, and it always writes the lists, empty when there is nothing to
 * add. A round trip is not exact: the status read from the category's sort key is not written
 * back, and toData always sends sort key "1".
 */
package com.sg.norsalor.processor.model;

import app.model2.FormSection;
import app.model2.CountItem;
import app.model2.DistributionShiftData;
import app.model2.ExtendedRecord;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Plan;
import app.model2.PlainRecord;
import app.model2.SelectableOption;

import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DistributionAssignment implements ModelConvertor<OrderDocument> {

	/**
	 * This field has no getter or setter. It is filled only by fromData and written back as the
	 * document's second id.
	 */
	private Long id;

	private String number;

	private String vehicleNumber;

	private String driverName;

	private Date date;

	/**
	 * fromData fills it with String.valueOf of the condition's server key. A non-numeric value
	 * makes toData throw NumberFormatException.
	 */
	private String storeId;

	private Long plantId;

	private String transportationCompany;

	private String status;

	private Long mainBrokerId;

	/**
	 * The four lists start empty so that toData can run on a fresh instance, and fromData replaces
	 * each of them with a new list.
	 */
	private java.util.List<TotalProduct> totalProducts = new ArrayList<>();

	private java.util.List<DistributionContainer> totalContainers = new ArrayList<>();

	private java.util.List<HotSalesProduct> hotSalesProducts = new ArrayList<>();

	private java.util.List<AssignmentExtraInfo> assignmentExtraInfos = new ArrayList<>();
	
	/**
	 * Holds the partner id as decimal text, which toData parses back with Long.parseLong.
	 */
	private String distributionShiftId;
	
	private boolean hasTolerance;
	
	private String vehicleId;
	
	private Long hotSalesAreaRef;
	
	private Integer deliveryType;

	public List<AssignmentExtraInfo> getAssignmentExtraInfos() {
		return assignmentExtraInfos;
	}

	public Date getDate() {
		return date;
	}

	public Integer getDeliveryType() {
		return deliveryType;
	}

	public String getDistributionShiftId() {
		return distributionShiftId;
	}

	public String getDriverName() {
		return driverName;
	}

	public Long getHotSalesAreaRef() {
		return hotSalesAreaRef;
	}

	public java.util.List<HotSalesProduct> getHotSalesProducts() {
		return hotSalesProducts;
	}

	public Long getMainBrokerId() {
		return mainBrokerId;
	}

	public String getNumber() {
		return number;
	}

	public Long getPlantId() {
		return plantId;
	}

	public String getStatus() {
		return status;
	}

	public String getStoreId() {
		return storeId;
	}

	public java.util.List<DistributionContainer> getTotalContainers() {
		return totalContainers;
	}

	public java.util.List<TotalProduct> getTotalProducts() {
		return totalProducts;
	}

	public String getTransportationCompany() {
		return transportationCompany;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public boolean isHasTolerance() {
		return hasTolerance;
	}

	public void setAssignmentExtraInfos(final List<AssignmentExtraInfo> assignmentExtraInfos) {
		this.assignmentExtraInfos = assignmentExtraInfos;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	public void setDeliveryType(Integer deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setDistributionShiftId(final String distributionShiftId) {
		this.distributionShiftId = distributionShiftId;
	}

	public void setDriverName(final String driverName) {
		this.driverName = driverName;
	}

	public void setHasTolerance(final boolean hasTolerance) {
		this.hasTolerance = hasTolerance;
	}

	public void setHotSalesAreaRef(final Long hotSalesAreaRef) {
		this.hotSalesAreaRef = hotSalesAreaRef;
	}

	public void setHotSalesProducts(final java.util.List<HotSalesProduct> hotSalesProducts) {
		this.hotSalesProducts = hotSalesProducts;
	}

	public void setMainBrokerId(final Long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public void setPlantId(final Long plantId) {
		this.plantId = plantId;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setStoreId(final String storeId) {
		this.storeId = storeId;
	}

	public void setTotalContainers(final java.util.List<DistributionContainer> totalContainers) {
		this.totalContainers = totalContainers;
	}

	public void setTotalProducts(final java.util.List<TotalProduct> totalProducts) {
		this.totalProducts = totalProducts;
	}

	public void setTransportationCompany(final String transportationCompany) {
		this.transportationCompany = transportationCompany;
	}

	public void setVehicleId(final String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setVehicleNumber(final String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	@Override
	public void fromData(final OrderDocument data) {
		this.id = data.getSecondIdValue();
		this.number = data.getNumber();
		this.vehicleNumber = data.getName();
		this.driverName = data.getDescription();
		this.date = data.getDate();
		if (data.getCondition() != null) {
			this.storeId = String.valueOf(data.getCondition().getServerPk());
		}
		if (data.getWarehouse() != null) {
			this.plantId = data.getWarehouse().getParentId();
		}
		this.transportationCompany = data.getCode();

		// The category has no null check and must be present. Its sort key becomes the status.
		this.status = data.getCategory().getSortKey();
		if (data.getBroker() != null) {
			this.mainBrokerId = data.getBroker().getSrvPk();
		}

		this.totalProducts = new ArrayList<>();
		java.util.List<ExtendedRecord> extendedRecords = data.getSubItems();
		DistributionProduct distributionProductItem;
		// A missing list leaves totalProducts empty, and the same holds for the three lists below.
		if (extendedRecords != null) {
			for (ExtendedRecord datum : extendedRecords) {
				ExtendedRecord singleExtendedRecorditem = datum;
				// The variable is typed as DistributionProduct, but the object is created as a
				// TotalProduct, so the cast back on add always succeeds.
				distributionProductItem = new TotalProduct();
				distributionProductItem.fromData(singleExtendedRecorditem);
				this.totalProducts.add((TotalProduct) distributionProductItem);
			}
		}

		this.totalContainers = new ArrayList<>();
		if (data.getOptions() != null) {
			DistributionContainer container;
			for (app.model2.SelectableOption cont : data.getOptions()) {
				container = new DistributionContainer();
				container.fromData(cont);
				totalContainers.add(container);
			}

		}

		this.hotSalesProducts = new ArrayList<>();
		List<PlainRecord> entries = data.getEntries();
		DistributionProduct hotSalesProductItem;
		if (entries != null) {
			for (PlainRecord datum : entries) {
				PlainRecord singleEntriesItem = datum;
				hotSalesProductItem = new HotSalesProduct();
				hotSalesProductItem.fromData(singleEntriesItem);
				this.hotSalesProducts.add((HotSalesProduct) hotSalesProductItem);

			}

		}

		this.assignmentExtraInfos = new ArrayList<>();
		AssignmentExtraInfo assignmentExtraInfoItem;
		List<CountItem> attachments = data.getAttachments();
		if (attachments != null) {
			for (CountItem datum : attachments) {
				CountItem singleAttachmentsItem = datum;
				assignmentExtraInfoItem = new AssignmentExtraInfo();
				assignmentExtraInfoItem.fromData(singleAttachmentsItem);
				assignmentExtraInfos.add(assignmentExtraInfoItem);

			}

		}

		// A partner without an id would throw here. The id is kept as its decimal text.
		if (data.getPartner() != null)
			this.distributionShiftId = data.getPartner().getId().toString();
		
		// The remaining fields reuse generic document fields: active holds the tolerance, remark
		// the vehicle id, parent id the hot-sales area and sequence the delivery type.
		this.hasTolerance = data.isActive();
		this.vehicleId = data.getRemark();
		this.hotSalesAreaRef = data.getParentId();
		this.deliveryType =  data.getSequence();
		
	}

	@Override
	public OrderDocument toData() {
		OrderDocument orderDocument = new OrderDocument();

		orderDocument.setSecondId(this.id);
		orderDocument.setNumber(this.number);
		orderDocument.setName(this.vehicleNumber);
		orderDocument.setDescription(this.driverName);
		orderDocument.setDate(this.date);

		// A FormSection is set even when storeId is null or empty, so the condition is never null
		// but may carry no server key.
		FormSection strageData = new FormSection();
		if (this.storeId != null && this.storeId.length() > 0) {
			// storeId holds the decimal text of the server key and is parsed back into it.
			strageData.setServerPk(Long.valueOf(this.storeId));
		}
		orderDocument.setCondition(strageData);
		// The warehouse Plan is also always set, with a null parent id when plantId is null.
		Plan name = new Plan();
		name.setParentId(this.plantId);
		orderDocument.setWarehouse(name);
		orderDocument.setCode(this.transportationCompany);
		NamedEntry namedEntry = new NamedEntry();
		// The category is built from fixed values and ignores the status field, so a status read
		// by fromData is lost here.
		namedEntry.setCode("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE");
		
		namedEntry.setSortKey("1");

		orderDocument.setCategory(namedEntry);
		// The broker is attached only when an id is known.
		if (mainBrokerId != null) {
			MainBrokerData main = new MainBrokerData();
			main.setSrvPk(this.mainBrokerId);
			orderDocument.setBroker(main);
		}

		java.util.List<ExtendedRecord> extendedRecords = new ArrayList<>();
		ExtendedRecord extendedRecord;
		// totalProducts and hotSalesProducts are iterated without null checks, so a setter given
		// null makes toData throw. The containers and extra infos are guarded.
		for (TotalProduct datum : this.totalProducts) {
			// The child's toData result is cast to ExtendedRecord, and a different runtime type
			// would throw ClassCastException.
			extendedRecord = (ExtendedRecord) datum.toData();
			extendedRecords.add(extendedRecord);
		}

		orderDocument.setSubItems(extendedRecords);

		List<SelectableOption> selectableOptions = new ArrayList<>();
		SelectableOption optionItem;

		if (this.totalContainers != null) {
			for (DistributionContainer datum : this.totalContainers) {
				optionItem = datum.toData();
				selectableOptions.add(optionItem);
			}

		}

		orderDocument.setOptions(selectableOptions);

		java.util.List<PlainRecord> plainRecords = new ArrayList<>();
		PlainRecord plainRecord;
		for (HotSalesProduct datum : hotSalesProducts) {
			// The same cast pattern as above is used here, this time to PlainRecord.
			plainRecord = (PlainRecord) datum.toData();
			plainRecords.add(plainRecord);
		}

		orderDocument.setEntries(plainRecords);

		List<CountItem> countItem = new ArrayList<>();
		CountItem attachmentsItem;
		// A null list produces an empty attachments list.
		if (assignmentExtraInfos != null && assignmentExtraInfos.size() > 0) {
			for (AssignmentExtraInfo datum : this.assignmentExtraInfos) {
				attachmentsItem = datum.toData();
				countItem.add(attachmentsItem);
			}

		}

		orderDocument.setAttachments(countItem);

		// Whitespace-only text counts as no partner. "17" yields partner id 17, and non-numeric
		// text throws NumberFormatException.
		if (distributionShiftId != null && distributionShiftId.trim().length() > 0) {
			DistributionShiftData partner = new DistributionShiftData();
			partner.setId(Long.parseLong(this.distributionShiftId));
			orderDocument.setPartner(partner);

		}

		orderDocument.setActive(this.hasTolerance);
		orderDocument.setRemark(this.vehicleId);
		orderDocument.setParentId(this.hotSalesAreaRef);
		orderDocument.setSequence(this.deliveryType);
		
		return orderDocument;
	}

}
