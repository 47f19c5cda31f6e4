/*
 * Lists Offer rows with swipe actions for edit and delete, and routes those actions through the
 * host activity, which must be a DrataNoActivity and whose listener owns the list. getItems
 * supplies the actions and setItemType dispatches them. When the activity reports that details are
 * shown, a warning dialog comes first, and its continue button clears the activity's pending state
 * before the action proceeds. Deletion removes the offer from the listener's holder list, updates
 * the rows and then tells the listener.
 */
package app.norrilia;

import app.model2.Offer;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.ActionItem;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import java.util.ArrayList;
import java.util.List;

public class NorriLiaAdapter extends DelegatingRecyclerAdapter<NorriLiaAdapter.ItemViewHolder> implements SelectableList {
    private Activity activity;
    private List<Offer> items;
    private NorriLiaListener listener;

    public NorriLiaAdapter(Activity activity, NorriLiaListener listener, List<Offer> items) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Looks the offer up at index i and removes it by object, so the first equal element goes.
     * Rows from i to the end are then marked changed so they rebind at their new positions: with
     * five rows and i = 1, four remain and positions 1 to 3 rebind. The listener is told last,
     * once the list and the view agree.
     */
    private void deleteItem(int i) {
        Offer orderItemSelectionUiModel = this.listener.getItemsHolder().getItems().get(i);
        this.listener.getItemsHolder().getItems().remove(orderItemSelectionUiModel);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, getItemCount() - i);
        this.listener.onItemRemoved(orderItemSelectionUiModel);
    }

    /**
     * When item details are locked, pending state on the activity is cleared before editing
     * continues. This requires the activity to be a DrataNoActivity.
     */
    private void onEditPositive(Offer orderItemSelectionUiModel, int i, DialogInterface dialog, int which) {
        ((DrataNoActivity) this.activity).clearPending();
        showEditDialog(orderItemSelectionUiModel, i);
    }

    private void onDeletePositive(int i, DialogInterface dialog, int which) {
        deleteItem(i);
    }

    private void onDeleteLockedPositive(int i, DialogInterface dialog, int which) {
        ((DrataNoActivity) this.activity).clearPending();
        deleteItem(i);
    }

    /**
     * The listener builds the dialog and is also passed in as the dialog's own listener argument;
     * the dialog is shown at once.
     */
    protected void showEditDialog(Offer orderItemSelectionUiModel, int i) {
        listener.createEditDialog(listener, orderItemSelectionUiModel, i).show();
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    @Override
    public void removeItem(int i) {
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Offer model = items.get(position);
        holder.numberView.setText(model.getNumber());
        holder.nameView.setText(model.getText());
        // The total column shows the offer's extra id converted with toString.
        holder.totalView.setText(model.getExtraId().toString());
    }

    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        // Both branches check the details lock first; the dialog lambdas capture position, so the
        // action applies to the row at that index when continue is pressed.
        Offer model = items.get(position);
        switch (actionType) {
            case EDIT:
                if (((DrataNoActivity) activity).shouldShowDetails()) {
                    UiHelper.showOptionalDialog(activity, R.string.order_item_title, R.string.order_item_details_lock_error, R.string.continue_msg, (dialog, which) -> onEditPositive(model, position, dialog, which), R.string.no, null);
                    return;
                } else {
                    showEditDialog(model, position);
                    return;
                }
            case DELETE:
                if (((DrataNoActivity) activity).shouldShowDetails()) {
                    UiHelper.showOptionalDialog(activity, R.string.order_item_title, R.string.order_item_details_lock_error, R.string.continue_msg, (dialog, which) -> onDeleteLockedPositive(position, dialog, which), R.string.no, null);
                    return;
                } else {
                    // Without the lock, editing opens directly, but deletion still asks for a
                    // plain confirmation before deleteItem runs.
                    UiHelper.showOptionalDialog(activity, R.string.order_item_delete_title, R.string.order_item_delete_dialog_message, R.string.continue_msg, (dialog2, which2) -> onDeletePositive(position, dialog2, which2), R.string.no, null);
                    return;
                }
            default:
                // Only EDIT and DELETE are handled; any other action type throws.
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }


    protected class ItemViewHolder extends SwipeViewHolder {
        private DmTextView totalView;
        private DmTextView nameView;
        private DmTextView numberView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            totalView = (DmTextView) itemView.findViewById(R.id.order_item_selection_total);
            numberView = (DmTextView) itemView.findViewById(R.id.order_item_selection_number);
            nameView = (DmTextView) itemView.findViewById(R.id.order_item_selection_name);
        }
    }

    @Override
    public @Nullable
    SelectableList getMenu() {
        // The adapter is its own action source, through getItems.
        return this;
    }

    @Override
    @Nullable
    public List<ActionItem> getItems(int position) {
        // Returns null rather than a list, which offers no actions for new documents or when the
        // listener is read-only.
        if (((DrataNoActivity) activity).isNewDocument() || listener.isReadOnly()) {
            return null;
        }

        List<ActionItem> actions = new ArrayList<>();

        actions.add(new ActionItem(ActionItem.ActionType.EDIT, R.string.order_table_action_edit, R.drawable.action_edit, R.color.green_color));
        actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.order_table_action_delete, R.drawable.action_delete, R.color.red_color));

        return actions;
    }

    @Override
    public int getLayoutRes(int itemType) {
        // Every item type uses the same row layout.
        return R.layout.product_pack_item_row;
    }
}
