/*
 * Typed wrappers around a string document id, so callers pass a distinct type for each kind of id
 * instead of a bare string. Some kinds also carry a tour id or a description.
 */
package com.sg.norsalor.processor.model;

public abstract class DocId {

	/**
	 * Set once by the constructor and final afterwards.
	 */
	private final String id;

	public DocId(String id) {
		this.id = id;
	}

	public static class LanriMexId extends DocId {

		public LanriMexId(String containerId) {
			super(containerId);
		}

	}

	public static class GarlaToInstanceId extends DocId {
		public GarlaToInstanceId(String id) {
			super(id);
		}
	}

	public static class PelriVoRequestId extends DocId {
		public PelriVoRequestId(String id) {
			super(id);
		}
	}

	public static class CancelDeliveryInvoice extends DocId {
		private String tourId;

		/**
		 * The tour id comes first and the document id second, unlike CancelOrder and
		 * CancelInvoice, which take the id first.
		 */
		public CancelDeliveryInvoice(String tourId, String id) {
			super(id);
			this.tourId = tourId;
		}

	}

	public static class CancelOrder extends DocId {
		private final String description;

		public CancelOrder(String id, String description) {
			super(id);
			this.description = description;
		}
	}

	public static class OrderId extends DocId {
		public OrderId(String orderId) {
			super(orderId);
		}
	}

	public static class CancelInvoice extends DocId {
		private String description;

		public CancelInvoice(String id, String description) {
			super(id);
			this.description = description;
		}
	}

	public static class InvoiceId extends DocId {
		public InvoiceId(String invoiceId) {
			super(invoiceId);
		}
	}
}
