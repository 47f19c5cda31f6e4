package com.sg.norsalor.processor.model;

import app.model2.TextPair;

/**
 * The value given for one report parameter, as it is sent to the server.
 */
public class ReportParameterValue implements ModelConvertor<TextPair> {

    private Long parameterId;
    private String value;

    public Long getParameterId() {
        return parameterId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void fromData(TextPair data) {
        parameterId = data.getParameterId();
        value = data.getValue();
    }

    @Override
    public TextPair toData() {
        TextPair pair = new TextPair();
        pair.setParameterId(parameterId);
        pair.setValue(value);
        return pair;
    }
}
