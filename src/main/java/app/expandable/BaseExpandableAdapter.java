package app.expandable;

import android.view.View;

/**
 * An adapter whose rows start with group headers, as the receipt printer reads it.
 */
public interface BaseExpandableAdapter {

    boolean isHeaderPosition(int flatPosition);

    int getHeaderLayout(int flatPosition);

    void onHeaderClick(View headerView, int groupIndex);
}
