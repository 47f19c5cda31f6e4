package app.expandable;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each group is one header row and, while expanded, its children; collapsing hides the children. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableRecyclerAdapterTest {

    static class Info implements GroupInfo {
        public int getGroupId() { return 1; }
        public int getLayoutId() { return 0; }
    }

    @SuppressWarnings("rawtypes")
    static class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ExpandableCallbacks<GroupViewHolder, ChildViewHolder> {
        final ExpandableRecyclerAdapter<GroupViewHolder, ChildViewHolder, String, Info> rows =
                new ExpandableRecyclerAdapter<>(this, this);
        public int getGroupItemViewType(int groupIndex, ExpandableGroup group) { return group.getGroupInfo().getGroupId(); }
        public int getChildItemViewType(int groupIndex, ExpandableGroup group, int childIndex) { return 2; }
        public boolean isGroupViewType(int viewType) { return viewType == 1; }
        public boolean isChildViewType(int viewType) { return viewType == 2; }
        public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) { return null; }
        public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) { return null; }
        public void onHeaderClick(View headerView, int groupIndex) { }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return rows.onCreateViewHolder(parent, viewType); }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { rows.onBindViewHolder(holder, position); }
        public int getItemCount() { return rows.getFlatItemCount(); }
        public int getItemViewType(int position) { return rows.getItemViewTypeAt(position); }
    }

    @Test
    public void flatPositionsFollowHeadersAndExpandedChildren() {
        ListAdapter adapter = new ListAdapter();
        adapter.rows.addGroup(Arrays.asList("a", "b"), new Info());
        adapter.rows.addGroup(Arrays.asList("c"), new Info());

        assertEquals(5, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals("c", adapter.rows.getChild(4));
        assertEquals(1, adapter.rows.getGroupForPosition(4));
        assertEquals(3, adapter.rows.getFlatPositionForGroup(1));

        adapter.rows.collapseAllGroups();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.rows.getGroupForPosition(1));
    }
}
