/*
 * Orders report Visit rows by one field chosen by name, ascending or descending; descending swaps
 * the two operands. Product name and code come from the visit's payment product and compare
 * without regard to case, quantity is parsed from the note, unit comes from the payment name and
 * price is parsed from the comment. When the filter's status code is 4, quantity and unit values
 * are split at " // " and ordered by the part after the separator first, then by the part before
 * it. The filter, field and order are fixed at construction.
 */
package com.sg.norsalor.ui.report.dratano;

import app.invoice.filter.InvoiceFilter;
import app.workflow.Visit;

import report.SortableListFragment.SortOrder;

import java.util.Comparator;

public class DrataNoComparator implements Comparator<Visit> {

    /**
     * Read only for its status code, which chooses the split form for QUANTITY and UNIT.
     */
    private final InvoiceFilter reportParams;
    /**
     * Matched ignoring case against PRODUCT_NAME, PRODUCT_CODE, QUANTITY, UNIT and PRICE; any
     * other value makes every pair compare equal.
     */
    private final String sortField;
    private final SortOrder sortOrder;

    public DrataNoComparator(InvoiceFilter filter, String sortField, SortOrder sortOrder) {
        this.reportParams = filter;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Visit dailyInventory, Visit dailyInventory2) {
        if (sortField.equalsIgnoreCase("PRODUCT_NAME")) {
            switch (sortOrder) {
                case Ascending:
                    return dailyInventory.getPayment().getProduct().getName().compareToIgnoreCase(dailyInventory2.getPayment().getProduct().getName());

                case Descending:
                    return dailyInventory2.getPayment().getProduct().getName().compareToIgnoreCase(dailyInventory.getPayment().getProduct().getName());
            }
        } else if (sortField.equalsIgnoreCase("PRODUCT_CODE")) {
            switch (sortOrder) {
                case Ascending:
                    return dailyInventory.getPayment().getProduct().getCode().compareToIgnoreCase(dailyInventory2.getPayment().getProduct().getCode());

                case Descending:
                    return dailyInventory2.getPayment().getProduct().getCode().compareToIgnoreCase(dailyInventory.getPayment().getProduct().getCode());
            }
        } else if (sortField.equalsIgnoreCase("QUANTITY")) {
            // With status 4 the value holds two parts joined by " // "; the second part is compared first
            if (reportParams.getStatusCode() == 4) {
                // The separator " // " is 4 characters long, hence the +4. A note "12.5 // 3"
                // gives g = 12.5 and gk = 3. A note without the separator makes indexOf return -1
                // and substring throw, and a non-numeric part makes parseDouble throw
                // NumberFormatException.
                Double g = Double.parseDouble(dailyInventory.getNote().substring(0, dailyInventory.getNote().indexOf(" // ")));
                Double gk = Double.parseDouble(dailyInventory.getNote().substring(dailyInventory.getNote().indexOf(" // ") + 4));
                Double b = Double.parseDouble(dailyInventory2.getNote().substring(0, dailyInventory2.getNote().indexOf(" // ")));
                Double bk = Double.parseDouble(dailyInventory2.getNote().substring(dailyInventory2.getNote().indexOf(" // ") + 4));

                switch (sortOrder) {
                    case Ascending:
                        // Example: "5 // 2" against "1 // 2" gives gk = bk = 2, so g = 5 against b
                        // = 1 decides and the first visit sorts after the second.
                        if (gk.compareTo(bk) != 0)
                            return gk.compareTo(bk);
                        return g.compareTo(b);

                    case Descending:
                        if (bk.compareTo(gk) != 0)
                            return bk.compareTo(gk);
                        return b.compareTo(g);
                }
            } else {
                // Without status 4 the whole note must parse as a number.
                Double g = Double.parseDouble(dailyInventory.getNote());
                Double b = Double.parseDouble(dailyInventory2.getNote());

                switch (sortOrder) {
                    case Ascending:
                        return g.compareTo(b);

                    case Descending:
                        return b.compareTo(g);
                }
            }
        } else if (sortField.equalsIgnoreCase("UNIT")) {
            if (reportParams.getStatusCode() == 4) {
                // Unit parts stay strings and compare with case-sensitive compareTo, so "10" sorts
                // before "9".
                String g = dailyInventory.getPayment().getName().substring(0, dailyInventory.getPayment().getName().indexOf(" // "));
                String gk = dailyInventory.getPayment().getName().substring(dailyInventory.getPayment().getName().indexOf(" // ") + 4);
                String b = dailyInventory2.getPayment().getName().substring(0, dailyInventory2.getPayment().getName().indexOf(" // "));
                String bk = dailyInventory2.getPayment().getName().substring(dailyInventory2.getPayment().getName().indexOf(" // ") + 4);

                switch (sortOrder) {
                    case Ascending:
                        if (gk.compareTo(bk) != 0)
                            return gk.compareTo(bk);
                        return g.compareTo(b);

                    case Descending:
                        if (bk.compareTo(gk) != 0)
                            return bk.compareTo(gk);
                        return b.compareTo(g);
                }
            } else {
                String g = dailyInventory.getPayment().getName();
                String b = dailyInventory2.getPayment().getName();

                switch (sortOrder) {
                    case Ascending:
                        return g.compareTo(b);

                    case Descending:
                        return b.compareTo(g);
                }
            }
        } else if (sortField.equalsIgnoreCase("PRICE")) {
            // Price is parsed from the comment whatever the status code.
            Double g = Double.parseDouble(dailyInventory.getComment());
            Double b = Double.parseDouble(dailyInventory2.getComment());

            switch (sortOrder) {
                case Ascending:
                    return g.compareTo(b);

                case Descending:
                    return b.compareTo(g);
            }
        }

        // Reached for an unknown sort field, or for a sort order that none of the cases match; the
        // pair is then treated as equal.
        return 0;
    }
}
