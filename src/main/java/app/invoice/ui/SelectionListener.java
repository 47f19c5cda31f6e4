/*
 * Callbacks that ItemSelectAdapter calls after a pick: onItemsChanged first, then refreshView.
 */
package app.invoice.ui;

public interface SelectionListener {
    void onItemsChanged();
    void refreshView();
}
