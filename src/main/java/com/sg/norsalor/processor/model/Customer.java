/*
 * Converts a customer between this processor model and the Customer2 data model, in both
 * directions. fromData copies the plain fields and rebuilds addresses and bank accounts through
 * the Address and CustomerBankAccount converters. toData builds a new Customer2 in several steps:
 * it turns categories into one attribute per tag, wraps the type and the parent id in small
 * reference objects, and resolves broker ids through the broker repository from ServiceLocator.
 * The two directions are not symmetric: toData writes categories, parent, selling flag and
 * brokers, but fromData never reads them.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attribute;
import app.model2.ContactProfile;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.SelectableItem;
import app.model2.Settings2;

import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;

import app.service.BrokerRepository;

import app.sales.ServiceLocator;

public class Customer implements ModelConvertor<Customer2> {

    /**
     * Set only through setCanSellTo, which takes a primitive, and read only by toData; fromData
     * leaves it untouched.
     */
    private Boolean canSellTo;

    /**
     * Numeric form of the customer type: fromData parses it from the type's sort key, and toData
     * writes it back as that sort key.
     */
    private Long type;

    private String code;

    private Long id;

    private String name;

    /**
     * Used only by toData, which turns each tag of each category into an attribute; fromData never
     * sets this list.
     */
    private List<Category> categories;

    private Long state;

    private List<Address> addresses;

    private String secondCode;

    private String economicCode;

    private String nationalCode;

    private String phoneNumber;

    private String mobileNumber;

    private Long parentId;

    private List<CustomerBankAccount> bankAccounts;

    /**
     * Starts as an empty list, so toData sends an empty broker list when nothing was set. toData
     * looks up each entry as a broker server key.
     */
    private List<Long> brokerIds = new ArrayList<>();

    public String getNationalCode() {
        return nationalCode;
    }

    public String getCode() {
        return code;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public String getName() {
        return name;
    }

    public Long getState() {
        return state;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public String getEconomicCode() {
        return economicCode;
    }

    public Long getId() {
        return id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public Long getParentId() {
        return parentId;
    }

    public boolean getCanSellTo(){
        return canSellTo;
    }



    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSecondCode(String secondCode) {
        this.secondCode = secondCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public void setEconomicCode(String economicCode) {
        this.economicCode = economicCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCanSellTo(boolean canSellTo) {
        this.canSellTo = canSellTo;
    }


    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public List<CustomerBankAccount> getBankAccounts() {
            return bankAccounts;
    }

    public void setBankAccounts(List<CustomerBankAccount> bankAccounts) {
            this.bankAccounts = bankAccounts;
    }

    public List<Long> getBrokerIds() {
        return brokerIds;
    }

    public void setBrokerIds(List<Long> brokerIds) {
        this.brokerIds = brokerIds;
    }

    @Override
    public void fromData(Customer2 dataModel) {
        // Fields this method does not feed (categories, parentId, canSellTo, brokerIds) keep
        // whatever this object held before.
        this.setId(dataModel.getId());
        this.setCode(dataModel.getCode());
        this.setSecondCode(dataModel.getSecondCode());
        this.setName(dataModel.getName());
        this.setState(dataModel.getState());
        // Without a customer type the previous type stays. The sort key must parse as a long, so
        // "3" gives 3; a non-numeric key makes Long.valueOf throw NumberFormatException.
        if (dataModel.getCustomerType() != null)
            this.setType(Long.valueOf(dataModel.getCustomerType().getSortKey()));
        // Addresses are replaced only when the source has at least one, so a null or empty source
        // list leaves the current addresses in place.
        if (dataModel.getAddresses() != null && !dataModel.getAddresses().isEmpty()) {
            List<Settings2> serverModelAddresses = dataModel.getAddresses();
            List<Address> convertorAddresses = new ArrayList<>();
            for (Settings2 serverModelAddress : serverModelAddresses) {
                Address convertorAddress = new Address();
                convertorAddress.fromData(serverModelAddress);
                convertorAddresses.add(convertorAddress);
            }
            this.setAddresses(convertorAddresses);
        }
        this.setEconomicCode(dataModel.getEconomicCode());
        this.setNationalCode(dataModel.getNationalCode());
        this.setPhoneNumber(dataModel.getPhoneNumber());
        this.setMobileNumber(dataModel.getMobileNumber());
        
        // The same rule holds for bank accounts: each SelectableItem goes through
        // CustomerBankAccount.fromData, and a null or empty list keeps the old accounts.
        if (dataModel.getBankAccounts() != null && !dataModel.getBankAccounts().isEmpty()) {
            List<SelectableItem> serverModelBankAccounts = dataModel.getBankAccounts();
            List<CustomerBankAccount> convertorBankAccounts = new ArrayList<>();
            for (SelectableItem serverModelBankAccount : serverModelBankAccounts) {
                CustomerBankAccount convertorBankAccount = new CustomerBankAccount();
                convertorBankAccount.fromData(serverModelBankAccount);
                convertorBankAccounts.add(convertorBankAccount);
            }
            this.setBankAccounts(convertorBankAccounts);
        }
    }

    @Override
    public Customer2 toData() {
        // Builds a new Customer2 on each call. Every list on it is set, and is empty when the
        // source field is null or empty.
        Customer2 dataModel = new Customer2();
        dataModel.setId(this.getId());
        // The server's id is the SRV_PK CustomerDao stores and finds the customer by.
        dataModel.setServerId(this.getId());
        // Gives one attribute per tag, each pointing back to its category through a ContactProfile
        // whose secondId is the category id. Two categories with three and one tags give four
        // attributes; null categories give an empty list.
        List<Attribute> attributes = new ArrayList<>();
        for (Category category : this.categories != null ? this.categories : new ArrayList<Category>()) {
            for (Tag tag : category.getTags()) {
                Attribute attribute = new Attribute();
                attribute.setSrvPk(tag.getId());
                ContactProfile contactProfile = new ContactProfile();
                contactProfile.setSecondId(category.getId());
                attribute.setCategory(contactProfile);
                attributes.add(attribute);
            }
        }
        dataModel.setAttributes(attributes);
        List<Settings2> serverSettings = new ArrayList<>();
        if(this.addresses != null && !this.addresses.isEmpty()) {
            for (Address address : this.addresses) {
                serverSettings.add(address.toData());
            }
        }
        dataModel.setAddresses(serverSettings);
        dataModel.setName(this.getName());
        dataModel.setCode(this.getCode());
        dataModel.setSecondCode(this.getSecondCode());
        dataModel.setState(this.getState());
        // The type goes out as a NamedEntry with the code CUSTOMER_TYPE and the number as sort
        // key, so type 3 becomes sort key "3", the form fromData parses back.
        if (this.type != null) {
            NamedEntry customerType = new NamedEntry();
            customerType.setSortKey(type.toString());
            customerType.setCode("CUSTOMER_TYPE");
            dataModel.setCustomerType(customerType);
        }

        // The parent is sent as a bare Customer2 that carries only the parent id, in both its id
        // and its server id.
        if (this.parentId != null) {
            Customer2 parentCustomer = new Customer2();
            parentCustomer.setId(parentId);
            parentCustomer.setServerId(parentId);
            dataModel.setParentCustomer(parentCustomer);
        }

        dataModel.setNationalCode(this.nationalCode);
        dataModel.setEconomicCode(this.economicCode);
        dataModel.setCanSellTo(this.canSellTo);
        dataModel.setPhoneNumber(this.phoneNumber);
        dataModel.setMobileNumber(this.mobileNumber);
        // Resolve the stored broker codes to the ids of known brokers; unknown ones are skipped
        if(this.brokerIds != null && !this.brokerIds.isEmpty()) {
            // The repository is fetched only when there are brokers to resolve. Example: with
            // brokerIds [10, 20], where only server key 10 is found and has local id 4, the
            // customer is sent with [4].
            BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();
            List<Long> ids = new ArrayList<>();
            for (Long brokerCode: this.brokerIds) {
                MainBrokerData mainBrokerData = brokerRepository.findBrokerBySrvPk(brokerCode);
                if(mainBrokerData != null)
                    ids.add(mainBrokerData.getId());
            }
            dataModel.setBrokerIds(ids);
        } else {
            dataModel.setBrokerIds(new ArrayList<Long>());
        }
        
        // Each bank account converts itself through CustomerBankAccount.toData.
        List<SelectableItem> selectableItems = new ArrayList<>();
        if (this.bankAccounts != null && !this.bankAccounts.isEmpty()) {
            for (CustomerBankAccount bankAccount : this.bankAccounts) {
                selectableItems.add(bankAccount.toData());
            }
        }
        dataModel.setBankAccounts(selectableItems);
        return dataModel;
    }
}
