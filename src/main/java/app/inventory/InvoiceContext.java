/*
 * Declares the state a caller reads about a list of order inventory items, and the two calls that
 * act on it: setSelectedItem, which may throw BusinessException, and refresh. ItemSorter takes an
 * implementation as its context argument.
 */
package app.inventory;

import app.model2.DocumentRecord;
import app.model2.OrderInventoryAndForcedPlanData;
import app.model2.ProductInventoryData;

import androidx.annotation.Nullable;

import java.util.List;
import com.sg.norsalor.business.exception.BusinessException;

public interface InvoiceContext {

    enum InventoryStatus {
        CAN_SHOW_INVENTORY_BEFORE_CALCULATE,
        CANT_SHOW_INVENTORY,
        CAN_SHOW_INVENTORY_AFTER_CALCULATE,
        UN_KNOWN_STATUS;
    }

    /**
     * Takes null as well as an item, as the annotation allows. An implementation may reject a
     * choice with BusinessException.
     */
    void setSelectedItem(@Nullable OrderInventoryAndForcedPlanData item, boolean refresh) throws BusinessException;

    @Nullable
    OrderInventoryAndForcedPlanData getSelectedItem();

    List<OrderInventoryAndForcedPlanData> getItems();

    boolean isEditable();

    int getCount();

    @Nullable
    DocumentRecord getSummary();

    String getTitle();

    InventoryStatus getInventoryStatus();

    @Nullable
    String getError();

    void refresh();

    List<ProductInventoryData> getDiscounts();

    @Nullable
    ProductInventoryData getDiscount();
}
