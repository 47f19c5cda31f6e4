/*
 * Holds the key and value of one setting and copies both to and from a SettingData: fromData reads
 * the data's key and value, and toData builds a new SettingData from the current pair.
 */
package com.sg.norsalor.processor.model;

import app.model2.SettingData;

public class Setting implements ModelConvertor<SettingData> {
    private String Key;
    private String Value;

    public Setting(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    public String getKey() {
        return this.Key;
    }

    public String getValue() {
        return this.Value;
    }

    public void setKey(String key) {
        this.Key = key;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    @Override
    public void fromData(SettingData data) {
        Key = data.getKey();
        Value = data.getValue();
    }

    @Override
    public SettingData toData() {
        return new SettingData(Key, Value);
    }
}
