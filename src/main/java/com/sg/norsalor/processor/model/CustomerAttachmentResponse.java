/*
 * Groups the results for a customer's attachments into three lists: changed and new ones as
 * CustomerImage, and deleted ones as SyncResponseResult entries. It has only accessors and no
 * conversion logic.
 */
package com.sg.norsalor.processor.model;

import java.util.List;

public class CustomerAttachmentResponse {

    private List<CustomerImage> changedAttachments;
    private List<SyncResponseResult> deletedAttachments;
    private List<CustomerImage> newAttachments;

    public List<CustomerImage> getChangedAttachments() {
        return changedAttachments;
    }

    public List<SyncResponseResult> getDeletedAttachments() {
        return deletedAttachments;
    }

    public List<CustomerImage> getNewAttachments() {
        return newAttachments;
    }

    public void setChangedAttachments(List<CustomerImage> changedAttachments) {
        this.changedAttachments = changedAttachments;
    }

    public void setDeletedAttachments(List<SyncResponseResult> deletedAttachments) {
        this.deletedAttachments = deletedAttachments;
    }

    public void setNewAttachments(List<CustomerImage> newAttachments) {
        this.newAttachments = newAttachments;
    }
}
