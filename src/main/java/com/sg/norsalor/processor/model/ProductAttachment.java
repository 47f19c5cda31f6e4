/*
 * Base type for product attachments, converted both ways with an Attachment2. It stores the binary
 * data as Base64 text and the MIME type as the sort key of a NamedEntry. Being abstract, it is
 * instantiated only through subclasses.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attachment2;
import app.model2.NamedEntry;

import android.util.Base64;

public abstract class ProductAttachment implements ModelConvertor<Attachment2> {
    private Long id;
    private String name;
    private boolean isPrimary;
    private String mimeType;
    private String content;

    public ProductAttachment() {
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public ProductAttachment(Long id, String name, boolean isPrimary, String mimeType, String content) {
        this.id = id;
        this.name = name;
        this.isPrimary = isPrimary;
        this.mimeType = mimeType;
        this.content = content;
    }

    @Override
    public void fromData(Attachment2 data) {
        id = data.getServerId();
        name = data.getName();
        isPrimary = data.isPrimary();
        // The source's MIME type entry must be non-null, since its sort key is read directly.
        mimeType = data.getMimeType().getSortKey();
        // Android's DEFAULT flag encodes with padding and line breaks, so 3 bytes become 4
        // characters plus a newline. Base64 output is ASCII, so the charset used by new String
        // does not alter it.
        content = new String(Base64.encode(data.getData(), Base64.DEFAULT));

    }

    @Override
    public Attachment2 toData() {
        Attachment2 ret = new Attachment2();
        ret.setServerId(id);
        ret.setName(name);
        ret.setPrimary(isPrimary);
        NamedEntry entry = new NamedEntry();
        entry.setSortKey(mimeType);
        // The entry is built with the stored MIME type as sort key, the field fromData reads, and
        // is labelled with a fixed code.
        entry.setCode("STANDARD_MIME_TYPE");
        ret.setMimeType(entry);
        // Null content leaves the record's data unset. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        if (content != null) {
            ret.setData(Base64.decode(content, Base64.DEFAULT));
        }
        return ret;
    }
}
