/*
 * Carries the outcome of a sales submission and converts it to a SalesResponse. toData passes the
 * plain fields to the SalesResponse constructor and attaches the print image, decoded from Base64,
 * as the response data. fromData reads back only status and number and leaves the other fields
 * unchanged. Subclasses supply the related ProductDrataNo through getDrataNo.
 */
package com.sg.norsalor.processor.model;

import app.model2.SalesResponse;

import android.util.Base64;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public abstract class DrataNoResponseResult implements Serializable,
        ModelConvertor<SalesResponse> {
    private static final long serialVersionUID = -483210988426682580L;
    private String clientId;
    private Date date;
    private String errorMessage;
    private boolean fromCoa;
    private String number;
    /**
     * Base64 text of the print image; toData decodes it into raw bytes.
     */
    private String printImage;
    private int referenceInvoiceRef;
    private int status;

    private List<String> warnings;

    public String getClientId() {
        return this.clientId;
    }

    public Date getDate() {
        return this.date;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getNumber() {
        return this.number;
    }

    public abstract ProductDrataNo getDrataNo();

    public String getPrintImage() {
        return this.printImage;
    }

    public int getReferenceInvoiceRef() {
        return this.referenceInvoiceRef;
    }

    public int getStatus() {
        return this.status;
    }

    public List<String> getWarnings() {
        return this.warnings;
    }

    public boolean isFromCoa() {
        return this.fromCoa;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFromCoa(boolean fromCoa) {
        this.fromCoa = fromCoa;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrintImage(String printImage) {
        this.printImage = printImage;
    }

    public void setReferenceInvoiceRef(int referenceInvoiceRef) {
        this.referenceInvoiceRef = referenceInvoiceRef;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    @Override
    public void fromData(SalesResponse data) {
        status = data.getStatus();
        number = data.getNumber();
    }

    @Override
    public SalesResponse toData() {
        // The fields go to the constructor in this order: client id, date, error message, number,
        // status, fromCoa, warnings, then referenceInvoiceRef.
        SalesResponse response = new SalesResponse(getClientId(), getDate(), getErrorMessage(), getNumber(), getStatus(), isFromCoa(), getWarnings(), getReferenceInvoiceRef());
        // A null or empty image leaves the response data unset. Any other text must be valid
        // Base64, or Base64.decode throws IllegalArgumentException.
        if (printImage != null) {
            if (!printImage.isEmpty())
                response.setData(Base64.decode(printImage, Base64.DEFAULT));
        }
        return response;
    }
}
