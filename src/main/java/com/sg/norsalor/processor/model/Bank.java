package com.sg.norsalor.processor.model;

import app.model2.SelectableItem3;

/**
 * A bank as the server sends it: server id, name and code.
 */
public class Bank implements ModelConvertor<SelectableItem3> {

    private Long id;
    private String name;
    private String code;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public void fromData(SelectableItem3 data) {
        id = data.getServerPk();
        name = data.getName();
        code = data.getCode();
    }

    @Override
    public SelectableItem3 toData() {
        SelectableItem3 bank = new SelectableItem3();
        bank.setServerPk(id);
        bank.setName(name);
        bank.setCode(code);
        return bank;
    }
}
