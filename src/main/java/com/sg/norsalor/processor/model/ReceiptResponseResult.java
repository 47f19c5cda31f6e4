package com.sg.norsalor.processor.model;

import app.model2.ProcessRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * The server's answer to a submitted or deleted receipt: the receipt's server id, client id,
 * number and date, with the status and an error message; toData gives it as a ProcessRecord.
 */
public class ReceiptResponseResult implements Serializable, ModelConvertor<ProcessRecord> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String clientId;
    private String number;
    private Date date;
    private int status;
    private String errorMessage;

    public Long getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void fromData(ProcessRecord processRecord) {
        this.id = processRecord.getId();
        this.number = processRecord.getNumber();
        this.date = processRecord.getCreateDate();
    }

    @Override
    public ProcessRecord toData() {
        ProcessRecord processRecord = new ProcessRecord();
        processRecord.setId(id);
        processRecord.setNumber(number);
        processRecord.setCreateDate(date);
        return processRecord;
    }
}
