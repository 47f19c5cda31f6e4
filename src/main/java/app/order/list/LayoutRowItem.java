/*
 * Header row for an expandable group: an AbstractDocument that carries its layout resource and
 * view type, and reports that view type as its group id. FreeProductFragment creates these with
 * view type 2.
 */
package app.order.list;

import app.model2.AbstractDocument;

import androidx.annotation.LayoutRes;

import app.expandable.GroupInfo;

public class LayoutRowItem extends AbstractDocument implements GroupInfo {

    private int viewType;
    @LayoutRes
    private int layoutId;

    public LayoutRowItem(int layout, int viewType) {
        this.layoutId = layout;
        this.viewType = viewType;
    }

    @Override
    public int getGroupId() {
        return viewType;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }
}
