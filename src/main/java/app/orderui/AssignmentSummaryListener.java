/*
 * Callbacks the item edit dialog uses to reach its summary: the unit factor lookup, the remaining
 * amount, refresh, editing and change notification.
 */
package app.orderui;

import app.model2.MeasurementRecord;
import app.model2.OrderLine;
import app.model2.Product2;

public interface AssignmentSummaryListener {

    Double findPrice(Product2 product, MeasurementRecord item);

    double getRemainingAmount();

    void refresh();

    void editItem(int position);

    void onItemChanged(OrderLine item);

}
