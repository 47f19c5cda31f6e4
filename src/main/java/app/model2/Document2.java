package app.model2;

/**
 * The corporation's settings (TBL_DM_CORPORATION): its name and address data, logo and the module
 * and feature flags of its licence. The id is the server's key (SRV_PK), firstId the local _id.
 */
public class Document2 implements Identifiable {

    private static final long serialVersionUID = 1L;

    private Long firstId;
    private Long id;
    private String address;
    private String economicCode;
    private String name;
    private String nationalCode;
    private String registerNumber;
    private String tel;
    private String zipCode;
    private byte[] logo;
    private boolean hasContainerModule;
    private boolean crashReportingEnabled;
    private boolean hasTrackingFactor;
    private boolean hasRationing;
    private boolean dontUseExistingTrackingFactorInPrimitiveData;
    private Long handheldMaxServerResponseWaitingTime;
    private String timeZoneStandardName;
    private long utcOffsetTotalMilliseconds;
    private boolean isPharmaDistributionModuleLicensed;
    /** The exported database backup sent with the corporation data. */
    private byte[] backup;

    @Override
    public Long getFirstId() {
        return firstId;
    }

    @Override
    public Long getSecondId() {
        return id;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLinkedId2() {
        return id;
    }

    public void setLinkedId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEconomicCode() {
        return economicCode;
    }

    public void setEconomicCode(String economicCode) {
        this.economicCode = economicCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporationName() {
        return name;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getRegisterNumber() {
        return registerNumber;
    }

    public void setRegisterNumber(String registerNumber) {
        this.registerNumber = registerNumber;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    public boolean hasContainerModule() {
        return hasContainerModule;
    }

    public void setHasContainerModule(boolean hasContainerModule) {
        this.hasContainerModule = hasContainerModule;
    }

    public boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public void setCrashReportingEnabled(boolean crashReportingEnabled) {
        this.crashReportingEnabled = crashReportingEnabled;
    }

    public boolean isHasTrackingFactor() {
        return hasTrackingFactor;
    }

    public boolean hasTrackingFactor() {
        return hasTrackingFactor;
    }

    public void setHasTrackingFactor(boolean hasTrackingFactor) {
        this.hasTrackingFactor = hasTrackingFactor;
    }

    public boolean isHasRationing() {
        return hasRationing;
    }

    public boolean hasRationing() {
        return hasRationing;
    }

    public void setHasRationing(boolean hasRationing) {
        this.hasRationing = hasRationing;
    }

    public boolean isDontUseExistingTrackingFactorInPrimitiveData() {
        return dontUseExistingTrackingFactorInPrimitiveData;
    }

    public boolean getDoNotUseTrackingFactor() {
        return dontUseExistingTrackingFactorInPrimitiveData;
    }

    public void setDontUseExistingTrackingFactorInPrimitiveData(boolean value) {
        this.dontUseExistingTrackingFactorInPrimitiveData = value;
    }

    public Long getHandheldMaxServerResponseWaitingTime() {
        return handheldMaxServerResponseWaitingTime;
    }

    /** The wait time as the settings store takes it; 0 when the server sent none. */
    public int getHandheldMaxResponseWaitTime() {
        return handheldMaxServerResponseWaitingTime == null ? 0 : handheldMaxServerResponseWaitingTime.intValue();
    }

    public void setHandheldMaxServerResponseWaitingTime(Long value) {
        this.handheldMaxServerResponseWaitingTime = value;
    }

    public String getTimeZoneStandardName() {
        return timeZoneStandardName;
    }

    public void setTimeZoneStandardName(String timeZoneStandardName) {
        this.timeZoneStandardName = timeZoneStandardName;
    }

    public long getUtcOffsetTotalMilliseconds() {
        return utcOffsetTotalMilliseconds;
    }

    public void setUtcOffsetTotalMilliseconds(long utcOffsetTotalMilliseconds) {
        this.utcOffsetTotalMilliseconds = utcOffsetTotalMilliseconds;
    }

    public boolean isPharmaDistributionModuleLicensed() {
        return isPharmaDistributionModuleLicensed;
    }

    public void setIsPharmaDistributionModuleLicensed(boolean value) {
        this.isPharmaDistributionModuleLicensed = value;
    }

    public void setPharmaDistributionModuleLicensed(boolean value) {
        this.isPharmaDistributionModuleLicensed = value;
    }

    public String getTimeZone() {
        return timeZoneStandardName;
    }

    public long getTimeZoneOffset() {
        return utcOffsetTotalMilliseconds;
    }

    /** Crash reporting switched on asks the application to configure it again. */
    public boolean isForceRefresh() {
        return crashReportingEnabled;
    }

    public Long getTimeout() {
        return handheldMaxServerResponseWaitingTime;
    }

    public byte[] getBackup() {
        return backup;
    }

    public void setBackup(byte[] backup) {
        this.backup = backup;
    }

    // The four notes that the printed documents show in the corporation block (the fragment's code, name, address and
    // telephone views): the corporation's own data.
    public String getSubject() {
        return economicCode;
    }

    public String getSize() {
        return name;
    }

    public String getContent() {
        return address;
    }

    public String getNoteText() {
        return tel;
    }
}
