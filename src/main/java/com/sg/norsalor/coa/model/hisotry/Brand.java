/*
 * Holds a brand as read from JSON: an id, a name, a logo string taken from the logo_thumbnail key,
 * and two Boolean flags for active and getting-order.
 */
package com.sg.norsalor.coa.model.hisotry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Brand implements Serializable {
    private Long id;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("logo_thumbnail")
    private String logo;
    /**
     * Boxed Boolean, so it stays null when the key is absent. Unboxing the result of isActive() or
     * isGettingOrder() into a boolean would then throw a NullPointerException.
     */
    @SerializedName("is_active")
    private Boolean isActive;
    @SerializedName("is_getting_order")
    private Boolean isGettingOrder;

    public String getBrandName() {
        return brandName;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public Boolean isActive() {
        return isActive;
    }

    public Boolean isGettingOrder() {
        return isGettingOrder;
    }

    /**
     * Named without the is prefix, so it pairs with the isActive() getter above.
     */
    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setGettingOrder(Boolean gettingOrder) {
        isGettingOrder = gettingOrder;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
