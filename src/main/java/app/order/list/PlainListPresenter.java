package app.order.list;

import app.model2.OrderLine;

import java.util.List;

/**
 * List screen that uses the default rows.
 */
public class PlainListPresenter extends FreeProductFragment {

    public PlainListPresenter() {
        this.helper = new DefaultRowFactory();
    }

    @Override
    protected List<OrderLine> filterVisibleItems(List<OrderLine> items) {
        // No filtering here, so every line is shown.
        return items;
    }
}
