package app.norrilia;

import app.model2.OrderItemSelectionUiModel;
import app.model2.DrataNoItem;
import app.pellenix.ItemSearchDialog;

import java.util.List;

/**
 * Callbacks that the host activity provides for editing a product pack's items.
 */
public interface NorriLiaListener {
    void applyDiscount(OrderItemSelectionUiModel item, OrderItemSelectionUiModel product, Double amount,
                       List<DrataNoItem> deletedItems, int offset);

    boolean canReplaceItem(OrderItemSelectionUiModel item, OrderItemSelectionUiModel product);

    boolean canSaveItems(OrderItemSelectionUiModel item, OrderItemSelectionUiModel product,
                         List<OrderItemSelectionUiModel> items);

    /**
     * Returns the dialog that the adapter shows for editing the item at index.
     */
    ItemSearchDialog createEditDialog(NorriLiaListener fragment, OrderItemSelectionUiModel item, int index);

    /**
     * The list in this holder is the one the adapter edits directly.
     */
    NorriLiaItemsHolder getItemsHolder();

    void insertItem(OrderItemSelectionUiModel item, OrderItemSelectionUiModel product, int itemId,
                    List<DrataNoItem> addedItems, List<DrataNoItem> removedItems);

    boolean isReadOnly();

    void onItemRemoved(OrderItemSelectionUiModel item);

    void recalculateTotals();

    void updateItem(OrderItemSelectionUiModel item, OrderItemSelectionUiModel product, int itemId,
                    List<DrataNoItem> addedItems, List<DrataNoItem> removedItems);
}
