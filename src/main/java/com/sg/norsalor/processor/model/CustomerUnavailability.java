package com.sg.norsalor.processor.model;

import app.model2.Unavailability;

/**
 * One unavailability of a customer as the server exchanges it: its id, the id it belongs to and
 * its title.
 */
public class CustomerUnavailability implements ModelConvertor<Unavailability> {

    private Long id;
    private Long parentId;
    private String title;

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void fromData(Unavailability data) {
        id = data.getFirstId();
        parentId = data.getParentId();
        title = data.getTitle();
    }

    @Override
    public Unavailability toData() {
        Unavailability state = new Unavailability();
        state.setFirstId(id);
        state.setParentId(parentId);
        state.setTitle(title);
        return state;
    }
}
