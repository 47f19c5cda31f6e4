package app.expandable;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the adapter that owns an {@link ExpandableRecyclerAdapter} answers: the view types and the
 * holders of group headers and child rows.
 */
@SuppressWarnings("rawtypes")
public interface ExpandableCallbacks<G extends GroupViewHolder, C extends ChildViewHolder> {

    int getGroupItemViewType(int groupIndex, ExpandableGroup group);

    int getChildItemViewType(int groupIndex, ExpandableGroup group, int childIndex);

    boolean isGroupViewType(int viewType);

    boolean isChildViewType(int viewType);

    G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    C onCreateChildViewHolder(ViewGroup parent, int viewType);

    default void onBindGroupViewHolder(G holder, int flatPosition, ExpandableGroup group) {
        bindCheckHolder(holder, flatPosition, group);
    }

    default void onBindChildViewHolder(C holder, int flatPosition, ExpandableGroup group, int childIndex, int groupIndex) {
        bindItemHolder(holder, flatPosition, group, childIndex, groupIndex);
    }

    /** Binds a group header; the name some adapters give to onBindGroupViewHolder. */
    default void bindCheckHolder(G holder, int flatPosition, ExpandableGroup group) {
    }

    /** Binds a child row; the name some adapters give to onBindChildViewHolder. */
    default void bindItemHolder(C holder, int flatPosition, ExpandableGroup group, int childIndex, int groupIndex) {
    }

    /** Binds a header view that stands outside the list (a sticky or printed header) to a group. */
    void onHeaderClick(View headerView, int groupIndex);
}
