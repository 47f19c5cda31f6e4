/*
 * Lets callers remove rows, change a row's action type and read the action items at a position.
 */
package app.selection;

import app.action.ActionItem;

import androidx.annotation.Nullable;

import java.util.List;

public interface SelectableList {

    void removeItem(int position);

    void setItemType(int position, ActionItem.ActionType actionType);

    @Nullable
    List<ActionItem> getItems(int position);
}
