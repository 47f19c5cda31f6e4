/*
 * Callbacks that the host activity gives the offer list: access to the shared holder, the
 * read-only state, edit dialog creation, notice of removal, and item changes that carry lists of
 * added and removed document items.
 */
package app.norrilia;

import app.model2.Offer;
import app.model2.DrataNoItem;
import app.pellenix.ItemSearchDialog;

import java.util.List;

public interface NorriLiaListener {
    void applyDiscount(Offer item, Offer product, Double amount,
                       List<DrataNoItem> deletedItems, int offset);

    boolean canReplaceItem(Offer item, Offer product);

    boolean canSaveItems(Offer item, Offer product,
                         List<Offer> items);

    /**
     * The adapter passes the listener itself as the first argument.
     */
    ItemSearchDialog createEditDialog(NorriLiaListener fragment, Offer item, int index);

    NorriLiaItemsHolder getItemsHolder();

    void insertItem(Offer item, Offer product, int itemId,
                    List<DrataNoItem> addedItems, List<DrataNoItem> removedItems);

    boolean isReadOnly();

    void onItemRemoved(Offer item);

    void recalculateTotals();

    void updateItem(Offer item, Offer product, int itemId,
                    List<DrataNoItem> addedItems, List<DrataNoItem> removedItems);
}
