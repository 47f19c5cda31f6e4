/*
 * Holds a visitor login reply: a brand id, which Gson maps from the brand_id key, and a token,
 * whose JSON key is its field name; it has no logic of its own.
 */
package com.sg.norsalor.coa.model.visitorlogin;

import com.google.gson.annotations.SerializedName;

public class VisitorLoginResponse {

    @SerializedName("brand_id")
    private Long brandId;
    private String token;

    public VisitorLoginResponse(Long brandId, String token) {
        this.brandId = brandId;
        this.token = token;
    }

    public Long getBrandId() {
        return brandId;
    }

    public String getToken() {
        return token;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
