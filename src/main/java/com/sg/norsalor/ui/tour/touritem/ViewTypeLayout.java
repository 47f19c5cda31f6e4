/*
 * Holds a layout resource id and a group id as the GroupInfo attached to each expandable group.
 * TourItemListAdapter2 reads the group id to choose the header caption.
 */
package com.sg.norsalor.ui.tour.touritem;

import androidx.annotation.LayoutRes;

import app.expandable.GroupInfo;

class ViewTypeLayout implements GroupInfo {
    @LayoutRes
    private int layoutId;
    private int groupId;

    public ViewTypeLayout(int layoutId, int groupId) {

        this.layoutId = layoutId;
        this.groupId = groupId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }
}
