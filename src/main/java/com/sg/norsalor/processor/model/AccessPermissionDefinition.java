package com.sg.norsalor.processor.model;

import app.model3.DocumentHeader;

/**
 * A permission's definition: its name is the key the header is found by (its code), its
 * description the header's name.
 */
public class AccessPermissionDefinition implements ModelConvertor<DocumentHeader> {
    private String name;
    private String description;

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void fromData(DocumentHeader model) {
        this.name = model.getCode();
        this.description = model.getName();
    }

    @Override
    public DocumentHeader toData() {
        DocumentHeader model = new DocumentHeader();
        model.setCode(this.name);
        model.setName(this.description);
        return model;
    }
}
