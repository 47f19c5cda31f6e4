package com.sg.norsalor.processor.model;

import app.model2.AutoCompleteItem;

/**
 * A regional division as the server sends it: server id and name.
 */
public class RegionalDivision implements ModelConvertor<AutoCompleteItem> {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void fromData(AutoCompleteItem data) {
        id = data.getSecondId();
        name = data.getText();
    }

    @Override
    public AutoCompleteItem toData() {
        AutoCompleteItem item = new AutoCompleteItem();
        item.setSecondId(id);
        item.setText(name);
        return item;
    }
}
