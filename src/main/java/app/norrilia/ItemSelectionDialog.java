/*
 * Shows a centred, untitled dialog that lists SelectableItem rows with checkboxes and reports the
 * ids of the checked rows through a callback. The dialog and its SelectableItemAdapter share one
 * item list, so toggles made in the adapter and by select-all are read directly when confirming.
 * Confirm passes the checked ids to the callback and closes the dialog. Cancel closes it without
 * calling the callback.
 */
package app.norrilia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemSelectionDialog extends Dialog  {
    private Context context;
    private List<SelectableItem> items;
    private StockDetailPopup.SelectionCallback callback;

    ItemSelectionDialog(@NonNull Context context, List<SelectableItem> items, StockDetailPopup.SelectionCallback callback) {
        super(context);

        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    private void onConfirmClick(View v){
        // A set, so an id repeated across items is reported once; with nothing checked, the
        // callback still gets an empty set.
        Set<Long> checked = new HashSet<>();
        for(SelectableItem item : items){
            if(item.isChecked()){
                checked.add(item.getId());
            }
        }

        callback.onSelected(checked);
        dismiss();
    }

    private void onCancelClick(View v){
        dismiss();
    }

    private void onSelectAllClick(RecyclerView recyclerView, View v){
        // Only sets every item to checked; there is no matching deselect, and rows already checked
        // stay checked.
        for(SelectableItem item : items){
            item.setChecked(true);
        }

        // Visible rows keep their old check state until rebound, so a full data change is
        // signalled for them to show the new values.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first;
        // requireNonNull fails fast if the dialog has no window.
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // setContentView attaches it.
        View dialogView = inflater.inflate(R.layout.dialog_item_selection, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.selectable_items_list);
        Button cancelBtn = (Button)dialogView.findViewById(R.id.cancel_btn);
        Button confirmBtn = (Button)dialogView.findViewById(R.id.confirm_btn);
        Button selectAllBtn = (Button)dialogView.findViewById(R.id.select_all_btn);

        cancelBtn.setOnClickListener(v -> onCancelClick(v));
        confirmBtn.setOnClickListener(v -> onConfirmClick(v));
        selectAllBtn.setOnClickListener(v -> onSelectAllClick(recyclerView, v));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new SelectableItemAdapter(items));

        setContentView(dialogView);
    }
}
