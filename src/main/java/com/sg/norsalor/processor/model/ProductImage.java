/*
 * Builds an Attachment2 through ProductAttachment, then stamps it as a product attachment with
 * code 1 and resolves its type and mime type through LookupCache.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;
import app.model2.Attachment2;
import app.dao4.LookupCache;

public class ProductImage extends ProductAttachment {

	@Override
	public void fromData(Attachment2 data) {
		super.fromData(data);
	}

	@Override
	public Attachment2 toData() {
		Attachment2 attachment = super.toData();
		NamedEntry attType = new NamedEntry();
		attType.setCode("1");
		attType.setType("PRODUCT_ATTACHMENT_TYPE");
		attachment.setAttachmentType(attType);
		// ProductDao's writes read the type and mime type as held lookups (their local ids, FK_LKP_*)
		attachment.setType(LookupCache.getInstance().findByCodes("PRODUCT_ATTACHMENT_TYPE", "1"));
		// Reads the sort key of the mime type set by the superclass before replacing it, so that
		// mime type must be present.
		attachment.setMimeType(LookupCache.getInstance().findByCodes("STANDARD_MIME_TYPE", attachment.getMimeType().getSortKey()));
		return attachment;
	}
}
