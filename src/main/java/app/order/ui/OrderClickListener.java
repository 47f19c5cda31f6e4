/*
 * Callback the history list uses to report which order row was tapped.
 */
package app.order.ui;

import com.sg.norsalor.coa.model.hisotry.Order;

public interface OrderClickListener {
    void onOrderClick(Order order);
}
