package com.sg.norsalor.processor.model;

import app.model2.Document4;
import app.model2.FormSection;
import app.model2.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * A plant as the server sends it: server id, name, code and its stores (each with server id, name and
 * code). It is stored as one plant row, its stores as the row's children (StoreDao's fields).
 */
public class Plant {

    private Long id;
    private String name;
    private String code;
    private List<Plant> stores;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The plant's server id. */
    public void setParentId(Long parentId) {
        this.id = parentId;
    }

    public List<Document4> toData() {
        Plan plant = new Plan();
        plant.setParentId(id);
        plant.setSubtitle(name);
        plant.setTitle(code);
        if (stores != null) {
            for (Plant store : stores) {
                FormSection section = new FormSection();
                section.setServerPk(store.getId());
                section.setTitle(store.getName());
                section.setDescription(store.getCode());
                plant.getChildren().add(section);
            }
        }
        List<Document4> rows = new ArrayList<>();
        rows.add(plant);
        return rows;
    }
}
