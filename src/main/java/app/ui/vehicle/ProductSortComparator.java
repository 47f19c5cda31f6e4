/*
 * Orders order lines by the chosen sort key and direction. HEALTHY_QUANTITY compares net values,
 * the name key compares product titles and the code key compares product names, both ignoring
 * case, and DESCENDING just swaps the operands.
 */
package app.ui.vehicle;

import app.dialog.SortKey;
import app.dialog.SortOrder;
import app.sales.order.OrderLine;

import java.util.Comparator;

public class ProductSortComparator implements Comparator<OrderLine> {

    private SortKey sortField;
    private SortOrder sortOrder;

    public ProductSortComparator(SortKey sortField, SortOrder sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(OrderLine o1, OrderLine o2) {
        // sort based on sortField
        if (sortField.equals(SortKey.HEALTHY_QUANTITY)) {
            switch (sortOrder) {
                case ASCENDING:
                    return o1.getNetValue().compareTo(o2.getNetValue());
                case DESCENDING:
                    return o2.getNetValue().compareTo(o1.getNetValue());
            }
        }

        else if (sortField.equals(SortKey.PRODUCT_AND_CONTAINER_NAME)) {
            switch (sortOrder) {
                case ASCENDING:
                    return o1.getProductTitle().compareToIgnoreCase(o2.getProductTitle());
                case DESCENDING:
                    return o2.getProductTitle().compareToIgnoreCase(o1.getProductTitle());
            }
        }

        else if (sortField.equals(SortKey.PRODUCT_AND_CONTAINER_CODE)) {
            switch (sortOrder) {
                case ASCENDING:
                    return o1.getProductName().compareToIgnoreCase(o2.getProductName());
                case DESCENDING:
                    return o2.getProductName().compareToIgnoreCase(o1.getProductName());
            }
        }

        // Any other key, or an order other than ASCENDING or DESCENDING such as NOT_SORTED, ends
        // here and reports every pair as equal, so a stable sort keeps the current order.
        return 0;
    }
}
