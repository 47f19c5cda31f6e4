/*
 * Shows a list of order lines in a full-width dialog fragment and offers up to three action
 * buttons whose handling is left to an ItemListListener. Create it with newInstance and attach the
 * listener with setListener before it is shown; without a listener the buttons do nothing. The
 * first button is always wired, the second and third only when ReadinessChecks enables them. Each
 * action's boolean result decides whether the dialog closes.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

import app.sales.order.OrderLine;
import app.state.ReadinessChecks;
import app.ui.adapter.EditableItemAdapter;

public class ItemListDialog extends DialogFragment implements View.OnClickListener {

    private List<OrderLine> items;
    private ItemListListener listener;

    /**
     * The items are kept in a plain field rather than in fragment arguments.
     */
    public static ItemListDialog newInstance(List<OrderLine> items) {
        ItemListDialog dialog = new ItemListDialog();
        dialog.items = items;
        return dialog;
    }

    public void setListener(ItemListListener listener) {
        this.listener = listener;
    }

    public interface ItemListListener {
        boolean onFirstAction();

        boolean onSecondAction();

        boolean onThirdAction();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the dialog is dismissed only when the listener returns true, so
        // returning false keeps it open.
        switch (v.getId()) {
            case R.id.layout_dialog_button_third:
                if (listener != null) {
                    if (listener.onThirdAction()) {
                        dismiss();
                    }
                }
                break;
            case R.id.layout_dialog_button_second:
                if (listener != null) {
                    if (listener.onSecondAction()) {
                        dismiss();
                    }
                }
                break;
            case R.id.layout_dialog_button_first:
                if (listener != null) {
                    if (listener.onFirstAction()) {
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, leaving the buttons as the way to finish.
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_form_list_scrollable, container, false);
        Button buttonSecond = rootView.findViewById(R.id.layout_dialog_button_second);
        Button buttonThird = rootView.findViewById(R.id.layout_dialog_button_third);
        Button buttonFirst = rootView.findViewById(R.id.layout_dialog_button_first);
        // The third and second buttons are made visible and clickable only when their readiness
        // checks pass; otherwise they keep their layout state and get no click handler.
        if (ReadinessChecks.isThirdActionEnabled()) {
            buttonThird.setVisibility(View.VISIBLE);
            buttonThird.setOnClickListener(this);
        }
        if (ReadinessChecks.isSecondActionEnabled()) {
            buttonSecond.setVisibility(View.VISIBLE);
            buttonSecond.setOnClickListener(this);
        }
        // The first button gets its handler in every case.
        buttonFirst.setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.itemsList);
        // Rows are rendered by EditableItemAdapter over the same list given to newInstance.
        EditableItemAdapter adapter = new EditableItemAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full width with height following the content; done in
            // onStart because the dialog window exists by then.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
