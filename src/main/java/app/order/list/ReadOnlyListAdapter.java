/*
 * Adapter variant that disables every bound row's view tree and offers no swipe actions, whatever
 * its readOnly flag. Its factory field is set to an EditableListAdapterFactory.
 */
package app.order.list;

import app.action.ActionItem;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ReadOnlyListAdapter extends ProductGroupResultAdapter {

    public ReadOnlyListAdapter(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new EditableListAdapterFactory();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // This runs after the base binding on every bind, because the base class sets each check
        // box's enabled state from the computed state and would otherwise make recycled rows
        // usable again. The cast requires itemView to be a ViewGroup.
        UiHelper.disableViewTree((ViewGroup) holder.itemView);

    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {

        // Returns null instead of the base class's action list.
        return null;

    }
}
