/*
 * Groups the result of an attachment exchange into three lists that callers set and read directly,
 * with no conversion of its own.
 */
package com.sg.norsalor.processor.model;

import java.util.List;

public class ProductAttachmentResponse {

	private List<ProductImage> changedAttachments;
	/**
	 * Deleted attachments are reported as SyncResponseResult entries, while new and changed ones
	 * carry full ProductImage models.
	 */
	private List<SyncResponseResult> deletedAttachments;
	private List<ProductImage> newAttachments;

	public List<ProductImage> getChangedAttachments() {
		return changedAttachments;
	}

	public List<SyncResponseResult> getDeletedAttachments() {
		return deletedAttachments;
	}

	public List<ProductImage> getNewAttachments() {
		return newAttachments;
	}

	public void setChangedAttachments(List<ProductImage> changedAttachments) {
		this.changedAttachments = changedAttachments;
	}

	public void setDeletedAttachments(List<SyncResponseResult> deletedAttachments) {
		this.deletedAttachments = deletedAttachments;
	}

	public void setNewAttachments(List<ProductImage> newAttachments) {
		this.newAttachments = newAttachments;
	}

}
