/*
 * Holds one server reply as a generic envelope: a payload of type T, a list of keyed error
 * messages and an integer state. The constructor sets all three together, and plain accessors can
 * later read or replace each one.
 */
package com.sg.norsalor.coa.model.common;

import java.util.List;

public class DataBasedResponse<T> {
    private T data;
    private List<ErrorMessage> error_messages;
    private int state;

    public DataBasedResponse(int state, List<ErrorMessage> error_messages, T data) {
        this.state = state;
        this.error_messages = error_messages;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<ErrorMessage> getError_messages() {
        return error_messages;
    }

    public int getState() {
        return state;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setError_messages(List<ErrorMessage> error_messages) {
        this.error_messages = error_messages;
    }

    public void setState(int state) {
        this.state = state;
    }
}
