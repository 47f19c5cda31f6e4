package com.sg.norsalor.processor.model;

import app.model2.Resource2;

/**
 * A return reason as the server sends it: server id, title, code, description and state (1 offered
 * on return lines, as the reason lists read it).
 */
public class ReturnReason implements ModelConvertor<Resource2> {

    private Long id;
    private String title;
    private String code;
    private String description;
    private int state;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void fromData(Resource2 data) {
        id = data.getOwnerId();
        title = data.getLabel();
        code = data.getCode();
        description = data.getDescription();
        state = data.getCount();
    }

    @Override
    public Resource2 toData() {
        Resource2 reason = new Resource2();
        reason.setOwnerId(id);
        reason.setLabel(title);
        reason.setCode(code);
        reason.setDescription(description);
        reason.setCount(state);
        return reason;
    }
}
