package com.sg.norsalor.processor.model;

import app.document.DocumentHeader;

import java.util.Date;

/**
 * A message to the user as the server sends it: server id, title, body, date and importance
 * ("2" is important; the list and the detail mark it).
 */
public class UserMessage implements ModelConvertor<DocumentHeader> {

    private Long id;
    private String title;
    private String body;
    private Date date;
    private String importance;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void fromData(DocumentHeader data) {
        id = data.getParentId();
        title = data.getName();
        body = data.getDescription();
        date = data.getStartDate();
        importance = data.getNote();
    }

    /** The message's server id is kept as the header's parent id. */
    @Override
    public DocumentHeader toData() {
        DocumentHeader header = new DocumentHeader();
        header.setParentId(id);
        header.setName(title);
        header.setDescription(body);
        header.setStartDate(date);
        header.setNote(importance);
        return header;
    }
}
