package com.sg.norsalor.processor.model;

import app.model2.Reminder;

/**
 * A customer survey (GarlaTo) planned on a tour item, as the server sends it: its server id and
 * the survey it is an instance of.
 */
public class GarlaToInstance implements ModelConvertor<Reminder> {

    private Long id;
    private Long garlaToId;

    public Long getId() {
        return id;
    }

    public Long getGarlaToId() {
        return garlaToId;
    }

    @Override
    public void fromData(Reminder data) {
        id = data.getSrvPk();
        garlaToId = data.getGarlaToId();
    }

    @Override
    public Reminder toData() {
        Reminder reminder = new Reminder();
        reminder.setSrvPk(id);
        reminder.setGarlaToId(garlaToId);
        return reminder;
    }
}
