/*
 * Adapter for return-invoice documents that disables each bound row and offers no swipe actions
 * once the host's ReturnInvoiceData reports finished. The host passed to the constructor is kept
 * as a ReplacedItemListener. Both onBindViewHolder and getItems fetch its document again on every
 * call, so a change to the finished flag takes effect on the next bind or action request.
 */
package app.order.list;

import app.action.ActionItem;
import app.model2.ReturnInvoiceData;
import app.norrilia.DrataNoHost;
import app.returninvoice.ReplacedItemListener;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings("rawtypes")
public class PolicyListAdapter extends ProductGroupResultAdapter {

    private ReplacedItemListener documentSource;

    public PolicyListAdapter(Activity activity, boolean readOnly, DrataNoHost host) {
        super(activity, readOnly);

        // The cast throws ClassCastException at construction if the host does not implement
        // ReplacedItemListener, and the host's document must be a ReturnInvoiceData for the later
        // casts.
        documentSource = (ReplacedItemListener) host;

        this.adapterFactory = new PolicyListAdapterFactory();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // The base binding runs first so the disabling covers the fully bound row. A null finished
        // flag is treated as not finished.
        if (((ReturnInvoiceData) documentSource.getDocument()).getFinished() != null
                && ((ReturnInvoiceData) documentSource.getDocument()).getFinished()) {

             UiHelper.disableViewTree((ViewGroup) holder.itemView);
        }

    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {

        // While finished, this returns null rather than the base class's action list; otherwise
        // the base class decides.
        if (((ReturnInvoiceData) documentSource.getDocument()).getFinished() != null
                && ((ReturnInvoiceData) documentSource.getDocument()).getFinished()) {

            return null;
        }

        return super.getItems(position);
    }
}
