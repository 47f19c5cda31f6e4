/*
 * Wraps a LanriMex reply, with its client id, status, error text and print image, and converts it
 * to and from AttachmentData. toData uses the record's identifier, count and name slots and
 * decodes the Base64 print image into bytes. fromData reads back only the document, the client id
 * and the status.
 */
package com.sg.norsalor.processor.model;

import app.model2.AttachmentData;

import android.util.Base64;

import java.io.Serializable;

public class LanriMexResponseResult implements Serializable, ModelConvertor<AttachmentData> {

    private static final long serialVersionUID = -3926981689749473117L;
    private String clientId;
    private LanriMex doc;
    private String errorMessage;
    private String printImage;
    private int status;

    public LanriMexResponseResult() {
    }

    public String getClientId() {
        return clientId;
    }

    public LanriMex getLanriMex() {
        return doc;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPrintImage() {
        return printImage;
    }

    public int getStatus() {
        return status;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLanriMex(LanriMex doc) {
        this.doc = doc;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPrintImage(String printImage) {
        this.printImage = printImage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void fromData(AttachmentData attachmentData) {
        // doc must be set through setLanriMex first, because fromData fills that object and throws
        // NullPointerException when it is null.
        doc.fromData(attachmentData.getDetail());
        this.clientId = attachmentData.getIdentifier();
        this.status = attachmentData.getCount();
    }

    @Override
    public AttachmentData toData() {
        AttachmentData attachmentData = new AttachmentData();
        if (doc != null) {
            attachmentData.setDetail(doc.toData());
        }
        attachmentData.setIdentifier(clientId);
        attachmentData.setCount(status);
        attachmentData.setName(errorMessage);
        // A null or empty image sends no bytes, and malformed Base64 makes decode throw
        // IllegalArgumentException.
        if (printImage != null && (!printImage.isEmpty())) {
            attachmentData.setData(Base64.decode(printImage, Base64.DEFAULT));
        }
        return attachmentData;
    }

}
