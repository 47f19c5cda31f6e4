/*
 * Callbacks keyed by adapter position: one takes action types, one requests detail.
 */
package app.ui.base;

import app.action.ActionItem;

public interface ItemSelectionListener {

    void updateItems(int adapterPosition, ActionItem.ActionType... actions);

    void onDetail(int adapterPosition);
}
