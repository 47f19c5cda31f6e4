package com.sg.norsalor.processor.model;

import app.model2.ProcessRecord;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;

import java.util.Date;

/**
 * Builds an unexecuted reason from a Booking; toData always returns null, so conversion only works
 * one way.
 */
public class TourItemActivityUnexecutedReason implements ModelConvertor<Booking> {

	private Long docId;
	private String type;
	private Long reasonId;
	private Long failAction;
	private Double latitude;
	private Double longitude;
	private Double accuracy;
	private Long provider;
	private String tourId;
	private String tourItemId;
	private String customerId;
	private Date operationDate;
	private String description;
	private Date deviceChangeDate;
	private Long deviceMobileDataState;

	public Double getAccuracy() {
		return this.accuracy;
	}

	public String getCustomerId() {
		return this.customerId;
	}

	public String getDescription() {
		return this.description;
	}

	public Date getDeviceChangeDate() {
		return this.deviceChangeDate;
	}

	public Long getDeviceMobileDataState() {
		return this.deviceMobileDataState;
	}

	public Long getDocId() {
		return this.docId;
	}

	public Long getFailAction() {
		return this.failAction;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public Date getOperationDate() {
		return this.operationDate;
	}

	public Long getProvider() {
		return this.provider;
	}

	public Long getReasonId() {
		return this.reasonId;
	}

	public String getTourId() {
		return this.tourId;
	}

	public String getTourItemId() {
		return this.tourItemId;
	}

	public String getType() {
		return this.type;
	}

	public void setAccuracy(final Double accuracy) {
		this.accuracy = accuracy;
	}

	public void setCustomerId(final String customerId) {
		this.customerId = customerId;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setDeviceChangeDate(final Date deviceChangeDate) {
		this.deviceChangeDate = deviceChangeDate;
	}

	public void setDeviceMobileDataState(final Long deviceMobileDataState) {
		this.deviceMobileDataState = deviceMobileDataState;
	}

	public void setDocId(final Long docId) {
		this.docId = docId;
	}

	public void setFailAction(final Long failAction) {
		this.failAction = failAction;
	}

	public void setLatitude(final Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(final Double longitude) {
		this.longitude = longitude;
	}

	public void setOperationDate(final Date operationDate) {
		this.operationDate = operationDate;
	}

	public void setProvider(final Long provider) {
		this.provider = provider;
	}

	public void setReasonId(final Long reasonId) {
		this.reasonId = reasonId;
	}

	public void setTourId(final String tourId) {
		this.tourId = tourId;
	}

	public void setTourItemId(final String tourItemId) {
		this.tourItemId = tourItemId;
	}

	public void setType(final String type) {
		this.type = type;
	}

	@Override
	public void fromData(final Booking data) {
		// The owner activity, its tour item, the tour, the customer and their server keys must all
		// be non-null, or a NullPointerException is thrown before anything else is read.
		this.tourId = data.getOwner().getTourItem().getTour().getSecondaryId().toString();
		this.tourItemId = data.getOwner().getTourItem().getSecondaryId().toString();
		// the visited customer is the tour item's place (its customer holds the tour), known to the server by its key
		this.customerId = data.getOwner().getTourItem().getPlace().getCustomerId().toString();
		// Only the first non-null link is used and sets both docId (the document's server key, as the
		// rest of the request names the server's keys) and type. For example, a booking with both a
		// reviewer and a source gets type "4" with the reviewer's server key.
		if (data.getReviewer() != null) {
			this.docId = data.getReviewer().getSrvPk();
			this.type = "4";

		} else if (data.getSource() != null) {
			this.docId = data.getSource().getSrvPk(); // the order assignment's server key
			this.type = "12";

		} else if (data.getChannel() != null) {
			this.docId = data.getChannel().getSrvPk();
			this.type = "6";

		} else if (data.getMedium() != null) {
			this.docId = data.getMedium().getSrvPk();
			this.type = "11";

		} else if (data.getRoute() != null) {
			this.docId = data.getRoute().getSrvPk();
			this.type = "8";

		} else if (data.getTerm() != null) {
			// If the term has none of these links, docId and type keep their previous values.
			final ProcessRecord address = data.getTerm();
			if (address.getContainer() != null) {
				this.setDocId(address.getContainer().getId());
				this.setType("3");
			} else if (address.getAddress() != null) {
				this.setDocId(address.getAddress().getId());
				this.setType("7");
			} else if (address.getContact() != null) {
				this.setDocId(address.getContact().getId());
				this.setType("5");
			} else if (address.getBank() != null) {
				this.setDocId(address.getBank().getWarehouseId());
				this.setType("9");
			} else if (address.getDocument() != null) {
				this.setDocId(address.getDocument().getId());
				this.setType("10");
			}
		} else {
			// With no linked document, the type follows the owner activity type's sort key. Keys other than
			// "1" or "2" leave type unchanged, and a null key throws NullPointerException in the
			// switch.
			this.docId = null;
			final String kindCode = data.getOwner().getStatus().getSortKey();
			switch (kindCode) {
			case "1":
				this.type = "1";
				break;
			case "2":
				this.type = "2";
				break;
			}
		}
		// The approver must be non-null; it is read without a check. The reason's server key (SRV_PK).
		this.reasonId = data.getApprover().getSecondaryId();
		final NamedEntry failAction = data.getFallbackPhase();
		if (failAction != null){
			// Long.valueOf throws NumberFormatException if the sort key is not numeric; the same
			// applies to provider and mobile data state.
			this.failAction = Long.valueOf(failAction.getSortKey());
		}
		final LocationRecord coordinate = data.getClassification();
		// Without a classification, the coordinates, accuracy and provider keep their earlier
		// values.
		if (coordinate != null) {
			this.latitude = coordinate.getLatitude();
			this.longitude = coordinate.getLongitude();
			this.accuracy = coordinate.getAccuracy();
			final NamedEntry providerType = coordinate.getProviderType();
			if (providerType != null) {
				this.provider = Long.valueOf(providerType.getSortKey());
			}
		}
		this.operationDate = data.getIssueDate();
		this.description = data.getRemark();
		this.deviceChangeDate = data.getExpiryDate();
		if (data.getDraftPhase() != null) {
			this.deviceMobileDataState = Long.valueOf(data.getDraftPhase().getSortKey());
		}
	}

	@Override
	public Booking toData() {
		return null;
	}

}
