/*
 * Carries a layout resource and a span size as the GroupInfo of an expandable group; the span size
 * also serves as the group id that FragmentListAdapter uses as the group's view type.
 */
package app.ui.adapter;

import app.expandable.GroupInfo;

import androidx.annotation.LayoutRes;

public class ItemLayout implements GroupInfo {
    @LayoutRes
    private int layoutRes;
    private int spanSize;

    public ItemLayout(int layoutRes, int spanSize) {
        this.layoutRes = layoutRes;
        this.spanSize = spanSize;
    }


    @Override
    public int getGroupId() {
        return spanSize;
    }

    @Override
    public int getLayoutId() {
        return layoutRes;
    }
}
