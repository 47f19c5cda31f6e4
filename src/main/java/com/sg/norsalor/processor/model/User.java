/*
 * Holds a user's identity, role flags, device types, settings and access permissions, and turns
 * them into one UserLocationPeriod per sales office. toData first builds a single UserData from
 * the scalar fields and from each Setting and AccessPermission converted by its own toData. It
 * then pairs that same UserData instance with each office's converted Account2. With no sales
 * offices the result is an empty list, and the user's data then appears nowhere in the output.
 */
package com.sg.norsalor.processor.model;

import app.model2.Account2;
import app.model2.SettingData;
import app.model2.UserLocationPeriod;

import app.model3.Document2;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class User implements ModelConvertor<List<UserLocationPeriod>> {
    private Long id;
    private String name;
    private String password;
    private String code;
    /**
     * Neither constructor sets this. It stays null, and toData yields no periods, until
     * setSalesOffices is called.
     */
    private List<CyvoTro> salesOffices;
    private boolean isDistributionAgent;
    private boolean isHotSeller;
    private boolean isCollector;
    private boolean isVisitor;
    private boolean isAlternativeVisitor;
    /**
     * printerType and posType are not set by either constructor, so they stay 0 until their
     * setters run.
     */
    private int printerType;
    /**
     * Read and written through getPaymentDevice and setPaymentDevice, and passed to UserData as
     * the payment device.
     */
    private int posType;
    private  List<Setting> settings;
    private List<AccessPermission> accessPermissions;

    private String rahkaranUsername;

    public User(){}

    /**
     * Settings and permissions go through their setters, which store the lists as given. Printer
     * type, payment device, Rahkaran username and sales offices stay at their defaults here.
     */
    public User(Long id,
                String name,
                String password,
                String code,
                boolean isDistributionAgent,
                boolean isHotSeller,
                boolean isCollector,
                boolean isVisitor,
                boolean isAlternativeVisitor,
                List<Setting> settings,
                List<AccessPermission> accessPermissions
               ) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.code = code;
        this.isDistributionAgent = isDistributionAgent;
        this.isHotSeller = isHotSeller;
        this.isCollector = isCollector;
        this.isVisitor = isVisitor;
        this.isAlternativeVisitor = isAlternativeVisitor;
        this.setSettings(settings);
        this.setAccessPermissions(accessPermissions);
    }

    public int getPrinterType ( )
    {
        return printerType;
    }

    public int getPaymentDevice ( )
    {
        return posType;
    }

    public List < Setting > getSettings ( )
    {
        return settings;
    }

    public List < AccessPermission > getAccessPermissions ( )
    {
        return accessPermissions;
    }

    public String getRahkaranUsername ( )
    {
        return rahkaranUsername;
    }

    public void setPrinterType ( int printerType )
    {
        this.printerType = printerType;
    }

    public void setPaymentDevice ( int paymentDevice )
    {
        this.posType = paymentDevice;
    }

    public void setSettings ( List < Setting > settings )
    {
        this.settings = settings;
    }

    public void setAccessPermissions ( List < AccessPermission > accessPermissions )
    {
        this.accessPermissions = accessPermissions;
    }

    public void setRahkaranUsername ( String rahkaranUsername )
    {
        this.rahkaranUsername = rahkaranUsername;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public boolean getIsHotSeller() {
        return isHotSeller;
    }

    public boolean getIsDistributionAgent() {
        return isDistributionAgent;
    }

    public boolean getIsVisitor() {
        return isVisitor;
    }

    public boolean isAlternativeVisitor() {
        return isAlternativeVisitor;
    }

    public boolean getIsCollector() {
        return isCollector;
    }

    public List<CyvoTro> getSalesOffices() {
        return salesOffices;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsDistributionAgent(boolean isDistributionAgent) {
        this.isDistributionAgent = isDistributionAgent;
    }

    public void setAlternativeVisitor(boolean isAlternativeVisitor){
        this.isAlternativeVisitor = isAlternativeVisitor;
    }

    public void setIsHotSeller(boolean isHotSeller) {
        this.isHotSeller = isHotSeller;
    }

    public void setIsVisitor(boolean isVisitor) {
        this.isVisitor = isVisitor;
    }

    public void setIsCollector(boolean isCollector) {
        this.isCollector = isCollector;
    }

    public void setSalesOffices(List<CyvoTro> salesOffices) {
        this.salesOffices = salesOffices;
    }

    /**
     * A null permission list yields an empty list rather than null. Elements are converted in list
     * order, and a null element would throw a NullPointerException when its toData is called.
     */
    private List<Document2> createAccessPermissionsDataFromAccessPermissions(){
        List<Document2> accessPermissionsData = new ArrayList<>();
        if (accessPermissions != null) {
            for (AccessPermission accessPermission : accessPermissions) {
                Document2 accessPermissionData = accessPermission.toData();
                accessPermissionsData.add(accessPermissionData);
            }
        }
        return accessPermissionsData;
    }

    /**
     * Same pattern as the permission conversion: a null list gives an empty list, and order is
     * kept.
     */
    private List<SettingData> createSettingDataFromSetting(){
        List<SettingData> settingsData = new ArrayList<>();
        if (settings != null) {
            for (Setting setting : settings) {
                SettingData settingData = setting.toData();
                settingsData.add(settingData);
            }
        }
        return settingsData;
    }

    @Override
    public List<UserLocationPeriod> toData() {
        // One UserData is built per call and shared by every period below, so a change made to it
        // through one period is seen by all of them.
        UserData userData =  new UserData();
        userData.setSrvPk(id);
        userData.setRahkaranUsername(rahkaranUsername);
        userData.setName(name);
        userData.setPassword(password);
        userData.setCode(code);
        userData.setIsDistributionAgent(getIsDistributionAgent());
        userData.setIsCollector(getIsCollector());
        userData.setIsHotSeller(getIsHotSeller());
        userData.setIsVisitor(getIsVisitor());
        userData.setPrinterType(this.getPrinterType());
        userData.setPaymentDevice(this.getPaymentDevice());
        userData.setAlternativeVisitor ( this.isAlternativeVisitor ( ) );
        userData.setSettingsData(createSettingDataFromSetting());
        userData.setAccessPermissionsData(createAccessPermissionsDataFromAccessPermissions());

        List<UserLocationPeriod> userLocationPeriodList = new ArrayList<>();

        if (salesOffices != null) {
            // Each office is converted on its own, so a list holding the same office twice gives
            // two periods.
            for (CyvoTro cyvoTro : salesOffices) {
                Account2 location = cyvoTro.toData();
                UserLocationPeriod userLocationPeriod = new UserLocationPeriod();
                userLocationPeriod.setUser(userData);
                userLocationPeriod.setLocation(location);
                userLocationPeriodList.add(userLocationPeriod);
            }
        }
        // Example: three offices give three periods with their own locations and one shared user,
        // and zero offices give an empty list.
        return userLocationPeriodList;
    }

    @Override
    public void fromData(List<UserLocationPeriod> data) {
    }
}
