/*
 * Serializable holder for a single OrderGroupData, so a document can be passed wherever a
 * Serializable value is needed.
 */
package app.ui.container;

import app.model2.OrderGroupData;

import java.io.Serializable;

public class ContainerWrapper implements Serializable {
	private static final long serialVersionUID = 2L;
	private OrderGroupData document;

	public OrderGroupData getDocument() {
		return document;
	}

	public void setDocument(OrderGroupData document) {
		this.document = document;
	}
}
