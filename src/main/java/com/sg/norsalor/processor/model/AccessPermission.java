/*
 * Flat permission record (name, description, sales office, allowed flag) that converts into a
 * Document2. It splits itself into a definition part, stored as the header, and a value part,
 * stored as the info.
 */
package com.sg.norsalor.processor.model;

import app.model3.Document2;

public class AccessPermission implements ModelConvertor<Document2> {
    private AccessPermissionDefinition permissionDefinition;
    private AccessPermissionValue permissionValue;
    private String name;
    private Long salesOfficeId;
    private String description;
    private boolean value;

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Built lazily from name and description on the first call and then cached, so later setName
     * or setDescription calls don't reach it unless setPermissionDefinition replaces it.
     */
    public AccessPermissionDefinition getPermissionDefinition() {
        if (this.permissionDefinition == null) {
            this.permissionDefinition = new AccessPermissionDefinition();
            this.permissionDefinition.setDescription(this.description);
            this.permissionDefinition.setName(this.name);
        }
        return this.permissionDefinition;
    }

    /**
     * Uses the same lazy caching as the definition: after setValue(true), a call here, then
     * setValue(false), the value still reports permited true.
     */
    public AccessPermissionValue getPermissionValue() {
        if (this.permissionValue == null) {
            this.permissionValue = new AccessPermissionValue();
            this.permissionValue.setPermited(this.value);
            this.permissionValue.setSalesOfficeId(this.salesOfficeId);
        }
        return this.permissionValue;
    }

    public Long getSalesOfficeId() {
        return this.salesOfficeId;
    }

    public boolean isValue() {
        return this.value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermissionDefinition(AccessPermissionDefinition permissionDefinition) {
        this.permissionDefinition = permissionDefinition;
    }

    public void setPermissionValue(AccessPermissionValue permissionValue) {
        this.permissionValue = permissionValue;
    }

    public void setSalesOfficeId(Long salesOfficeId) {
        this.salesOfficeId = salesOfficeId;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Does nothing; the model argument is ignored.
     */
    @Override
    public void fromData(Document2 model) {
    }

    /**
     * Goes through the lazy getters, so both parts are built from whatever flat fields are set at
     * the first such call.
     */
    @Override
    public Document2 toData() {
        Document2 model = new Document2();
        model.setInfo(getPermissionValue().toData());
        model.setHeader(getPermissionDefinition().toData());
        return model;
    }
}
