/*
 * Orders Contact rows of an invoice summary by a named column and direction. The status text is
 * read from the title, the invoice count is parsed from the phone field, and the total amount is
 * parsed from the address field. Keys match case-insensitively. An unknown key or the NotSorted
 * direction returns 0, so the pair counts as equal.
 */
package com.sg.norsalor.ui.report.dratano;

import app.workflow.Contact;

import report.SortableListFragment.SortOrder;

import java.util.Comparator;

public class InvoiceComparator implements Comparator<Contact> {

	private final String sortKey;
	private final SortOrder sortDirection;

	public InvoiceComparator(String sortKey, SortOrder sortDirection) {
		this.sortKey = sortKey;
		this.sortDirection = sortDirection;
	}

	@Override
	public int compare(Contact c1, Contact c2) {
		if (sortKey.equalsIgnoreCase("RECEIPT_STATUS_TYPE")) {
			String invoiceStatus1 = c1.getTitle();
			String invoiceStatus2 = c2.getTitle();
			switch (sortDirection) {
			case Ascending:
				// Status text compares case-insensitively.
				return invoiceStatus1.compareToIgnoreCase(invoiceStatus2);

			case Descending:
				return invoiceStatus2.compareToIgnoreCase(invoiceStatus1);

			case NotSorted:
				break; // not sorted so do not change the order
			}
		} else if (sortKey.equalsIgnoreCase("INVOICES_COUNT")) {
			// The count is stored as text; non-numeric text throws NumberFormatException and null
			// throws NullPointerException.
			Double invoiceCount1 = Double.parseDouble(c1.getPhone());
			Double invoiceCount2 = Double.parseDouble(c2.getPhone());
			switch (sortDirection) {
			case Ascending:
				return invoiceCount1.compareTo(invoiceCount2);

			case Descending:
				return invoiceCount2.compareTo(invoiceCount1);

			case NotSorted:
				break; // not sorted so do not change the order
			}
		} else if (sortKey.equalsIgnoreCase("INVOICES_TOTAL_AMOUNT")) {
			// The amount is parsed the same way, from the address field.
			Double invoiceTotalAmount1 = Double.parseDouble(c1.getAddress());
			Double invoiceTotalAmount2 = Double.parseDouble(c2.getAddress());
			switch (sortDirection) {
			case Ascending:
				return invoiceTotalAmount1.compareTo(invoiceTotalAmount2);

			case Descending:
				return invoiceTotalAmount2.compareTo(invoiceTotalAmount1);

			case NotSorted:
				break; // not sorted so do not change the order
			}
		}
		// Reached for NotSorted and for unknown keys.
		return 0;
	}
}
