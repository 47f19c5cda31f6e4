package app.model2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.numeric.AutoCompleteItem;

/** A customer with its addresses, contacts, tags and lookups, as the DAOs and services carry it. */
public class Customer2 implements AutoCompleteItem {
	private Long id;
	private Long serverId;
	private Long customerId;
	private String guid;
	private String code;
	private String secondCode;
	private String registrationCode;
	private String registrationNumber;
	private String name;
	private String displayName;
	private String title;
	private String subtitle;
	private String firstName;
	private String lastName;
	private String fatherName;
	private String secondaryName;
	private String companyName;
	private String tradeName;
	private String economicCode;
	private String nationalCode;
	private String idNumber;
	private String phoneNumber;
	private String mobileNumber;
	private String phone;
	private String mobile;
	private String primaryPhone;
	private String secondaryPhone;
	private String fax;
	private String email;
	private String postalCode;
	private String address;
	private String primaryAddress;
	private String secondaryAddress;
	private String city;
	private String contact;
	private String description;
	private String taxCode;
	private String netCode;
	private String legalNature;
	private String lastVisit;
	private String currentCredit;
	private Long state;
	private Long statusType;
	private Long customerTypeId;
	private Long flagId;
	private Long father;
	private Long parent;
	private Long lastUpdate;
	private Long lastUpdateInMillis;
	private Boolean canSellTo;
	private Date birthDate;
	private Date birthdate;
	private Date changeDate;
	private Long syncDate;
	private Date imagesLastFetchDate;
	private NamedEntry status;
	private NamedEntry customerType;
	private NamedEntry partyType;
	private NamedEntry personType;
	private NamedEntry flag;
	private NamedEntry sendingType;
	private Customer2 parentCustomer;
	private Customer2 owner;
	private Customer3 profile;
	private List<Long> brokerIds;
	private List<Settings2> addresses;
	private List<Settings2> items;
	private List<Settings2> settings;
	private List<Settings2> settingsList;
	private List<Settings2> contacts;
	private List<Attribute> attributes;
	private List<Attachment> attachments;
	private List<Attachment> images;
	private List<ChildCustomer> extraFields;
	private List<Unavailability> unavailabilities;
	private List<SelectableItem> bankAccounts;
	private List<Object> activities;
	private List<Attachment> installments;
	private List<Object> calendarReminders;
	private List<Object> noTransactionReasons;
	private Object extraInfo;
	private Object defaultPartner;
	private Object fixedPartner;
	private Object partnerRole;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	/** The server key (SRV_PK): one value with serverId, which the DAOs' reads set. */
	public Long getSrvPk() { return serverId; }
	public void setSrvPk(Long srvPk) { this.serverId = srvPk; }
	public Long getServerId() { return serverId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
	/** The server key (SRV_PK) under the name CustomerDao's insert uses; its reads set it as serverId. */
	public Long getServerPk() { return serverId; }
	public void setServerPk(Long serverPk) { this.serverId = serverPk; }
	/** The customer's server key, as the server models name it: one value with the server id. */
	public Long getCustomerId() { return serverId; }
	public void setCustomerId(Long customerId) { this.serverId = customerId; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getSecondCode() { return secondCode; }
	public void setSecondCode(String secondCode) { this.secondCode = secondCode; }
	public String getRegistrationCode() { return registrationCode; }
	public void setRegistrationCode(String registrationCode) { this.registrationCode = registrationCode; }
	public String getRegistrationNumber() { return registrationNumber; }
	public void setRegistrationNumber(String registrationNumber) { this.registrationNumber = registrationNumber; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	/** The customer's title is his name (NAME, as the DAOs set it), which the print previews show. */
	public String getTitle() { return name; }
	public void setTitle(String title) { this.name = title; }
	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getFatherName() { return fatherName; }
	public void setFatherName(String fatherName) { this.fatherName = fatherName; }
	public String getSecondaryName() { return secondaryName; }
	public void setSecondaryName(String secondaryName) { this.secondaryName = secondaryName; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getTradeName() { return tradeName; }
	public void setTradeName(String tradeName) { this.tradeName = tradeName; }
	public String getEconomicCode() { return economicCode; }
	public void setEconomicCode(String economicCode) { this.economicCode = economicCode; }
	public String getNationalCode() { return nationalCode; }
	public void setNationalCode(String nationalCode) { this.nationalCode = nationalCode; }
	public String getIdNumber() { return idNumber; }
	public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getMobileNumber() { return mobileNumber; }
	public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	// The phone dialog's names for the numbers the customer is stored with (its icons: mobile first).
	public String getPrimaryPhone() { return mobileNumber; }
	public void setPrimaryPhone(String primaryPhone) { this.mobileNumber = primaryPhone; }
	public String getSecondaryPhone() { return phoneNumber; }
	public void setSecondaryPhone(String secondaryPhone) { this.phoneNumber = secondaryPhone; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getPrimaryAddress() { return primaryAddress; }
	public void setPrimaryAddress(String primaryAddress) { this.primaryAddress = primaryAddress; }
	public String getSecondaryAddress() { return secondaryAddress; }
	public void setSecondaryAddress(String secondaryAddress) { this.secondaryAddress = secondaryAddress; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTaxCode() { return taxCode; }
	public void setTaxCode(String taxCode) { this.taxCode = taxCode; }
	public String getNetCode() { return netCode; }
	public void setNetCode(String netCode) { this.netCode = netCode; }
	public String getLegalNature() { return legalNature; }
	public void setLegalNature(String legalNature) { this.legalNature = legalNature; }
	public String getLastVisit() { return lastVisit; }
	public void setLastVisit(String lastVisit) { this.lastVisit = lastVisit; }
	public String getCurrentCredit() { return currentCredit; }
	public void setCurrentCredit(String currentCredit) { this.currentCredit = currentCredit; }
	public Long getState() { return state; }
	public void setState(Long state) { this.state = state; }
	/** The customer's state (STATE, the server's state: 5 asks for the sales mode): one value under both names. */
	public Long getStatusType() { return state; }
	public void setStatusType(Long statusType) { this.state = statusType; }
	public Long getCustomerTypeId() { return customerTypeId; }
	public void setCustomerTypeId(Long customerTypeId) { this.customerTypeId = customerTypeId; }
	public Long getFlagId() { return flagId; }
	public void setFlagId(Long flagId) { this.flagId = flagId; }
	public Long getFather() { return father; }
	public void setFather(Long father) { this.father = father; }
	public Long getParent() { return parent; }
	public void setParent(Long parent) { this.parent = parent; }
	public Long getLastUpdate() { return lastUpdate; }
	public void setLastUpdate(Long lastUpdate) { this.lastUpdate = lastUpdate; }
	public Long getLastUpdateInMillis() { return lastUpdateInMillis; }
	public void setLastUpdateInMillis(Long lastUpdateInMillis) { this.lastUpdateInMillis = lastUpdateInMillis; }
	public Boolean getCanSellTo() { return canSellTo; }
	public void setCanSellTo(Boolean canSellTo) { this.canSellTo = canSellTo; }
	public Date getBirthDate() { return birthDate; }
	public void setBirthDate(Date birthDate) { this.birthDate = birthDate; }
	public Date getBirthdate() { return birthdate; }
	public void setBirthdate(Date birthdate) { this.birthdate = birthdate; }
	public Date getChangeDate() { return changeDate; }
	public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
	public Long getSyncDate() { return syncDate; }
	public void setSyncDate(Long syncDate) { this.syncDate = syncDate; }
	public Date getImagesLastFetchDate() { return imagesLastFetchDate; }
	public void setImagesLastFetchDate(Date imagesLastFetchDate) { this.imagesLastFetchDate = imagesLastFetchDate; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public NamedEntry getCustomerType() { return customerType; }
	public void setCustomerType(NamedEntry customerType) { this.customerType = customerType; }
	public NamedEntry getPartyType() { return partyType; }
	public void setPartyType(NamedEntry partyType) { this.partyType = partyType; }
	public NamedEntry getPersonType() { return personType; }
	public void setPersonType(NamedEntry personType) { this.personType = personType; }
	public NamedEntry getFlag() { return flag; }
	public void setFlag(NamedEntry flag) { this.flag = flag; }
	public NamedEntry getSendingType() { return sendingType; }
	public void setSendingType(NamedEntry sendingType) { this.sendingType = sendingType; }
	public Customer2 getParentCustomer() { return parentCustomer; }
	public void setParentCustomer(Customer2 parentCustomer) { this.parentCustomer = parentCustomer; }
	public Customer2 getOwner() { return owner; }
	public void setOwner(Customer2 owner) { this.owner = owner; }
	public Customer3 getProfile() { return profile; }
	public void setProfile(Customer3 profile) { this.profile = profile; }
	public List<Long> getBrokerIds() { return brokerIds; }
	public void setBrokerIds(List<Long> brokerIds) { this.brokerIds = brokerIds; }
	public List<Settings2> getAddresses() { return addresses; }
	public void setAddresses(List<Settings2> addresses) { this.addresses = addresses; }
	public List<Settings2> getItems() { return items; }
	public void setItems(List<Settings2> items) { this.items = items; }
	public List<Settings2> getSettings() { return settings; }
	public void setSettings(List<Settings2> settings) { this.settings = settings; }
	public List<Settings2> getSettingsList() { return settingsList; }
	public void setSettingsList(List<Settings2> settingsList) { this.settingsList = settingsList; }
	public List<Settings2> getContacts() { return contacts; }
	public void setContacts(List<Settings2> contacts) { this.contacts = contacts; }
	public List<Attribute> getAttributes() { return attributes; }
	public void setAttributes(List<Attribute> attributes) { this.attributes = attributes; }
	// The customer's group tags: Customer.toData sets them as attributes, CustomerDao's saves read them under these names.
	public List<Attribute> getCustomerTags() { return attributes; }
	public void setCustomerTags(List<Attribute> customerTags) { this.attributes = customerTags; }
	public List<Attribute> getCustomerGroups() { return attributes; }
	public void setCustomerGroups(List<Attribute> customerGroups) { this.attributes = customerGroups; }
	public List<Attachment> getAttachments() { return attachments; }
	public void setAttachments(List<Attachment> attachments) { this.attachments = attachments; }
	public List<Attachment> getImages() { return images; }
	public void setImages(List<Attachment> images) { this.images = images; }
	public List<ChildCustomer> getExtraFields() { return extraFields; }
	public void setExtraFields(List<ChildCustomer> extraFields) { this.extraFields = extraFields; }
	public List<Unavailability> getUnavailabilities() { return unavailabilities; }
	public void setUnavailabilities(List<Unavailability> unavailabilities) { this.unavailabilities = unavailabilities; }
	public List<ChildCustomer> getCustomFields() { return extraFields; }
	public void setCustomFields(List<ChildCustomer> customFields) { this.extraFields = customFields; }
	public List<SelectableItem> getBankAccounts() { return bankAccounts; }
	public void setBankAccounts(List<SelectableItem> bankAccounts) { this.bankAccounts = bankAccounts; }
	public List<Object> getActivities() { return activities; }
	public void setActivities(List<Object> activities) { this.activities = activities; }
	public List<Attachment> getInstallments() { return installments; }
	public void setInstallments(List<Attachment> installments) { this.installments = installments; }
	public List<Object> getCalendarReminders() { return calendarReminders; }
	public void setCalendarReminders(List<Object> calendarReminders) { this.calendarReminders = calendarReminders; }
	public List<Object> getNoTransactionReasons() { return noTransactionReasons; }
	public void setNoTransactionReasons(List<Object> noTransactionReasons) { this.noTransactionReasons = noTransactionReasons; }
	/** The extension row's party type, which the customer insert checks (as the update checks getPartyType). */
	public Object getExtension() { return partyType; }
	/** The extension row's customer type, which the customer insert checks (as the update checks getCustomerType). */
	public Object getExtensionInfo() { return customerType; }
	public Object getExtraInfo() { return extraInfo; }
	public void setExtraInfo(Object extraInfo) { this.extraInfo = extraInfo; }
	public Object getDefaultPartner() { return defaultPartner; }
	public void setDefaultPartner(Object defaultPartner) { this.defaultPartner = defaultPartner; }
	public Object getFixedPartner() { return fixedPartner; }
	public void setFixedPartner(Object fixedPartner) { this.fixedPartner = fixedPartner; }
	public Object getPartnerRole() { return partnerRole; }
	public void setPartnerRole(Object partnerRole) { this.partnerRole = partnerRole; }

	public boolean isCanSellTo() { return Boolean.TRUE.equals(canSellTo); }
	public boolean hasVisitorPlan() { return brokerIds != null && !brokerIds.isEmpty(); }

	public List<ChildCustomer> getChildCustomers() { return extraFields; }
	public List<Unavailability> getViewStates() { return unavailabilities; }
	public String getLabel() { return name; }
	public Long getStatusId() { return state; }
	/** The local id. */
	public Long getFirstId() { return id; }
	/** Sets the local id. */
	public void setFirstId(Long firstId) { this.id = firstId; }
	/** The server key. */
	public Long getSecondId() { return serverId; }
	/** Sets the server key. */
	public void setSecondId(Long secondId) { this.serverId = secondId; }
	public String getCustomerCode() { return code; }
	/** The customer lists' autocomplete rows (DrataNoListAdapter, CatalogAutoCompleteAdapter) show its code and name. */
	@Override public String getAutoCompleteCode() { return code; }
	@Override public String getAutoCompleteText() { return name; }
	@Override public String getAutoCompleteSummary() { return null; }
	@Override public boolean isSelected() { return false; }
	/** The name parts that the printed documents show; the title stands as the salutation. */
	public ContactNames getNames() { return new ContactNames(firstName, lastName, nationalCode, getTitle()); }
}
