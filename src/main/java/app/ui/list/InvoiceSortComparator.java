/*
 * Orders Item rows by one of three keys chosen at construction and matched ignoring case: the code
 * as text, or the label or note parsed as a number. Each key sorts in ascending or descending
 * order.
 */
package app.ui.list;

import report.SortableListFragment.SortOrder;

import app.workflow.Item;
import java.util.Comparator;

public class InvoiceSortComparator implements Comparator<Item> {
    private String key;
    private SortOrder order;

    public InvoiceSortComparator(String key, SortOrder order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(Item elem1, Item elem2) {
        if (this.key.equalsIgnoreCase("PAYMENT_AGREEMENT_TYPE")) {
            String n1 = elem1.getCode();
            String n2 = elem2.getCode();
            // Null codes go after non-null ones in both orders, because these returns ignore the
            // order.
            if (n1 == null) {
                return n2 == null ? 0 : 1;
            } else if (n2 == null) {
                return -1;
            } else {
                switch (order) {
                    case Ascending:
                        return n1.compareToIgnoreCase(n2);
                    case Descending:
                        return n2.compareToIgnoreCase(n1);
                }
            }
        } else if (this.key.equalsIgnoreCase("INVOICES_COUNT")) {
            // Numeric parsing makes "9" sort before "10", unlike text order. Text that is not a
            // number throws NumberFormatException.
            Double e1 = Double.parseDouble(elem1.getLabel());
            Double e2 = Double.parseDouble(elem2.getLabel());
            switch (order) {
                case Ascending:
                    return e1.compareTo(e2);
                case Descending:
                    return e2.compareTo(e1);
            }
        } else if (this.key.equalsIgnoreCase("INVOICES_TOTAL_AMOUNT")) {
            Double e1 = Double.parseDouble(elem1.getNote());
            Double e2 = Double.parseDouble(elem2.getNote());
            switch (order) {
                case Ascending:
                    return e1.compareTo(e2);
                case Descending:
                    return e2.compareTo(e1);
            }
        }
        // An unrecognised key makes every pair compare equal, so a stable sort leaves the list
        // unchanged.
        return 0;
    }
}
