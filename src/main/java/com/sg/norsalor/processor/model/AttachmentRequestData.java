/*
 * Holds an attachment request made of a server key, an attachment type string and a list of
 * EventStamp items. It has plain accessors and no conversion or validation.
 */
package com.sg.norsalor.processor.model;

import app.model2.EventStamp;

import java.util.List;

public class AttachmentRequestData {
    /**
     * A primitive long, so an unset key reads as 0 rather than null.
     */
    private long SrvPk;
    private String attachmentType;
    /**
     * Stored exactly as passed in, with no copy and no null check.
     */
    private List<EventStamp> attachmentPairDatas;

    public List<EventStamp> getAttachmentPairDatas() {
        return attachmentPairDatas;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public long getSrvPk() {
        return SrvPk;
    }

    public void setAttachmentPairDatas(List<EventStamp> attachmentPairDatas) {
        this.attachmentPairDatas = attachmentPairDatas;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setSrvPk(long id) {
        this.SrvPk = id;
    }

}
