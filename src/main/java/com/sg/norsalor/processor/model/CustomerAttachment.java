/*
 * Base for customer attachments, converting between these fields and the Attachment data model.
 * The file bytes are kept as Base64 text in content: fromData encodes the attachment's data, and
 * toData decodes it back. CustomerImage extends this class to stamp its own attachment type on the
 * way out.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attachment;
import app.model2.NamedEntry;

import android.util.Base64;

public abstract class CustomerAttachment implements ModelConvertor<Attachment> {

    private Long id;

    private String name;

    private boolean isPrimary;

    private String mimeType;

    private String content;

    public CustomerAttachment() {
    }

    public CustomerAttachment(Long id, String name, boolean isPrimary, String mimeType, String content) {
        this.id = id;
        this.name = name;
        this.isPrimary = isPrimary;
        this.mimeType = mimeType;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    @Override
    public void fromData(Attachment dataModel) {
        // The id is read from the secondary id value and written back through setSecondaryId, so
        // both directions use this same key.
        this.id = dataModel.getSecondaryIdValue();
        this.name = dataModel.getName();
        this.isPrimary = dataModel.isPrimary();
        // The mime type is carried as the sort key of a NamedEntry, and toData rebuilds it under
        // the code STANDARD_MIME_TYPE. The incoming attachment must carry a mime type here.
        this.mimeType = dataModel.getMimeType().getSortKey();
        this.content = new String(Base64.encode(dataModel.getData(), Base64.DEFAULT));
    }

    @Override
    public Attachment toData() {
        Attachment dataModel = new Attachment();
        dataModel.setSecondaryId(this.id);
        dataModel.setName(this.name);
        dataModel.setPrimary(this.isPrimary);
        // Every attachment built here is flagged as unchanged.
        dataModel.setHasChange(false);

        NamedEntry mimeType = new NamedEntry();
        mimeType.setSortKey(this.mimeType);
        mimeType.setCode("STANDARD_MIME_TYPE");
        dataModel.setMimeType(mimeType);
        // With no content, the attachment's data is left unset instead of being decoded.
        if (this.content != null) {
            dataModel.setData(Base64.decode(this.content, Base64.DEFAULT));
        }
        return dataModel;
    }
}
