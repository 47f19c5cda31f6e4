/*
 * Converts between a ContactProfile record and a category with its list of tags, delegating each
 * tag to Tag.fromData and Tag.toData. fromData reads the type from the record's status sort key,
 * while toData writes a null status, so type does not survive a round trip. The tag list lives in
 * the instance and is handed out by reference through getTags and replaced through setTags.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attribute;
import app.model2.ContactProfile;

import java.util.ArrayList;
import java.util.List;

public class Category implements ModelConvertor<ContactProfile> {

    private String code;
    private boolean isDefault;
    private Long id;
    private String name;
    private int priority;
    private List<Tag> tags = new ArrayList<>();
    private String type;

    public Category() {
        super();
    }

    /**
     * isDefault is not a parameter, so it stays false until setDefault is called; the given tags
     * list is kept as is.
     */
    public Category(Long id, String type, String name, String code,
                    int priority, List<Tag> tags) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.code = code;
        this.priority = priority;
        this.tags = tags;
    }

    public String getCode() {
        return code;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void fromData(ContactProfile data) {
        id = data.getSecondValue();
        // data.getStatus() must be non-null, since its sort key is read without a check.
        type = data.getStatus().getSortKey();
        name = data.getName();
        code = data.getDescription();
        priority = data.getCount();
        isDefault = data.isActive();

        // Tags are appended to the current list rather than replacing it; on a new instance the
        // list starts empty.
        for (Attribute attribute : data.getNotes()) {
            Tag tag = new Tag();
            tag.fromData(attribute);
            tags.add(tag);
        }
    }

    @Override
    public ContactProfile toData() {

        ContactProfile r = new ContactProfile();

        r.setSecondId(id);
        r.setStatus(null);
        r.setName(name);
        r.setDescription(code);
        r.setCount(priority);
        r.setActive(isDefault);

        List<Attribute> attributes = new ArrayList<Attribute>();
        for (Tag tag : tags) {
            attributes.add(tag.toData());
        }
        r.setNotes(attributes);

        return r;
    }

}
