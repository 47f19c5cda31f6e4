/*
 * Customer image attachment: it reuses the base conversions and, on the way out, stamps the
 * attachment type with sort key "1" under CUSTOMER_ATTACHMENT_TYPE, the value
 * CustomerExtraInfo.fromData filters images by.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attachment;
import app.model2.NamedEntry;

public class CustomerImage extends CustomerAttachment {

    @Override
    public void fromData(Attachment dataModel) {
        super.fromData(dataModel);
    }

    @Override
    public Attachment toData() {
        Attachment dataModel = super.toData();
        NamedEntry customerAttachmentType = new NamedEntry();
        customerAttachmentType.setSortKey("1");
        customerAttachmentType.setCode("CUSTOMER_ATTACHMENT_TYPE");
        dataModel.setAttachmentType(customerAttachmentType);
        return dataModel;
    }
}
