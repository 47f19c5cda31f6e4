/*
 * Converts a detailed customer record between this model and Customer2. It covers personal and
 * company details, party and customer types, the parent link, addresses, unavailability periods,
 * extra fields and images. fromData reads the server id into id, turns NamedEntry sort keys into
 * numbers, and passes each list entry to its model class's fromData, keeping only image-type
 * attachments. toData does the reverse into a new Customer2: it rebuilds NamedEntry values with
 * fixed codes and always sets all four lists. Unlike Customer, it uses AddressExtraInfo addresses
 * and sends no id, brokers or bank accounts.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attachment;
import app.model2.ChildCustomer;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Settings2;
import app.model2.Unavailability;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerExtraInfo implements ModelConvertor<Customer2> {

    /**
     * fromData fills this from the server id, but toData writes no id or server id back.
     */
    private Long id;

    /**
     * Copied in both directions, unlike id.
     */
    private String guid;

    private String secondCode;

    /**
     * partyType and customerType are the numeric sort keys of NamedEntry values: fromData parses
     * them and toData rebuilds them.
     */
    private Long partyType;

    private Long customerType;

    /**
     * Local id of the parent customer, read from and written to the parent's id field only.
     */
    private Long parentCustomerID;

    private String companyName;

    private String firstName;
    private String lastName;

    private String fatherName;
    private String economicCode;

    private String registrationCode;
    /**
     * Stored in the data model's national code field in both directions.
     */
    private String nationalID;
    private String idNumber;
    private Date birthDate;
    private String phoneNumber;
    private String mobileNumber;
    /**
     * Addresses, unavailabilities, extra fields and images each convert through their own model
     * class, in both directions.
     */
    private List<AddressExtraInfo> addresses;

    private List<CustomerUnavailability> customerUnavailabilityInfos;

    private List<CustomerExtraField> extraFields;
    /**
     * Backs both getImages/setImages and getCustomerImages/setCustomerImages, which read and write
     * this same list.
     */
    private List<CustomerImage> images;

    private Long state;

    public List<AddressExtraInfo> getAddresses() {
        return addresses;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public List<CustomerImage> getImages() {
        return images;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public List<CustomerImage> getCustomerImages() {
        return images;
    }

    public Long getCustomerType() {
        return customerType;
    }

    public List<CustomerUnavailability> getCustomerUnavailabilityInfos() {
        return customerUnavailabilityInfos;
    }

    public String getEconomicCode() {
        return economicCode;
    }

    public List<CustomerExtraField> getExtraFields() {
        return extraFields;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGuid() {
        return guid;
    }

    public Long getId() {
        return id;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNationalID() {
        return nationalID;
    }

    public Long getParentCustomerID() {
        return parentCustomerID;
    }

    public Long getPartyType() {
        return partyType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public Long getState() {
        return state;
    }

    public void setAddresses(List<AddressExtraInfo> addresses) {
        this.addresses = addresses;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCustomerImages(List<CustomerImage> images) {
        this.images = images;
    }

    public void setCustomerType(Long customerType) {
        this.customerType = customerType;
    }

    public void setCustomerUnavailabilityInfos(List<CustomerUnavailability> customerUnavailabilityInfos) {
        this.customerUnavailabilityInfos = customerUnavailabilityInfos;
    }

    public void setEconomicCode(String economicCode) {
        this.economicCode = economicCode;
    }

    public void setExtraFields(List<CustomerExtraField> extraFields) {
        this.extraFields = extraFields;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setImages(List<CustomerImage> images) {
        this.images = images;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNationalID(String nationalID) {
        this.nationalID = nationalID;
    }

    public void setParentCustomerID(Long parentCustomerID) {
        this.parentCustomerID = parentCustomerID;
    }

    public void setPartyType(Long partyType) {
        this.partyType = partyType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public void setSecondCode(String secondCode) {
        this.secondCode = secondCode;
    }

    public void setState(Long state) {
        this.state = state;
    }

    @Override
    public void fromData(Customer2 dataModel) {
        // the server's key (the answer's customerId is stored as SRV_PK); none for a new customer
        this.setId(dataModel.getServerId());
        this.setGuid(dataModel.getGuid());
        this.setSecondCode(dataModel.getSecondCode());
        // Type fields are parsed with Long.valueOf, so "2" gives 2. A null entry gives null, and a
        // non-numeric key throws NumberFormatException.
        this.setPartyType((dataModel.getPartyType() == null) ? null : Long.valueOf(dataModel.getPartyType().getSortKey()));
        this.setCustomerType((dataModel.getCustomerType() == null) ? null : Long.valueOf(dataModel.getCustomerType().getSortKey()));
        // Takes the parent's id, not its server id; with no parent the value is null.
        this.setParentCustomerID((dataModel.getParentCustomer() == null) ? null : dataModel.getParentCustomer().getId());
        this.setCompanyName(dataModel.getCompanyName());
        this.setFirstName(dataModel.getFirstName());
        this.setState(dataModel.getState());
        this.setLastName(dataModel.getLastName());
        this.setFatherName(dataModel.getFatherName());
        this.setEconomicCode(dataModel.getEconomicCode());
        this.setRegistrationCode(dataModel.getRegistrationCode());
        // nationalID is filled from the data model's national code.
        this.setNationalID(dataModel.getNationalCode());
        this.setIdNumber(dataModel.getIdNumber());
        this.setBirthDate(dataModel.getBirthDate() != null ? dataModel.getBirthDate() : null);
        this.setPhoneNumber(dataModel.getPhoneNumber());
        this.setMobileNumber(dataModel.getMobileNumber());
        // Addresses are replaced only when the source holds some; a null or empty list keeps the
        // current value. The same rule holds for unavailabilities and extra fields below.
        if (dataModel.getAddresses() != null && !dataModel.getAddresses().isEmpty()) {
            List<Settings2> serverModelAddresses = dataModel.getAddresses();
            List<AddressExtraInfo> convertorAddresses = new ArrayList<>();
            for (Settings2 serverModelAddress : serverModelAddresses) {
                AddressExtraInfo convertorAddress = new AddressExtraInfo();
                convertorAddress.fromData(serverModelAddress);
                convertorAddresses.add(convertorAddress);
            }
            this.setAddresses(convertorAddresses);
        }
        // Each unavailability is converted by CustomerUnavailability.fromData, in source order.
        if (dataModel.getUnavailabilities() != null && !dataModel.getUnavailabilities().isEmpty()) {
            List<Unavailability> serverModelUnavailabilities = dataModel.getUnavailabilities();
            List<CustomerUnavailability> convertorUnavailabilities = new ArrayList<>();
            for (Unavailability serverModelUnavailability : serverModelUnavailabilities) {
                CustomerUnavailability convertorUnavailability = new CustomerUnavailability();
                convertorUnavailability.fromData(serverModelUnavailability);
                convertorUnavailabilities.add(convertorUnavailability);
            }
            this.setCustomerUnavailabilityInfos(convertorUnavailabilities);
        }
        // Each ChildCustomer becomes a CustomerExtraField, whose fromData accepts a missing parent
        // or kind.
        if (dataModel.getExtraFields() != null && !dataModel.getExtraFields().isEmpty()) {
            List<ChildCustomer> serverModelExtraFields = dataModel.getExtraFields();
            List<CustomerExtraField> convertorExtraFields = new ArrayList<>();
            for (ChildCustomer serverModelExtraField : serverModelExtraFields) {
                CustomerExtraField convertorExtraField = new CustomerExtraField();
                convertorExtraField.fromData(serverModelExtraField);
                convertorExtraFields.add(convertorExtraField);
            }
            this.setExtraFields(convertorExtraFields);
        }

        // Only attachments of type "1" are treated as customer images
        if (dataModel.getImages() != null && !dataModel.getImages().isEmpty()) {
            List<Attachment> serverModelImages = dataModel.getImages();
            List<CustomerImage> convertorImages = new ArrayList<>();
            for (Attachment serverModelImage : serverModelImages) {
                // The match is on the attachment type's sort key, so every incoming image must
                // carry an attachment type. Attachments with any other sort key are dropped
                // without error.
                if (serverModelImage.getAttachmentType().getSortKey().equalsIgnoreCase("1")) {
                    CustomerImage convertorImage = new CustomerImage();
                    convertorImage.fromData(serverModelImage);
                    convertorImages.add(convertorImage);
                }
            }
            // Images are replaced only when at least one matched, so a list holding only non-image
            // attachments leaves the previous images in place.
            if (!convertorImages.isEmpty())
                this.setCustomerImages(convertorImages);
        }
    }

    @Override
    public Customer2 toData() {
        // Starts from an empty Customer2 and leaves its id and server id unset. Each list below is
        // set, and is empty when its source is null or empty.
        Customer2 dataModel = new Customer2();
        dataModel.setGuid(this.guid);
        dataModel.setSecondCode(this.secondCode);

        // partyType goes out as a NamedEntry with the code PARTY_TYPE and the number as sort key,
        // so 2 becomes "2", which fromData parses back to 2.
        if (this.partyType != null) {
            NamedEntry partyType = new NamedEntry();
            partyType.setSortKey(this.partyType.toString());
            partyType.setCode("PARTY_TYPE");
            dataModel.setPartyType(partyType);
        }

        // customerType uses the same shape, under the code CUSTOMER_TYPE.
        if (this.customerType != null) {
            NamedEntry customerType = new NamedEntry();
            customerType.setSortKey(this.customerType.toString());
            customerType.setCode("CUSTOMER_TYPE");
            dataModel.setCustomerType(customerType);
        }

        // This parent stub carries only the local id, while Customer.toData sets both id and
        // server id on its stub.
        if (this.parentCustomerID != null) {
            Customer2 parentCustomer = new Customer2();
            parentCustomer.setId(this.parentCustomerID);
            dataModel.setParentCustomer(parentCustomer);
        }
        dataModel.setCompanyName(this.companyName);
        dataModel.setFirstName(this.firstName);
        dataModel.setLastName(this.lastName);
        dataModel.setFatherName(this.fatherName);
        dataModel.setEconomicCode(this.economicCode);
        dataModel.setRegistrationCode(this.registrationCode);
        // nationalID goes back into the national code field, matching fromData.
        dataModel.setNationalCode(this.nationalID);
        dataModel.setIdNumber(this.idNumber);
        dataModel.setState(this.state);
        dataModel.setBirthDate((this.birthDate == null) ? null : this.birthDate);

        // Each address converts itself through AddressExtraInfo.toData.
        List<Settings2> serverAddresses = new ArrayList<>();
        if (this.addresses != null && !this.addresses.isEmpty()) {
            List<AddressExtraInfo> convertorAddresses = this.addresses;
            for (AddressExtraInfo convertorAddress : convertorAddresses) {
                serverAddresses.add(convertorAddress.toData());
            }
        }
        dataModel.setAddresses(serverAddresses);

        List<Unavailability> unavailabilities = new ArrayList<>();
        if (this.customerUnavailabilityInfos != null && !this.customerUnavailabilityInfos.isEmpty()) {
            List<CustomerUnavailability> convertorUnavailabilities = this.customerUnavailabilityInfos;
            for (CustomerUnavailability convertorUnavailability : convertorUnavailabilities) {
                unavailabilities.add(convertorUnavailability.toData());
            }
        }
        dataModel.setUnavailabilities(unavailabilities);

        List<ChildCustomer> extraFields = new ArrayList<>();
        if (this.extraFields != null && !this.extraFields.isEmpty()) {
            List<CustomerExtraField> convertorExtraFields = this.extraFields;
            for (CustomerExtraField convertorExtraField : convertorExtraFields) {
                extraFields.add(convertorExtraField.toData());
            }
        }
        dataModel.setExtraFields(extraFields);

        // CustomerImage.toData stamps each image with attachment type "1", so images written here
        // pass the image filter in fromData when read back.
        List<Attachment> serverImages = new ArrayList<>();
        if (this.images != null && !this.images.isEmpty()) {
            List<CustomerImage> convertorImages = this.images;
            for (CustomerImage convertorImage : convertorImages) {
                serverImages.add(convertorImage.toData());
            }
        }
        dataModel.setImages(serverImages);

        dataModel.setMobileNumber(this.mobileNumber);
        dataModel.setPhoneNumber(this.phoneNumber);

        return dataModel;
    }

}
