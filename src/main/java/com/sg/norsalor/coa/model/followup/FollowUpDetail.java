/*
 * Describes one follow-up record for a store customer: the customer id, a reason id, a creation
 * date, free text and a deletable flag. Gson annotations map these fields to snake_case JSON keys
 * in both directions.
 */
package com.sg.norsalor.coa.model.followup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class FollowUpDetail implements Serializable {
    private Long id;
    /**
     * Read from and written as the JSON key store_customer, not customerId.
     */
    @SerializedName("store_customer")
    private Long customerId;
    @SerializedName("unexecuted_reason_id")
    private Long unexecutedReasonId;
    @SerializedName("create_time")
    private Date date;
    private String description;
    /**
     * A primitive, so it is false whenever nothing sets it, including when the JSON omits
     * can_be_deleted.
     */
    @SerializedName("can_be_deleted")
    private boolean canBeDeleted;

    /**
     * Leaves id null and canBeDeleted false. Only setId or deserialization fills the id.
     */
    public FollowUpDetail(Long customerId, Long unexecutedReasonId, Date date, String description) {
        this.customerId = customerId;
        this.unexecutedReasonId = unexecutedReasonId;
        this.date = date;
        this.description = description;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public Long getUnexecutedReasonId() {
        return unexecutedReasonId;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUnexecutedReasonId(Long unexecutedReasonId) {
        this.unexecutedReasonId = unexecutedReasonId;
    }
}
