/*
 * Contract that pairs a per-entity list of action items with a method that carries out a chosen
 * action type.
 */
package app.sales.action;

import app.model2.BaseEntity;

import app.action.ActionItem;

import androidx.annotation.NonNull;

import java.util.List;

public interface OptionsProvider<D extends BaseEntity> {
    List<ActionItem> getOptions(@NonNull D item);
    void performAction(ActionItem.ActionType type, D item);
}
