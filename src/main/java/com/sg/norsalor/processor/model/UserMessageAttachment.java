package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;

import app.document.DocumentRecord;

import android.util.Base64;

/**
 * Converts to DocumentRecord (an attachment: parent id, name, MIME type, content) only; fromData does nothing. The name goes into the code field, and
 * the MIME type is carried as the sort key of an entry whose code is "STANDARD_MIME_TYPE".
 */
public class UserMessageAttachment implements ModelConvertor<DocumentRecord>
{
    private Long id;
    private String mimeType;
    private String name;
    private String content;
    @Override
    public void fromData(DocumentRecord data) {

    }

    @Override
    public DocumentRecord toData() {
        DocumentRecord attachment = new DocumentRecord();
        attachment.setParentId(id);
        attachment.setCode(name);
        NamedEntry mimeType = new NamedEntry();
        mimeType.setSortKey(this.mimeType);
        mimeType.setCode("STANDARD_MIME_TYPE");
        attachment.setStatus(mimeType);
        // Content is Base64 text. When it is null or empty no bytes are set. Base64.decode throws
        // IllegalArgumentException on malformed input.
        if (content != null && !content.isEmpty()) {
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
            attachment.setContent(bytes);
        }
        return attachment;
    }
}
