/*
 * Orders report lines (Visit objects) by one named column and a direction, as a Comparator for
 * sorting the report's rows. Customer name and code come from the visit's store and compare
 * case-insensitively. Quantity and price are parsed as numbers from the note and comment text. For
 * quantity, the InvoiceFilter status code decides the note's layout: with code 4 the note holds
 * two numbers joined by " // ", otherwise it holds one number. An unknown key or the NotSorted
 * direction returns 0, so the two lines count as equal.
 */
package com.sg.norsalor.ui.report.dratano;

import app.invoice.filter.InvoiceFilter;
import app.workflow.Visit;

import report.SortableListFragment.SortOrder;

import java.util.Comparator;

public class DrataNoLineComparator implements Comparator<Visit> {

	/**
	 * Matched case-insensitively against the column keys in compare; any other value makes every
	 * pair compare as 0.
	 */
	private final String sortKey;
	private final SortOrder sortDirection;
	private final InvoiceFilter filter;

	public DrataNoLineComparator(InvoiceFilter filter, String sortKey,
			SortOrder sortDirection) {
		this.filter = filter;
		this.sortKey = sortKey;
		this.sortDirection = sortDirection;
	}

	@Override
	public int compare(Visit v1, Visit v2) {
		// Descending branches swap the operands instead of negating the result, so both directions
		// use the same comparison.
		if (sortKey.equalsIgnoreCase("CUSTOMER_NAME")) {
			switch (sortDirection) {
			case Ascending:
				return v1.getStore().getName()
						.compareToIgnoreCase(v2.getStore().getName());

			case Descending:
				return v2.getStore().getName()
						.compareToIgnoreCase(v1.getStore().getName());

			case NotSorted:
				break; // not sorted so do not change the order
			}
		} else if (sortKey.equalsIgnoreCase("CUSTOMER_CODE")) {
			switch (sortDirection) {
			case Ascending:
				return v1.getStore().getCode()
						.compareToIgnoreCase(v2.getStore().getCode());

			case Descending:
				return v2.getStore().getCode()
						.compareToIgnoreCase(v1.getStore().getCode());

			case NotSorted:
				break; // not sorted so do not change the order
			}
		} else if (sortKey.equalsIgnoreCase("QUANTITY")) {
			// Status code 4 is the layout written by applyUnitPairConversion, e.g. "2 // 6"; pv is
			// the part before the separator and uv the part after.
			if (filter.getStatusCode() == 4) {
				Double pv1 = Double.parseDouble(v1.getNote().substring(0,
						v1.getNote().indexOf(" // ")));
				// The + 4 skips the four characters of " // "; a note without the separator makes
				// indexOf return -1 and the parse fails.
				Double uv1 = Double.parseDouble(v1.getNote().substring(
						v1.getNote().indexOf(" // ") + 4));
				Double pv2 = Double.parseDouble(v2.getNote().substring(0,
						v2.getNote().indexOf(" // ")));
				Double uv2 = Double.parseDouble(v2.getNote().substring(
						v2.getNote().indexOf(" // ") + 4));

				switch (sortDirection) {
				case Ascending:
					// The part after the separator is the primary key and the part before it the
					// tie-breaker, e.g. "2 // 5" sorts after "7 // 1" ascending because 5 > 1.
					if (uv1.compareTo(uv2) != 0)
						return uv1.compareTo(uv2);
					else {
						return pv1.compareTo(pv2);
					}
				case Descending:
					if (uv2.compareTo(uv1) != 0)
						return uv2.compareTo(uv1);
					else
						return pv2.compareTo(pv1);

				case NotSorted:
					break; // not sorted so do not change the order
				}
			} else {
				// Other status codes keep a single number in the note; non-numeric text throws
				// NumberFormatException and null throws NullPointerException.
				Double count1 = Double.parseDouble(v1.getNote());
				Double count2 = Double.parseDouble(v2.getNote());

				switch (sortDirection) {
				case Ascending:
					return count1.compareTo(count2);

				case Descending:
					return count2.compareTo(count1);

				case NotSorted:
					break; // not sorted so do not change the order
				}
			}
		} else if (sortKey.equalsIgnoreCase("PRICE")) {
			// The price total is stored as text in the visit's comment field.
			Double priceTotal1 = Double.parseDouble(v1.getComment());
			Double priceTotal2 = Double.parseDouble(v2.getComment());

			switch (sortDirection) {
			case Ascending:
				return priceTotal1.compareTo(priceTotal2);

			case Descending:
				return priceTotal2.compareTo(priceTotal1);

			case NotSorted:
				break; // not sorted so do not change the order
			}
		}
		// Reached for NotSorted and for unknown keys.
		return 0;
	}
}
