/*
 * Base for providers that build action-item menus for an entity. getOptions returns a new list
 * that holds a single DETAIL item. Subclasses can edit such a list with addDetailOption and
 * removeOption. The constructor fetches the document service from ServiceLocator and keeps the
 * activity for subclasses to use.
 */
package app.sales.action;

import app.model2.BaseEntity;

import app.action.ActionItem;

import app.service.DocumentService2;

import app.sales.ServiceLocator;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionsProvider<D extends BaseEntity> implements OptionsProvider<D> {

    protected DocumentService2 settings;
    protected Activity activity;

    public BaseOptionsProvider(Activity activity) {
        settings = ServiceLocator.getDocumentService2();
        this.activity = activity;
    }

    @Override
    public List<ActionItem> getOptions(@NonNull D item) {
        final List<ActionItem> options = new ArrayList<>();

        options.add(new ActionItem(ActionItem.ActionType.DETAIL, 2131886777, 2131231573, 2131100138));
        return options;
    }

    /**
     * Inserts a DETAIL item at index 0 only when no item of that type is present, so calling it
     * twice still leaves one. The loop checks every item instead of stopping at the first match.
     */
    protected void addDetailOption(List<ActionItem> options) {
        boolean add = true;
        for (ActionItem i : options) {
            if (i.getType() == ActionItem.ActionType.DETAIL) add = false;
        }
        if (add)
            options.add(0, new ActionItem(ActionItem.ActionType.DETAIL, 2131886777, 2131231573, 2131100138));
    }

    /**
     * Removes only the first item of the given type. Returning right after remove keeps the
     * for-each loop from moving on over a list it has just changed, which would throw
     * ConcurrentModificationException.
     */
    protected void removeOption(List<ActionItem> options, ActionItem.ActionType type) {
        for (ActionItem item : options) {
            if (item.getType() == type) {
                options.remove(item);
                return;
            }
        }
    }
}
