package com.sg.norsalor.processor.model;

import app.model2.Attribute;

/**
 * A tag of a category as the server sends it; maps to an Attribute (server key, description as
 * name, code, limit as priority).
 */
public class Tag implements ModelConvertor<Attribute> {

    private Long id;
    private String name;
    private String code;
    private Integer priority;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public void fromData(Attribute data) {
        id = data.getSrvPk();
        name = data.getDescription();
        code = data.getCode();
        priority = data.getLimit();
    }

    @Override
    public Attribute toData() {
        Attribute attribute = new Attribute();
        attribute.setSrvPk(id);
        attribute.setDescription(name);
        attribute.setCode(code);
        attribute.setLimit(priority);
        return attribute;
    }
}
