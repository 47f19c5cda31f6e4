package com.sg.norsalor.processor.model;

/**
 * One server reply as HttpClient hands it on: the body text, whether it succeeded (HTTP 200) and the HTTP status
 * code.
 */
public class ResponseInfo {
    private String body;
    private boolean status;
    private int status_code;

    public ResponseInfo(String body, boolean status, int status_code) {
        this.body = body;
        this.status = status;
        this.status_code = status_code;
    }

    public String getBody() {
        return body;
    }

    public boolean getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
    }
}
