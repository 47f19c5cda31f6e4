package com.sg.norsalor.processor.model;

import app.model2.Tag;

/**
 * A payer type as the server sends it: server id, name and code.
 */
public class PayerType implements ModelConvertor<Tag> {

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
    public void fromData(Tag data) {
        name = data.getName();
        code = data.getCode();
    }

    @Override
    public Tag toData() {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setCode(code);
        return tag;
    }
}
