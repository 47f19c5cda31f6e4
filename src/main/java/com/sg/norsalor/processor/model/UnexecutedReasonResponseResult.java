package com.sg.norsalor.processor.model;

import app.model2.PriceInfo;

import java.io.Serializable;

/**
 * The server's answer to submitting or deleting a tour item's unexecuted reason: status code and
 * message, handed on as a PriceInfo (code and label).
 */
public class UnexecutedReasonResponseResult implements Serializable {

    private int status;
    private String errorMessage;

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PriceInfo toData() {
        PriceInfo info = new PriceInfo();
        info.setCode(status);
        info.setLabel(errorMessage);
        return info;
    }
}
