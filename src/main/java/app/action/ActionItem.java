/*
 * Pairs an ActionType with title, icon and color resource IDs to describe one selectable action.
 * Values are set in the constructor and read through getters; the fields are package-private, so
 * code in app.action can still change them afterwards. The nested enum names the action kinds an
 * item can carry.
 */
package app.action;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ActionItem {

    ActionType type;
    @StringRes
    int titleRes;
    @DrawableRes
    int iconRes;
    @ColorRes
    int colorRes;

    /**
     * Lint checks each int against its annotation, but nothing is checked at run time, so a null
     * type or a zero ID is stored as given.
     */
    public ActionItem(final ActionType type, final @StringRes int titleRes, final @DrawableRes int iconRes, final @ColorRes int colorRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public ActionType getType() {
        return type;
    }

    /**
     * The getters drop the resource annotations, so lint cannot check how callers use the returned
     * ints.
     */
    public int getColorRes() {
        return colorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * ordinal() follows declaration order, so inserting a constant mid-list shifts every later
     * ordinal; this matters wherever ordinals are stored.
     */
    public enum ActionType {
        DETAIL,
        DELETE,
        EDIT,
        CANCEL,
        REVOKE,
        COPY,
        COPY_ITEMS,
        SEND,
        DELETE_REPLACED_ITEM, EDIT_REPLACED_ITEM,
        CHANGE_ITEM_FEE,
        DELETE_RECEIPT,
        REGISTER_RECEIPT,
        EDIT_RECEIPT,
        ADD_UNEXECUTED_REASON,
        EDIT_UNEXECUTED_REASON,
        DELETE_UNEXECUTED_REASON,
        RETURN_INVOICE_WITH_BASE, RETURN_PERMIT_WITH_BASE,
        COPY_TO_HOT,
        COPY_TO_ORDER,
        DELETE_SALES_DOC_ITEM,
        EDIT_SALES_DOC_ITEM,
        CHANGE_ITEM_DESCRIPTION,
        ADD_SUPPLEMENTARY_DATA_ITEM,
        EQUIVALENT_FREE_PRODUCT_PRICE,
        CUSTOMER_EDIT_INFO, SET_CUSTOMER_LOCATION, SEND_CUSTOMER_LOCATION, VIEW_SEND_LOCATION_ERROR, DISPLAY_CUSTOMER_LOCATION_IN_MAP, DISPLAY_ADDRESS,
        DELETE_CUSTOMER,
        DELETE_CS,
        EMPTY_CS,
        RESTORE,
        EMAIL,
        SHARE,
        EDIT_CUSTOMER_ADDRESS, DELETE_CUSTOMER_ADDRESS,
        CHANGE_POLICY_ITEM, EMPTY_DATA_CS_INSTANCE, SEND_CS_INSTANCE, VIEW_RETURN_PERMIT, DELETE_RELATED_RETURN_INVOICE,
        DELETE_RELATED_PAYMENT,
        EDIT_RELATED_PAYMENT,
        REGISTER_RELATED_PAYMENT,
        VIEW_SALES_DOC_SERVER_ERROR,
        VIEW_SALES_ASSIGNMENT,
        VIEW_ORDER_ASSIGNMENT,
        DELETE_RELATED_CNDI,
        CANCEL_RELATED_CNDI,
        EDIT_PARTIAL_DELIVERY_REASON,
        DELETE_PARTIAL_DELIVERY_REASON,
        ADD_PARTIAL_DELIVERY_REASON,
        DISPLAY_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP,
        SHOW_ITEM_PRICE_DETAIL,
        DELETE_CONTAINER,
        EDIT_CONTAINER,
        EDIT_CUSTOMER_LOCATION,
        CHANGE_TRACKING_FACTOR, REPLACE, REGISTER_ORDER, REGISTER_FOLLOW_UP_RESULT, DELETE_FOLLOW_UP_RESULT, VIEW_ORDER_HISTORY, EDIT_INVOICE
    }

}
