package app.norrilia;

import app.model2.OrderItemSelectionUiModel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper, so an item list can be passed as a single value.
 */
public class NorriLiaItemsHolder implements Serializable {
    List<OrderItemSelectionUiModel> items;

    public List<OrderItemSelectionUiModel> getItems() {
        return items;
    }

    public void setItems(List<OrderItemSelectionUiModel> items) {
        this.items = items;
    }

}
