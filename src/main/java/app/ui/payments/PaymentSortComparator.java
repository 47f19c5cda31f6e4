/*
 * Comparator for payment records chosen by a column name and a sort order. Column names match
 * ignoring case: PAYMENT_TYPE sorts by code as text ignoring case, while PAYMENT_COUNT and
 * PAYMENT_TOTAL_AMOUNT parse name and description as doubles. An unknown column gives 0 for every
 * pair, leaving the order to the sort's stability.
 */
package app.ui.payments;

import app.model5.ItemRecord;

import report.SortableListFragment.SortOrder;

import java.util.Comparator;

public class PaymentSortComparator implements Comparator<ItemRecord> {

    private SortOrder order;
    private String sortColumn;

    public PaymentSortComparator(String sortColumn, SortOrder sortOrder) {
        this.sortColumn = sortColumn;
        this.order = sortOrder;
    }

    @Override
    public int compare(ItemRecord record1, ItemRecord record2) {
        if(sortColumn.equalsIgnoreCase("PAYMENT_TYPE")) {
            String value1 = record1.getCode();
            String value2 = record2.getCode();

            switch (this.order) {
                case Ascending:
                    return value1.compareToIgnoreCase(value2);
                case Descending:
                        // Descending swaps the operands instead of negating the result.
                        return value2.compareToIgnoreCase(value1);
            }
        } else if (sortColumn.equalsIgnoreCase("PAYMENT_COUNT")) {
            // Parsing compares numerically: names "9" and "10" sort 9 first ascending, whereas
            // text comparison would put "10" first; a non-numeric string throws
            // NumberFormatException.
            Double value1 = Double.parseDouble(record1.getName());
            Double value2 = Double.parseDouble(record2.getName());
            switch (this.order) {
                case Ascending:
                    return value1.compareTo(value2);
                case Descending:
                    return value2.compareTo(value1);
            }
        } else if (sortColumn.equalsIgnoreCase("PAYMENT_TOTAL_AMOUNT")) {
            Double value1 = Double.parseDouble(record1.getDescription());
            Double value2 = Double.parseDouble(record2.getDescription());
            switch (this.order) {
                case Ascending:
                    return value1.compareTo(value2);
                case Descending:
                    return value2.compareTo(value1);
            }
        }

        // Reached for an unmatched column, so those records compare equal.
        return 0;
    }
}
