/*
 * A FreeProductFragment variant that installs DrataNoEditorFactory as its row helper. Its filter
 * hides replaceable single items whose shop id matches a combined item's shop id, and keeps every
 * other item in its original order.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.ArrayList;
import java.util.List;

public class DrataNoItemFilter extends FreeProductFragment {

    public DrataNoItemFilter() {
        this.helper = new DrataNoEditorFactory();
    }

    // Drops single items whose product also appears among the combined items.
    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> allItems) {
        List<AbstractDocument> filteredItems = new ArrayList<>();

        // Removals are made on this copy, so the caller's list is left unchanged.
        filteredItems.addAll(allItems);

        List<AbstractDocument> combinedProducts = new ArrayList<>();
        List<AbstractDocument> nonCombinedProducts = new ArrayList<>();

        for (AbstractDocument item : allItems) {
            if (item.isCombined())
                combinedProducts.add(item);
            else
                nonCombinedProducts.add(item);
        }

        for (AbstractDocument singleProduct : nonCombinedProducts) {
            for (AbstractDocument combinedProduct : combinedProducts) {
                // Example: single A (replaceable, shop 5), combined B (shop 5) and single C (shop
                // 7) give [B, C]. A non-replaceable A would stay. The shop id is read only for
                // replaceable single items, and it must be non-null then, because equals is called
                // on it.
                if (singleProduct.isReplaceable() &&
                        singleProduct.getShopId().equals(combinedProduct.getShopId())) {
                    filteredItems.remove(singleProduct);
                }
            }
        }

        return filteredItems;
    }
}
