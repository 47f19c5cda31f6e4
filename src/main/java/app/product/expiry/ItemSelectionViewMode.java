/*
 * View modes for selecting items, each carrying a code and a name. Lookup by code ignores case, so
 * "list_mode" yields LIST_MODE. MULTI_IMAGE_MODE is found through the code FOUR_IMAGE_MODE, not
 * through its constant name.
 */
package app.product.expiry;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

public enum ItemSelectionViewMode {

    LIST_MODE("LIST_MODE", "LIST_MODE"),
    SINGLE_IMAGE_MODE("SINGLE_IMAGE_MODE", "SINGLE_IMAGE_MODE"),
    MULTI_IMAGE_MODE("FOUR_IMAGE_MODE", "FOUR_IMAGE_MODE");

    private final String code;
    private final String name;

    ItemSelectionViewMode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static ItemSelectionViewMode getMultipleDrataNoItemSelectionViewModeEnumByCode(String code)
            throws BusinessException {
        if (code.equalsIgnoreCase(LIST_MODE.getCode())) {
            return LIST_MODE;
        } else if (code.equalsIgnoreCase(SINGLE_IMAGE_MODE.getCode())) {
            return SINGLE_IMAGE_MODE;
        } else if (code.equalsIgnoreCase(MULTI_IMAGE_MODE.getCode())) {
            return MULTI_IMAGE_MODE;
        } else {
            // Any other code, such as "MULTI_IMAGE_MODE" itself, raises a BusinessException; a
            // null code fails earlier with a NullPointerException.
            throw new BusinessException(
                    R.string.exception_invalid_sales_doc_item_selection_view_mode);
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}
