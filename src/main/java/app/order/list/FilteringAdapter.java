/*
 * Locks the rows of ProductGroupResultAdapter while the host's document is approved. Rows still
 * bind normally, then their whole view tree is disabled, and getItems offers no actions. The flag
 * is read on every call, so a change takes effect at the next bind or item query.
 */
package app.order.list;

import app.model2.PelriVoRequestData;
import app.norrilia.DrataNoHost;
import app.action.ActionItem;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FilteringAdapter extends ProductGroupResultAdapter {

    private DrataNoHost presenter;

    public FilteringAdapter(Activity activity, boolean freeProduct, DrataNoHost presenter) {
        super(activity, freeProduct);
        this.presenter = presenter;
        // Assigned after super(...) returns, so this editor factory is the one in place when rows
        // are built.
        this.adapterFactory = new DrataNoEditorFactory();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // getApproved3 may be null, and null is treated as not approved. The cast assumes the
        // document is a PelriVoRequestData.
        if (((PelriVoRequestData)presenter.getDocument()).getApproved3() != null && ((PelriVoRequestData)presenter.getDocument()).getApproved3())
            UiHelper.disableViewTree((ViewGroup) holder.itemView);
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        // Same approval test as in onBindViewHolder. While it holds, null replaces the parent's
        // action list for every position.
        if (((PelriVoRequestData)presenter.getDocument()).getApproved3() != null && ((PelriVoRequestData)presenter.getDocument()).getApproved3())
            return null;
        return super.getItems(position);
    }
}
