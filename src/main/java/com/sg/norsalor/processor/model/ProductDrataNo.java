package com.sg.norsalor.processor.model;

import app.model2.Account2;
import app.model2.ContactLink;
import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.Profile;
import app.model2.SalesDocument;
import app.model2.Settings2;
import app.model2.UserLocationPeriod;
import app.model2.SalesArea2;

import com.sg.norsalor.data.MainBrokerData;

import java.util.Date;

/**
 * Abstract sales document that converts to and from SalesDocument; subclasses supply the concrete
 * data, item and policy result objects through the newXxxObj factories.
 */
public abstract class ProductDrataNo extends DrataNo implements
		ModelConvertor<SalesDocument> {

	private Long salesOfficeId;

	private Long paymentAgreementId;

	private Long salesAreaId;

	private String price;

	private String additionAmount;

	private String reductionAmount;

	private Double latitude;

	private Double longitude;

	private Double accuracy;

	private Date operationDate;

	private Long salesTypeId;

	private Long payerType;

	private String settlementPeriod;

	private Integer settlementPeriodStatus;

	private Date deviceChangeDate;

	private Long deviceMobileDataState;

	private Long addressId;

	private Long provider;

	private Long mainBrokerId;

	private MainBrokerData mainBroker;

	private String sign;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Equality rests on the customer id alone, so two documents of the same runtime class for
		// one customer are equal whatever their other fields hold.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing runtime classes, not instanceof, keeps different subclasses unequal even when
		// they share a customer id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ProductDrataNo other = (ProductDrataNo) obj;
		if (getCustomerId() == null) {
			if (other.getCustomerId() != null) {
				return false;
			}
		} else if (!getCustomerId().equals(other.getCustomerId())) {
			return false;
		}
		return true;
	}

	/**
	 * @return the accuracy
	 */
	public Double getAccuracy() {
		return accuracy;
	}

	/**
	 * @return the additionAmount
	 */
	public String getAdditionAmount() {
		return additionAmount;
	}

	/**
	 * @return the addressId
	 */
	public Long getAddressId() {
		return addressId;
	}

	/**
	 * @return the deviceChangeDate
	 */
	public Date getDeviceChangeDate() {
		return deviceChangeDate;
	}

	/**
	 * @return the deviceMobileDataState
	 */
	public Long getDeviceMobileDataState() {
		return deviceMobileDataState;
	}

	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * @return the mainBroker
	 */
	public MainBrokerData getMainBroker() {
		return mainBroker;
	}

	/**
	 * @return the mainBrokerId
	 */
	public Long getMainBrokerId() {
		return mainBrokerId;
	}

	/**
	 * @return the operationDate
	 */
	public Date getOperationDate() {
		return operationDate;
	}

	/**
	 * @return the payerType
	 */
	public Long getPayerType() {
		return payerType;
	}

	/**
	 * @return the paymentAgreementId
	 */
	public Long getPaymentAgreementId() {
		return paymentAgreementId;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @return the provider
	 */
	public Long getProvider() {
		return provider;
	}

	/**
	 * @return the reductionAmount
	 */
	public String getReductionAmount() {
		return reductionAmount;
	}

	/**
	 * @return the salesAreaId
	 */
	public Long getSalesAreaId() {
		return salesAreaId;
	}

	/**
	 * @return the salesOfficeId
	 */
	public Long getSalesOfficeId() {
		return salesOfficeId;
	}

	/**
	 * @return the salesTypeId
	 */
	public Long getSalesTypeId() {
		return salesTypeId;
	}

	/**
	 * @return the settlementPeriod
	 */
	public String getSettlementPeriod() {
		return settlementPeriod;
	}

	/**
	 * @return the settlementPeriodStatus
	 */
	public Integer getSettlementPeriodStatus() {
		return settlementPeriodStatus;
	}

	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the customer id, matching equals; a null id contributes 0, so the result is
		// 31.
		result = prime * result
				+ (getCustomerId() == null ? 0 : getCustomerId().hashCode());
		return result;
	}

	/**
	 * @return new DrataNoData object
	 */
	public abstract SalesDocument newDrataNoDataObj();

	/**
	 * @return new DrataNoItem object
	 */
	public abstract ProductDrataNoItem newDrataNoItemObj();

	/**
	 * @return new DrataNoPolicyResult object
	 */
	public abstract DrataNoPolicyResult newDrataNoPolicyResultObj();

	/**
	 * @param accuracy
	 *            the accuracy to set
	 */
	public void setAccuracy(final Double accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @param additionAmount
	 *            the additionAmount to set
	 */
	public void setAdditionAmount(final String additionAmount) {
		this.additionAmount = additionAmount;
	}

	/**
	 * @param addressId
	 *            the addressId to set
	 */
	public void setAddressId(final Long addressId) {
		this.addressId = addressId;
	}

	/**
	 * @param deviceChangeDate
	 *            the deviceChangeDate to set
	 */
	public void setDeviceChangeDate(final Date deviceChangeDate) {
		this.deviceChangeDate = deviceChangeDate;
	}

	/**
	 * @param deviceMobileDataState
	 *            the deviceMobileDataState to set
	 */
	public void setDeviceMobileDataState(final Long deviceMobileDataState) {
		this.deviceMobileDataState = deviceMobileDataState;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(final Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(final Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param mainBrokerId
	 *            the mainBrokerId to set
	 */
	public void setMainBrokerId(final Long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	/**
	 * @param operationDate
	 *            the operationDate to set
	 */
	public void setOperationDate(final Date operationDate) {
		this.operationDate = operationDate;
	}

	/**
	 * @param payerType
	 *            the payerType to set
	 */
	public void setPayerType(final Long payerType) {
		this.payerType = payerType;
	}

	/**
	 * @param paymentAgreementId
	 *            the paymentAgreementId to set
	 */
	public void setPaymentAgreementId(final Long paymentAgreementId) {
		this.paymentAgreementId = paymentAgreementId;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(final String price) {
		this.price = price;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public void setProvider(final Long provider) {
		this.provider = provider;
	}

	/**
	 * @param reductionAmount
	 *            the reductionAmount to set
	 */
	public void setReductionAmount(final String reductionAmount) {
		this.reductionAmount = reductionAmount;
	}

	/**
	 * @param salesAreaId
	 *            the salesAreaId to set
	 */
	public void setSalesAreaId(final Long salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	/**
	 * @param salesTypeId
	 *            the salesTypeId to set
	 */
	public void setSalesTypeId(final Long salesTypeId) {
		this.salesTypeId = salesTypeId;
	}

	/**
	 * @param settlementPeriod
	 *            the settlementPeriod to set
	 */
	public void setSettlementPeriod(final String settlementPeriod) {
		this.settlementPeriod = settlementPeriod;
	}

	/**
	 * @param settlementPeriodStatus
	 *            the settlementPeriodStatus to set
	 */
	public void setSettlementPeriodStatus(final Integer settlementPeriodStatus) {
		this.settlementPeriodStatus = settlementPeriodStatus;
	}

	/**
	 * @param sign
	 *            the sign to set
	 */
	public void setSign(final String sign) {
		this.sign = sign;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(final SalesDocument data) {

		// The data id is a Long and this model keeps it as a String; a null id stays null.
		setId(data.getId() != null ? data.getId().toString() : null);

		setClientId(data.getClientId());

		// Throws NullPointerException when the data has no customer data; the customer's server
		// key is required here (toData gives it back as the customer id).
		setCustomerId(data.getCustomerData().getCustomerId());
		if (data.getStateLookup() != null) {
			this.addressId = data.getStateLookup().getOwnerId();
		}

		setSign(data.getSign());
		setDate(data.getDate());
		setLastModifiedDate(data.getLastModifiedDate());

		// Reads the sales office through two nested calls with no null checks, so both must be
		// present.
		this.salesOfficeId = data.getUserLocationPeriod().getLocation().getSecondaryId();

		// Each link of the tour chain is checked, and any missing link clears the tour id rather
		// than keeping an old value. The server's key of the tour (SRV_PK: the tour loaders' secondaryId).
		if (data.getTourItemActivity() != null
				&& data.getTourItemActivity().getTourItem() != null
				&& data.getTourItemActivity().getTourItem().getTour() != null) {
			setTourId(data.getTourItemActivity().getTourItem().getTour().getSecondaryId());
		} else {
			setTourId(null);
		}

		this.paymentAgreementId = data.getPaymentAgreement() == null ? null
				: data.getPaymentAgreement().getOwnerId();

		// The area id is read with getSecondId and written back in toData with setSecondId.
		this.salesAreaId = data.getSalesArea() != null ? data.getSalesArea()
				.getSecondId() : null;
		// The Double price is sent as plain decimal text (no exponent).
		this.price = data.getPrice() != null ? java.math.BigDecimal.valueOf(data.getPrice()).toPlainString() : null;
		this.setNetPrice(data.getNetPrice());
		// The addition and reduction amounts of the data are carried as text; toData maps them
		// back the same way.
		this.additionAmount = data.getAdditionAmount();
		this.reductionAmount = data.getReductionAmount();

		if (data.getLocation() != null) {
			final LocationRecord loc = data.getLocation();

			this.setLatitude(loc.getLatitude());
			this.setLongitude(loc.getLongitude());
			this.setAccuracy(loc.getAccuracy());
			// The provider sort key is parsed as a number; a non-numeric key throws
			// NumberFormatException.
			if (loc.getProviderType() != null) {
				this.setProvider(Long.valueOf(loc.getProviderType().getSortKey()));
			}
		}

		this.operationDate = data.getOperationDate();

		// Currency, user sale office and payer are read without null checks and must be set on the
		// data.
		this.setCurrencyId(data.getCurrency().getId());
		this.salesTypeId = data.getUserCyvoTro().getLinkedId();

		// Payer type comes from the payer sort key, which must be numeric.
		this.payerType = Long.valueOf(data.getPayer().getSortKey());
		this.setDescription(data.getDescription());
		this.settlementPeriod = data.getComment();
		this.settlementPeriodStatus = data.getSequence();
		// The device change date copies the data's last modified date, the same value set as this
		// document's last modified date above.
		this.deviceChangeDate = data.getLastModifiedDate();

		// The mobile data state is taken from the customer entry's sort key and left unchanged
		// when that entry is absent.
		if (data.getDeviceMobileDataState() != null) {
			this.deviceMobileDataState = Long.valueOf(data.getDeviceMobileDataState().getSortKey());
		}

		if (data.getBroker() != null) {
			this.mainBrokerId = data.getBroker().getSrvPk();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public SalesDocument toData() {
		// The subclass factory decides the concrete SalesDocument type; every field below is
		// filled on that instance.
		final SalesDocument saleDoc = newDrataNoDataObj();

		saleDoc.setDate(getDate());
		saleDoc.setId(getId() != null ? Long.valueOf(getId()) : null);
		saleDoc.setClientId(getClientId());
		final Customer2 customer = new Customer2();
		customer.setCustomerId(getCustomerId());
		saleDoc.setCustomerData(customer);

		// A state lookup is always attached, even when addressId is null.
		final Settings2 settings = new Settings2();
		settings.setOwnerId(this.addressId);
		saleDoc.setStateLookup(settings);

		if (this.paymentAgreementId != null) {
			final Profile profile = new Profile();
			profile.setOwnerId(this.paymentAgreementId);
			saleDoc.setPaymentAgreement(profile);
		}

		if (this.salesAreaId != null) {
			final ContactLink contactLink = new ContactLink();
			contactLink.setSecondId(this.salesAreaId);
			saleDoc.setSalesArea(contactLink);
		}

		saleDoc.setPrice(this.price);
		saleDoc.setNetPrice(this.getNetPrice());
		saleDoc.setAdditionAmount(this.additionAmount);
		saleDoc.setReductionAmount(this.reductionAmount);

		LocationRecord location = null;
		// A location is built only when both coordinates are set; accuracy alone is not enough,
		// and otherwise the location is set to null.
		if (this.latitude != null && this.longitude != null) {
			location = new LocationRecord();
			location.setLatitude(this.latitude);
			location.setLongitude(this.longitude);
			location.setAccuracy(this.accuracy);

			final NamedEntry providerType = new NamedEntry();
			providerType.setCode("LOCATION_PROVIDER_TYPE");
			// A missing provider is written as sort key "1".
			if (this.provider != null) {
				providerType.setSortKey(this.provider.toString());
			} else {
				providerType.setSortKey("1");
			}
			location.setProviderType(providerType);

			final NamedEntry status = new NamedEntry();
			status.setCode("LOCATION_STATUS_TYPE");
			// Every written location gets status sort key "2".
			status.setSortKey("2");
			location.setStatus(status);
		}
		saleDoc.setLocation(location);

		saleDoc.setOperationDate(this.operationDate);

		final Order2 currency = new Order2();
		currency.setOwnerId(getCurrencyId());
		saleDoc.setCurrency(currency);

		final SalesArea2 userOffice = new SalesArea2();
		userOffice.setLinkedId(this.salesTypeId);
		saleDoc.setUserCyvoTro(userOffice);

		final NamedEntry payer = new NamedEntry();
		payer.setCode("PAYER_TYPE");
		// Throws NullPointerException when payerType was never set.
		payer.setSortKey(this.payerType.toString());
		saleDoc.setPayer(payer);

		saleDoc.setDescription(getDescription());
		saleDoc.setComment(this.settlementPeriod);
		saleDoc.setSequence(this.settlementPeriodStatus);

		// The sales office is written into a user location period, not into the sales office info
		// it is read from in fromData.
		if (this.salesOfficeId != null) {
			final Account2 location2 = new Account2();
			location2.setSecondaryId(this.salesOfficeId);
			final UserLocationPeriod tourInfo = new UserLocationPeriod();
			tourInfo.setLocation(location2);
			saleDoc.setUserLocationPeriod(tourInfo);
		}


		if (this.deviceMobileDataState != null) {
			final NamedEntry deviceMobileDataState = new NamedEntry();
			deviceMobileDataState.setCode("DEVICE_MOBILE_DATA_STATE");
			deviceMobileDataState.setSortKey(this.deviceMobileDataState
					.toString());
			saleDoc.setDeviceMobileDataState(deviceMobileDataState);
		}

		// A broker built from mainBrokerId alone is replaced below when a full mainBroker object
		// is present.
		if (this.mainBrokerId != null) {
			final MainBrokerData data = new MainBrokerData();
			data.setSrvPk(mainBrokerId);
			saleDoc.setBroker(data);
		}

		// A server key is copied from mainBrokerId only when the broker has none, so an existing
		// key wins; this changes the held mainBroker object itself.
		if (this.mainBroker != null) {
			// a broker without server key takes it from mainBrokerId
			if (this.mainBroker.getSrvPk() == null
					&& this.mainBrokerId != null) {
				this.mainBroker.setSrvPk(this.mainBrokerId);
			}
			saleDoc.setBroker(this.mainBroker);
		}

		return saleDoc;
	}

}
