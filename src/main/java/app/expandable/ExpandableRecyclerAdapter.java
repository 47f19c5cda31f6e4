package app.expandable;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.AdapterDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the groups of an expandable list and maps flat adapter positions to group headers and
 * child rows. Each group takes one header row, then its children while it is expanded; groups are
 * added expanded, and a tap on a header toggles its group. The owning adapter hands it its position
 * work and answers through {@link ExpandableCallbacks}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExpandableRecyclerAdapter<G extends GroupViewHolder, C extends ChildViewHolder, T, I extends GroupInfo> implements AdapterDelegate {

    private static final String EXPANDED_STATE = "expandable_expanded_groups";

    private final RecyclerView.Adapter adapter;
    private final ExpandableCallbacks<G, C> callbacks;
    private final List<ExpandableGroup<T, I>> groups = new ArrayList<>();
    private final List<Boolean> expanded = new ArrayList<>();
    private RecyclerView recyclerView;

    public ExpandableRecyclerAdapter(RecyclerView.Adapter adapter, ExpandableCallbacks<G, C> callbacks) {
        this.adapter = adapter;
        this.callbacks = callbacks;
    }

    public void addGroup(List<? extends T> children, I groupInfo) {
        groups.add(new ExpandableGroup<>(children, groupInfo));
        expanded.add(true);
        adapter.notifyDataSetChanged();
    }

    /** Replaces the children of the group whose info is the given one, or adds the group. */
    public void updateGroupChildren(List<? extends T> children, I groupInfo) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupInfo() == groupInfo) {
                groups.set(i, new ExpandableGroup<>(children, groupInfo));
                adapter.notifyDataSetChanged();
                return;
            }
        }
        addGroup(children, groupInfo);
    }

    public void clearGroups() {
        groups.clear();
        expanded.clear();
    }

    public void collapseAllGroups() {
        for (int i = 0; i < expanded.size(); i++) {
            expanded.set(i, false);
        }
        adapter.notifyDataSetChanged();
    }

    public void toggleGroup(int groupIndex) {
        expanded.set(groupIndex, !expanded.get(groupIndex));
        adapter.notifyDataSetChanged();
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && expanded.get(index);
    }

    public int indexOfGroup(ExpandableGroup group) {
        return groups.indexOf(group);
    }

    public ExpandableGroup<T, I> getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    public I getGroupInfo(int groupIndex) {
        return groups.get(groupIndex).getGroupInfo();
    }

    public List<T> getAllChildren() {
        List<T> all = new ArrayList<>();
        for (ExpandableGroup<T, I> group : groups) {
            all.addAll(group.getChildren());
        }
        return all;
    }

    private int visibleChildCount(int groupIndex) {
        return expanded.get(groupIndex) ? groups.get(groupIndex).getChildCount() : 0;
    }

    public int getFlatItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + visibleChildCount(i);
        }
        return count;
    }

    /** The group that the row at this flat position belongs to (its header or one of its children). */
    public int getGroupForPosition(int flatPosition) {
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            int end = start + 1 + visibleChildCount(i);
            if (flatPosition < end) {
                return i;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    /** The flat position of the group's header row. */
    public int getFlatPositionForGroup(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += 1 + visibleChildCount(i);
        }
        return position;
    }

    /** The child index at this flat position within its group, or -1 for a header row. */
    private int childIndexAt(int flatPosition, int groupIndex) {
        return flatPosition - getFlatPositionForGroup(groupIndex) - 1;
    }

    public T getChild(int flatPosition) {
        int groupIndex = getGroupForPosition(flatPosition);
        return groups.get(groupIndex).getChildren().get(childIndexAt(flatPosition, groupIndex));
    }

    public int getItemViewTypeAt(int flatPosition) {
        int groupIndex = getGroupForPosition(flatPosition);
        int childIndex = childIndexAt(flatPosition, groupIndex);
        ExpandableGroup<T, I> group = groups.get(groupIndex);
        if (childIndex < 0) {
            return callbacks.getGroupItemViewType(groupIndex, group);
        }
        return callbacks.getChildItemViewType(groupIndex, group, childIndex);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (callbacks.isGroupViewType(viewType)) {
            G group = callbacks.onCreateGroupViewHolder(parent, viewType);
            if (!group.itemView.hasOnClickListeners()) {
                // a tap on a header with no action of its own shows or hides the group's rows
                group.itemView.setOnClickListener(v -> toggleGroup(getGroupForPosition(group.getAdapterPosition())));
            }
            return group;
        }
        if (callbacks.isChildViewType(viewType)) {
            return callbacks.onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("unknown view type " + viewType);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int groupIndex = getGroupForPosition(flatPosition);
        int childIndex = childIndexAt(flatPosition, groupIndex);
        ExpandableGroup<T, I> group = groups.get(groupIndex);
        if (childIndex < 0) {
            callbacks.onBindGroupViewHolder((G) holder, flatPosition, group);
        } else {
            callbacks.onBindChildViewHolder((C) holder, flatPosition, group, childIndex, groupIndex);
        }
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        onBindViewHolder(holder, flatPosition);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int flatPosition) {
        onBindViewHolder(holder, flatPosition);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView2(RecyclerView recyclerView) {
        onAttachedToRecyclerView(recyclerView);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        onAttachedToRecyclerView(recyclerView);
    }

    /** Redraws the group's header row. */
    public void invalidateHeaderCache(int groupIndex) {
        adapter.notifyItemChanged(getFlatPositionForGroup(groupIndex));
    }

    /** Redraws every row after the groups changed. */
    public void clearStickyHeaderCache() {
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void release() {
        recyclerView = null;
    }

    public void saveInstanceState(Bundle bundle) {
        boolean[] state = new boolean[expanded.size()];
        for (int i = 0; i < state.length; i++) {
            state[i] = expanded.get(i);
        }
        bundle.putBooleanArray(EXPANDED_STATE, state);
    }

    public void restoreInstanceState(Bundle bundle) {
        boolean[] state = bundle == null ? null : bundle.getBooleanArray(EXPANDED_STATE);
        if (state == null) {
            return;
        }
        for (int i = 0; i < state.length && i < expanded.size(); i++) {
            expanded.set(i, state[i]);
        }
        adapter.notifyDataSetChanged();
    }
}
