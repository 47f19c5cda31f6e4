/*
 * A user record holding login fields, a server key, role flags, settings and access permissions,
 * plus an optional payment device and printer type. The device and printer are set from integer
 * codes through their enums' valueOf lookups. As an Identifiable, the local id is the first id and
 * the second is always null, so key-based DAO messages show only the id.
 */
package com.sg.norsalor.data;

import app.model2.Identifiable;
import app.model2.SettingData;

import app.model3.Document2;

import app.payment.PaymentDevice;

import app.printer.PrinterType;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Identified by the local id. Equality covers every scalar field except the password; the hash
 * reads some of those fields, so equal users hash alike.
 */
public class UserData implements Identifiable {

    private static final long serialVersionUID = -1860297295638320740L;

    private Long id;
    private String name;
    /**
     * This is not set by the full constructor. Only setRahkaranUsername fills it, yet it takes
     * part in equals and hashCode.
     */
    private String rahkaranUsername;
    /**
     * The value is stored as given by both the constructor and setPassword, with no
     * transformation.
     */
    private String password;
    private String code;
    private Long srvPk;
    private boolean deleted;
    private boolean isDistributionAgent;
    private boolean isHotSeller;
    private boolean isCollector;
    private boolean isVisitor;
    private boolean isAlternativeVisitor;
    /**
     * This list and the permissions list are held by reference from the constructor or setter, so
     * later changes to the caller's list show here. Neither list takes part in equals.
     */
    private List<SettingData> settingsData;
    private List<Document2> accessPermissionsData;
    /**
     * No constructor sets this field. It is filled only through setPaymentDevice from an int code.
     */
    @Nullable
    private PaymentDevice paymentDevice;
    /**
     * Like the payment device, this is filled only through setPrinterType and may remain null.
     */
    @Nullable
    private PrinterType printerType;

    public UserData() {
    }

    /**
     * This leaves id, rahkaranUsername, paymentDevice and printerType null, so getFirstId returns
     * null until setId is called.
     */
    public UserData(String name, String password, String code, Long srvPk, boolean isDistributionAgent,
                    boolean isHotSeller, boolean isCollector, boolean isVisitor, boolean deleted,
                    boolean isAlternativeVisitor, List<SettingData> settingsData, List<Document2> permissionsData) {
        this.name = name;
        this.password = password;
        this.code = code;
        this.srvPk = srvPk;
        this.deleted = deleted;
        this.isDistributionAgent = isDistributionAgent;
        this.isHotSeller = isHotSeller;
        this.isCollector = isCollector;
        this.isVisitor = isVisitor;
        this.isAlternativeVisitor = isAlternativeVisitor;
        this.settingsData = settingsData;
        this.accessPermissionsData = permissionsData;
    }

    /**
     * The getter name is singular while the setter is setAccessPermissionsData; both read and
     * write the same field.
     */
    public List<Document2> getAccessPermissionData() {
        return accessPermissionsData;
    }

    public String getCode() {
        return code;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsCollector() {
        return isCollector;
    }

    public boolean getIsDistributionAgent() {
        return isDistributionAgent;
    }

    public boolean getIsHotSeller() {
        return isHotSeller;
    }

    public boolean getIsVisitor() {
        return isVisitor;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    @Nullable
    public PaymentDevice getPaymentDevice() {
        return paymentDevice;
    }

    @Nullable
    public PrinterType getPrinterType() {
        return printerType;
    }

    public String getRahkaranUsername() {
        return rahkaranUsername;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public List<SettingData> getSettingsData() {
        return settingsData;
    }

    public Long getSrvPk() {
        return srvPk;
    }

    @Override
    public int hashCode() {
        // This combines code, deleted, id, rahkaranUsername, name and srvPk with the multiplier
        // 31. The boolean uses 1231 for true and 1237 for false, the same values Boolean.hashCode
        // gives. The role flags are omitted, which stays consistent because equals still requires
        // them to match.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + (deleted ? 1231 : 1237);
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((rahkaranUsername == null) ? 0 : rahkaranUsername.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((srvPk == null) ? 0 : srvPk.hashCode());
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class comparison is exact, so a subclass instance never equals a UserData.
        if (getClass() != obj.getClass())
            return false;
        UserData other = (UserData) obj;
        // Each object field is compared null-safely: two nulls are equal, while null against a
        // value is not.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        // All six flags must match. A copy whose role flags differ is unequal, yet it keeps the
        // same hash.
        if (deleted != other.deleted) {
            return false;
        }
        if (isDistributionAgent != other.isDistributionAgent) {
            return false;
        }
        if (isHotSeller != other.isHotSeller) {
            return false;
        }
        if (isCollector != other.isCollector) {
            return false;  
        }
        if (isVisitor != other.isVisitor) {
            return false;
        }
        if (isAlternativeVisitor != other.isAlternativeVisitor) {
            return false;
        }
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (rahkaranUsername == null) {
            if (other.rahkaranUsername != null)
                return false;
        } else if (!rahkaranUsername.equals(other.rahkaranUsername))
            return false;
        if (srvPk == null) {
            if (other.srvPk != null)
                return false;
        } else if (!srvPk.equals(other.srvPk))
            return false;
        return true;
    }
    /**
     * The deleted flag feeds both equals and the hash. Setting it changes the hash, so an instance
     * stored in a hash set or map key should be removed before the flag is changed.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsCollector(boolean value) {
        this.isCollector = value;
    }

    public void setIsDistributionAgent(boolean value) {
        this.isDistributionAgent = value;
    }

    public void setIsHotSeller(boolean value) {
        this.isHotSeller = value;
    }

    public void setIsVisitor(boolean value) {
        this.isVisitor = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The int code is mapped through PaymentDevice.valueOf, and the field holds whatever that
     * lookup returns.
     */
    public void setPaymentDevice(int paymentDeviceCode) {
        paymentDevice = PaymentDevice.valueOf(paymentDeviceCode);
    }

    /**
     * The int code is mapped through PrinterType.valueOf, and the field holds whatever that lookup
     * returns.
     */
    public void setPrinterType(int printerTypeCode) {
        printerType = PrinterType.valueOf(printerTypeCode);
    }

    public void setRahkaranUsername(String rahkaranUsername) {
        this.rahkaranUsername = rahkaranUsername;
    }

    public void setSettingsData(List<SettingData> settingsData) {
        this.settingsData = settingsData;
    }

    public void setSrvPk(Long srvPk) {
        this.srvPk = srvPk;
    }

    /**
     * This setter and its getter drop the "Is" prefix that the other flag accessors use, but they
     * read and write the same kind of boolean.
     */
    public void setAlternativeVisitor(boolean alternativeVisitor) {
        isAlternativeVisitor = alternativeVisitor;
    }

    public boolean isAlternativeVisitor() {
        return isAlternativeVisitor;
    }

    public void setAccessPermissionsData(List<Document2> accessPermissionsData) {
        this.accessPermissionsData = accessPermissionsData;
    }
}
