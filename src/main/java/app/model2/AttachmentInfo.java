package app.model2;

/** Information on an attachment, as AttachmentService.listAttachmentInfo lists it. */
public class AttachmentInfo implements java.io.Serializable {
}
