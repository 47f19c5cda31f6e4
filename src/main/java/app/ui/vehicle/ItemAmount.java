/*
 * Pairs an item with a quantity; SalesItemChecker stores each computed available amount here, and
 * formatQuantity prints it with the item's group name.
 */
package app.ui.vehicle;

import app.model2.AutoCompleteItemData;

public class ItemAmount {
    private AutoCompleteItemData item;
    private Double amount;

    public AutoCompleteItemData getItem() {
        return item;
    }

    public Double getAmount() {
        return amount;
    }

    public void setItem(AutoCompleteItemData item) {
        this.item = item;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
