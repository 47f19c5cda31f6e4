/*
 * Holds the inputs of a customer attachment request: the customer's id, an attachment type string
 * and a list of AttachmentPair entries, each with a plain getter and setter.
 */
package com.sg.norsalor.processor.model;

import java.util.List;

public class CustomerAttachmentRequest implements ModelConvertor<AttachmentRequestData> {

    /**
     * A primitive long, so a request whose id was never set reports 0 rather than null.
     */
    private long customerId;
    private String attachmentType;
    private List<AttachmentPair> attachmentInfos;

    public List<AttachmentPair> getAttachmentInfos() {
        return attachmentInfos;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setAttachmentInfos(List<AttachmentPair> attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    @Override
    public void fromData(AttachmentRequestData dataModel) {
    }

    @Override
    public AttachmentRequestData toData() {
        return null;
    }
}
