/*
 * Holds one popup row: the id reported to click listeners, an optional title, background resources
 * for normal and selected states, a selection flag and an opaque tag. ListPopup reads these fields
 * when inflating rows and painting backgrounds, and changes the flag through setSelected.
 */
package app.ui.numeric;

import android.graphics.drawable.Drawable;

public class PopupOption {
    private int id;
    private String text;
    private Drawable icon;
    private int backgroundRes;
    private int selectedBackgroundRes;
    private Object tag;
    private boolean selected;
    private boolean expandable;

    public PopupOption(int id, String text, int backgroundRes, int selectedBackgroundRes, boolean selected) {
        // The null argument resolves to the Drawable overload, as the more specific type, so icon
        // and tag both stay null.
        this(id, text, null, backgroundRes, selectedBackgroundRes, selected);
    }

    public PopupOption(int id, String text, Object tag, int backgroundRes, int selectedBackgroundRes, boolean selected) {
        this(id, text, null, tag, backgroundRes, selectedBackgroundRes, selected);
    }

    /**
     * Defaults to id -1 with no text or icon; a null text hides the title in ListPopup.
     */
    public PopupOption() {
        this(-1, null, null);
    }

    /**
     * Both backgrounds start at -1, which ListPopup treats as the default row background.
     */
    public PopupOption(int id, String text, Drawable icon) {
        this.backgroundRes = -1;
        this.selectedBackgroundRes = -1;
        this.text = text;
        this.icon = icon;
        this.id = id;
    }

    public PopupOption(int id, String text, Drawable icon, int backgroundRes, int selectedBackgroundRes, boolean selected) {
        this.text = text;
        this.icon = icon;
        this.id = id;
        this.backgroundRes = backgroundRes;
        this.selectedBackgroundRes = selectedBackgroundRes;
        this.selected = selected;
    }

    public PopupOption(int id, String text, Drawable icon, Object tag, int backgroundRes, int selectedBackgroundRes, boolean selected) {
        this.text = text;
        this.icon = icon;
        this.id = id;
        this.tag = tag;
        this.backgroundRes = backgroundRes;
        this.selectedBackgroundRes = selectedBackgroundRes;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getSelectedBackgroundRes() {
        return selectedBackgroundRes;
    }

    public Object getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * ListPopup reads this after a click and keeps the popup open when it is true.
     */
    public boolean isExpandable() {
        return expandable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
