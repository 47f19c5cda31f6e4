/*
 * Holds the parameters of a product attachment request: the product, the sales office, an
 * attachment type and a list of AttachmentPair entries, all filled through the setters. fromData
 * leaves these fields as they are, and toData returns null.
 */
package com.sg.norsalor.processor.model;

import java.util.List;

public class ProductAttachmentRequest implements ModelConvertor<AttachmentRequestData> {

	private List<AttachmentPair> attachmentInfos;

	private String attachmentType;

	/**
	 * Primitive ids, so an unset product or sales office reads as 0.
	 */
	private long productId;

	private long salesOfficeId;

	@Override
	public void fromData(AttachmentRequestData data) {

	}

	public List<AttachmentPair> getAttachmentInfos() {
		return attachmentInfos;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public long getProductId() {
		return productId;
	}

	public long getSalesOfficeId() {
		return salesOfficeId;
	}

	public void setAttachmentInfos(List<AttachmentPair> attachmentInfos) {
		this.attachmentInfos = attachmentInfos;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setSalesOfficeId(long salesOfficeId) {
		this.salesOfficeId = salesOfficeId;
	}

	@Override
	public AttachmentRequestData toData() {
		return null;
	}

}
