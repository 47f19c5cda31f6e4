/*
 * Describes one popup action as an id and an icon; the no-argument constructor gives id -1 and no
 * icon.
 */
package ui.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {

    private Drawable icon;
    private boolean checked;
    private int actionId;


    public ActionItem(int actionId, String title, Drawable icon) {
        this.icon = icon;
        this.actionId = actionId;
    }

    public int getId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * ActionPopup keeps itself open after a click on an item that reports true here.
     */
    public boolean isChecked() {
        return checked;
    }

    public ActionItem() {
        this(-1, null, null);
    }


    public ActionItem(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }
}
