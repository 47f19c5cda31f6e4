/*
 * Final class holding a static bindItems helper taking a listener, position and action types.
 */
package app.ui.base;

import app.action.ActionItem;

public final class AdapterHelper
{
    public static void bindItems(ItemSelectionListener targetActivity,
            int adapterPosition, ActionItem.ActionType... actions) {
    }
}
