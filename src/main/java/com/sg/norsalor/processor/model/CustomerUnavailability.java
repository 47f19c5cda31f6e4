package com.sg.norsalor.processor.model;

import app.model2.ViewState;

/**
 * One unavailability of a customer as the server exchanges it: its id, the id it belongs to and
 * its title.
 */
public class CustomerUnavailability implements ModelConvertor<ViewState> {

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
    public void fromData(ViewState data) {
        id = data.getFirstId();
        parentId = data.getParentId();
        title = data.getTitle();
    }

    @Override
    public ViewState toData() {
        ViewState state = new ViewState();
        state.setFirstId(id);
        state.setParentId(parentId);
        state.setTitle(title);
        return state;
    }
}
