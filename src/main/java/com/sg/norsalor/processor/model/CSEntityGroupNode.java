/*
 * Maps a group node to and from LookupOption. The id maps to srvPk, parentID to parentId, and name
 * to name, each copied directly. A round trip therefore keeps all three values, including nulls.
 */
package com.sg.norsalor.processor.model;

import app.model2.LookupOption;

public class CSEntityGroupNode implements ModelConvertor<LookupOption> {

    private Long id;
    private String name;
    /**
     * A boxed Long, so a null parent passes through both conversions unchanged.
     */
    private Long parentID;
    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Long getParentID() {
        return parentID;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }
    @Override
    public void fromData(LookupOption from) {
        id = from.getSrvPk();
        parentID = from.getParentId();
        name = from.getName();
    }
    @Override
    public LookupOption toData() {
        // Builds a new LookupOption on every call and leaves this node unchanged.
        LookupOption cat = new LookupOption();
        cat.setSrvPk(id);
        cat.setParentId(parentID);
        cat.setName(name);
        return cat;
    }
}
