/*
 * Shows the order items of an offer through ItemListAdapter and, on confirm, validates the offer
 * before asking the presenter to apply it. onCreate inflates the layout, wires the confirm button
 * and builds the list. onConfirm either closes the dialog when nothing changed or runs a chain of
 * checks, where the first failure shows an error dialog.
 */
package app.pellenix;

import app.model2.Offer;
import app.model2.DrataNoItem;

import app.norrilia.NorriLiaListener;
import app.norrilia.DrataNoHost;

import app.ui.helpers.UiHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

public class ItemPickerDialog extends Dialog {

    private Context context;
    private DrataNoHost host;
    private View rootView;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private Offer item;
    private NorriLiaListener presenter;
    private Offer otherItem;
    private List<DrataNoItem> otherLines;
    private ItemListAdapter adapter;
    /**
     * Handed to the adapter as its mode and to applyDiscount as its last argument.
     */
    private int maxCount;
    private List<DrataNoItem> lines;

    public ItemPickerDialog(@NonNull Context context, NorriLiaListener _presenter, Offer item,
                            Offer otherItem, int maxCount, List<DrataNoItem> lines, List<DrataNoItem> otherLines) {
        super(context);
        this.context = context;
        // The context must be a DrataNoHost or this cast throws ClassCastException.
        host = (DrataNoHost) context;

        this.item = item;
        this.otherItem = otherItem;
        this.maxCount = maxCount;
        this.lines = lines;
        this.otherLines = otherLines;
        this.presenter = _presenter;
    }

    private void onConfirm(View view) {
        // When the offer stands in for itself with the same getExtraId, the dialog closes and
        // totals are recalculated, with no checks and no applyDiscount call.
        if (otherItem != null && item.getId().equals(otherItem.getId())) {
            if (otherItem.getExtraId().equals(item.getExtraId())) {
                this.dismiss();
                presenter.recalculateTotals();
                return;
            }
        }
        // The checks run in this order, and only the first failing one shows its message: a
        // missing or zero extraId, no items, canSaveItems against the presenter's current items,
        // and then canReplaceItem.
        if (this.item.getExtraId() == null || this.item.getExtraId().compareTo(0L) == 0) {
            UiHelper.showErrorDialog(context, R.string.warning, R.string.empty_value);
        } else if (item.getItems() == null || item.getItems().isEmpty()) {
            UiHelper.showErrorDialog(context, R.string.error, R.string.no_item);
        } else if (!presenter.canSaveItems(item, otherItem, presenter.getItemsHolder().getItems())) {
            UiHelper.showErrorDialog(context, R.string.error, R.string.discount_limit_exceed);
        } else if (!presenter.canReplaceItem(item, otherItem)) {
            UiHelper.showErrorDialog(context, R.string.error, R.string.insufficient_inventory);
        } else {
            // On success the presenter is told, with extraId converted to double; this method
            // itself does not dismiss the dialog.
            presenter.applyDiscount(item, otherItem, (double) item.getExtraId(), otherLines, maxCount);
        }

    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);

        // lines fills the adapter's availableLines and otherLines fills its selectedLines, with
        // maxCount as the adapter mode.
        adapter = new ItemListAdapter(context, presenter, item, otherItem, item.getItems(), lines, otherLines, maxCount);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView at the end of this method, or the window
        // throws AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.choose_norrilia, null);
        confirmButton = (Button) rootView
                .findViewById(R.id.okButton);
        confirmButton.setOnClickListener((v) -> onConfirm(v));

        // recyclerView must be looked up before setupList, which sets its layout manager and
        // adapter.
        recyclerView = rootView.findViewById(R.id.recycleView);
        setupList();
        setContentView(rootView);
    }
}
