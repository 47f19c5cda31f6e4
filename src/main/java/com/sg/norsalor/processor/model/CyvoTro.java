package com.sg.norsalor.processor.model;

import app.model2.Account2;

/**
 * A sales office of the user as the server sends it ({"id", "name", "tel", ...}); the server's id
 * is kept as the local record's reference, as the user sync matches offices by it.
 */
public class CyvoTro implements ModelConvertor<Account2> {
    private Long id;
    private String name;
    private String tel;

    @Override
    public void fromData(Account2 data) {
        id = data.getReference();
        name = data.getName();
        tel = data.getPhone();
    }

    @Override
    public Account2 toData() {
        Account2 data = new Account2();
        data.setReference(id);
        data.setName(name);
        data.setPhone(tel);
        return data;
    }
}
