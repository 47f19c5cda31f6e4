/*
 * Holds the fields sent for a visitor login: user id, device id, password, economic code and brand
 * id. Gson maps the annotated fields to snake_case JSON keys such as user_id and brand_id. It is a
 * plain holder: the constructor sets every field, and the setters replace them without any checks.
 */
package com.sg.norsalor.coa.model.visitorlogin;

import com.google.gson.annotations.SerializedName;

public class VisitorLoginRequest {

    @SerializedName("user_id")
    private Long userId;
    @SerializedName("device_id")
    private String deviceId;
    private String password;
    @SerializedName("economic_code")
    private String economicCode;
    @SerializedName("brand_id")
    private String brandId;

    public VisitorLoginRequest(Long userId, String deviceId, String password, String economicCode, String brandId) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.password = password;
        this.economicCode = economicCode;
        this.brandId = brandId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEconomicCode() {
        return economicCode;
    }

    public String getPassword() {
        return password;
    }

    public Long getUserId() {
        return userId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEconomicCode(String economicCode) {
        this.economicCode = economicCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
