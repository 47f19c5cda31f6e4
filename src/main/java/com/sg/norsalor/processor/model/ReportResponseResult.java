/*
 * Holds a report's date and its print image as Base64 text, and converts them one way into an
 * AttachmentRecord with the image decoded to raw bytes; fromData reads nothing.
 */
package com.sg.norsalor.processor.model;

import app.model2.AttachmentRecord;

import android.util.Base64;

import java.io.Serializable;
import java.util.Date;

public class ReportResponseResult implements Serializable, ModelConvertor<AttachmentRecord> {
    private static final long serialVersionUID = 5331272389078912380L;
    private Date date;
    private String printImage;

    public Date getDate() {
        return date;
    }

    public String getPrintImage() {
        return printImage;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPrintImage(String printImage) {
        this.printImage = printImage;
    }

    @Override
    public void fromData(AttachmentRecord data) {
    }

    @Override
    public AttachmentRecord toData() {
        AttachmentRecord ar = new AttachmentRecord();
        ar.setTimestamp(date);
        // A null or empty image leaves the payload unset, and malformed Base64 makes Base64.decode
        // throw IllegalArgumentException.
        if (printImage != null && !printImage.isEmpty())
            ar.setPayload(Base64.decode(printImage, Base64.DEFAULT));
        return ar;
    }

}
