/*
 * Pairs one key with a list of message strings, so a single key can carry several messages. The
 * constructor sets both, and either can be replaced later.
 */
package com.sg.norsalor.coa.model.common;

import java.util.List;

public class ErrorMessage {
    private String key;
    private List<String> message;

    public ErrorMessage(String key, List<String> message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }
}
