/*
 * Links a customer to another record through a server id, read from the server_id key, and a code
 * string. The no-argument constructor leaves both null, while the two-argument constructor sets
 * them together.
 */
package com.sg.norsalor.coa.model.visitorcustomer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedCustomer implements Serializable {
    @SerializedName("server_id")
    private Long serverId;
    private String code;

    public RelatedCustomer() {
    }

    public String getCode() {
        return code;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public RelatedCustomer(Long serverId, String code) {
        this.serverId = serverId;
        this.code = code;
    }
}
