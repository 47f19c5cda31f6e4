/*
 * Converts the corporation's settings to and from a Document2 record. fromData and toData copy the
 * identity fields, the module and feature flags, the response waiting time and the time zone pair
 * one for one. The logo is the exception: it is held here as Base64 text, and only toData sends
 * it, as decoded bytes. Because fromData never reads the logo, a Corporation filled from a record
 * has no logo unless setLogo is called before toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.Document2;

import android.util.Base64;

public class Corporation implements ModelConvertor<Document2> {

    private String address;
    private String economicCode;
    private Long id;
    /**
     * Base64 text, which toData decodes into bytes for the record.
     */
    private String logo;
    private String name;
    private String nationalCode;
    private String registerNumber;
    private String tel;
    private String zipCode;
    /**
     * Primitive flags default to false, so a new instance sends false for each flag until it is
     * set.
     */
    private boolean hasContainerModule;
    /**
     * Capitalised, unlike the other fields. The setters assign it without this because the
     * parameter name differs in case.
     */
    private String TimeZoneStandardName;
    /**
     * Zero until set. fromData and toData carry it alongside the zone name, but neither one is
     * derived from the other.
     */
    private long UtcOffsetTotalMilliseconds;
    private boolean crashReportingEnabled;
    private boolean hasTrackingFactor;
    private boolean hasRationing;
    /**
     * This flag has no getter or setter. Its value reaches toData only through fromData, and
     * otherwise it stays false.
     */
    private boolean dontUseExistingTrackingFactorInPrimitiveData;
    /**
     * A Long, unlike the other settings, so it can be null and passes null through both
     * conversions.
     */
    private Long handheldMaxServerResponseWaitingTime;
    private boolean isPharmaDistributionModuleLicensed;

    public Corporation() {

    }

    public String getAddress() {
        return address;
    }

    public String getEconomicCode() {
        return economicCode;
    }

    public Long getHandheldMaxServerResponseWaitingTime() {
        return handheldMaxServerResponseWaitingTime;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public String getRegisterNumber() {
        return registerNumber;
    }

    public String getTel() {
        return tel;
    }

    public String getTimeZoneStandardName() {
        return TimeZoneStandardName;
    }

    public long getUtcOffsetTotalMilliseconds() {
        return UtcOffsetTotalMilliseconds;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean hasContainerModule() {
        return hasContainerModule;
    }

    public boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public boolean isHasRationing() {
        return hasRationing;
    }

    public boolean isHasTrackingFactor() {
        return hasTrackingFactor;
    }

    public boolean isPharmaDistributionModuleLicensed() {
        return isPharmaDistributionModuleLicensed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCrashReportingEnabled(boolean crashReportingEnabled) {
        this.crashReportingEnabled = crashReportingEnabled;
    }

    public void setEconomicCode(String economicCode) {
        this.economicCode = economicCode;
    }

    public void setHandheldMaxServerResponseWaitingTime(Long handheldMaxServerResponseWaitingTime) {
        this.handheldMaxServerResponseWaitingTime = handheldMaxServerResponseWaitingTime;
    }

    public void setHasContainerModule(boolean hasContainerModule) {
        this.hasContainerModule = hasContainerModule;
    }

    public void setHasRationing(boolean hasRationing) {
        this.hasRationing = hasRationing;
    }

    public void setHasTrackingFactor(boolean hasTrackingFactor) {
        this.hasTrackingFactor = hasTrackingFactor;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsPharmaDistributionModuleLicensed(boolean isPharmaDistributionModuleLicensed) {
        this.isPharmaDistributionModuleLicensed = isPharmaDistributionModuleLicensed;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public void setRegisterNumber(String registerNumber) {
        this.registerNumber = registerNumber;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTimeZoneStandardName(String timeZoneStandardName) {
        TimeZoneStandardName = timeZoneStandardName;
    }

    public void setUtcOffsetTotalMilliseconds(long utcOffsetTotalMilliseconds) {
        UtcOffsetTotalMilliseconds = utcOffsetTotalMilliseconds;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Copies every field except the logo, which keeps whatever value it already had.
     */
    @Override
    public void fromData(Document2 data) {
        this.id = data.getId();
        this.address = data.getAddress();
        this.economicCode = data.getEconomicCode();
        this.name = data.getName();
        this.nationalCode = data.getNationalCode();
        this.registerNumber = data.getRegisterNumber();
        this.tel = data.getTel();
        this.zipCode = data.getZipCode();
        this.hasContainerModule = data.hasContainerModule();
        this.crashReportingEnabled = data.isCrashReportingEnabled();
        this.hasTrackingFactor = data.isHasTrackingFactor();
        this.hasRationing = data.isHasRationing();
        this.dontUseExistingTrackingFactorInPrimitiveData = data.isDontUseExistingTrackingFactorInPrimitiveData();
        this.handheldMaxServerResponseWaitingTime = data.getHandheldMaxServerResponseWaitingTime();
        this.UtcOffsetTotalMilliseconds = data.getUtcOffsetTotalMilliseconds();
        this.TimeZoneStandardName = data.getTimeZoneStandardName();
        this.isPharmaDistributionModuleLicensed = data.isPharmaDistributionModuleLicensed();
    }

    @Override
    public Document2 toData() {
        // Builds a new record on each call.
        Document2 document2 = new Document2();
        document2.setId(this.id);
        document2.setAddress(this.address);
        document2.setEconomicCode(this.economicCode);
        document2.setName(this.name);
        document2.setNationalCode(this.nationalCode);
        document2.setRegisterNumber(this.registerNumber);
        document2.setTel(this.tel);
        document2.setZipCode(this.zipCode);
        // A null logo leaves the record's logo unset. Decoding with Base64.DEFAULT throws
        // IllegalArgumentException on malformed text, such as bad padding.
        if (this.logo != null) {
            document2.setLogo(Base64.decode(this.logo, Base64.DEFAULT));
        }
        document2.setHasContainerModule(this.hasContainerModule);
        document2.setCrashReportingEnabled(this.crashReportingEnabled);
        document2.setHasTrackingFactor(this.hasTrackingFactor);
        document2.setHasRationing(this.hasRationing);
        document2.setDontUseExistingTrackingFactorInPrimitiveData(this.dontUseExistingTrackingFactorInPrimitiveData);
        document2.setHandheldMaxServerResponseWaitingTime(this.handheldMaxServerResponseWaitingTime);
        document2.setTimeZoneStandardName(this.TimeZoneStandardName);
        document2.setUtcOffsetTotalMilliseconds(this.UtcOffsetTotalMilliseconds);
        document2.setIsPharmaDistributionModuleLicensed(this.isPharmaDistributionModuleLicensed);
        return document2;
    }

}
