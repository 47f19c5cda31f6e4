/*
 * Shows a full-screen list of a document's free-product policy lines and lets a subclass edit them
 * before they are written back. The constructor makes sure the document has a payment group and
 * clones its lines into items, so the list works on copies of the line objects until confirm. Item
 * dialogs report back through the AssignmentSummaryListener methods, which append a line or redraw
 * the list. Confirm, when canConfirm allows it, swaps the document's lines for the copies, flags
 * the host DrataNoActivity and refreshes the FreeProductListener. Cancel is left to the subclass.
 */
package app.dialog.freeproduct;

import app.model2.AbstractDocument;
import app.model2.EntryGroup;
import app.model2.OrderLine;

import app.order.list.FreeProductListener;

import app.orderui.AssignmentSummaryListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class FreeProductPolicyDialog extends DialogFragment implements AssignmentSummaryListener {

    /**
     * Set in onAttach, which runs before onCreateView; setupRecyclerView and the confirm handler
     * both read it.
     */
    protected DrataNoActivity activity;
    protected AbstractDocument document;
    protected ItemAdapter adapter;
    protected FreeProductListener listener;
    protected ImageButton confirmButton;
    protected ImageButton closeButton;
    protected View contentView;

    /**
     * Working copies of the document's lines; they replace the document's lines only on confirm.
     */
    protected List<OrderLine> items = new ArrayList<>();

    /**
     * A document without a payment group first gets an empty one, so the copy loop and a later
     * confirm can rely on it. A line whose clone fails is logged and left out of the working list.
     */
    public FreeProductPolicyDialog(AbstractDocument document,
                                   FreeProductListener listener
    ) {
        this.document = document;

        if (this.document.getPayment() == null) {
            EntryGroup payment = new EntryGroup();
            payment.setLines(new ArrayList<OrderLine>());
            this.document.setPayment(payment);
        }

        if (this.document.getPayment() != null && this.document.getPayment().getLines() != null) {
            for (OrderLine line : this.document.getPayment().getLines()) {
                try {
                    this.items.add((OrderLine) line.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.listener = listener;
    }

    public abstract int getLayoutId();

    public abstract boolean canConfirm();

    private void setupRecyclerView() {
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ItemAdapter(this.items, this, document);
        recyclerView.setAdapter(adapter);
    }

    protected void initViews() {
        setupRecyclerView();
        bindButtons();
    }

    protected void bindButtons() {
        confirmButton = contentView.findViewById(R.id.done);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canConfirm refuses, the click does nothing and the dialog stays open.
                if (!canConfirm()) {
                    return;
                }
                document.setVisible(true);
                if (document.getPayment().getLines() == null) {
                    document.getPayment().setLines(new ArrayList<OrderLine>());
                }
                // The document keeps its own list object; only its contents are replaced by the
                // working copies.
                document.getPayment().getLines().clear();
                document.getPayment().getLines().addAll(items);
                refresh();
                // Tells the host activity that the policy lines changed before dismissing.
                activity.setPoliciesChanged(true);
                dismiss();
                if (listener != null) {
                    listener.refreshAdapter();
                }
            }
        });
        closeButton = contentView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });


    }

    protected abstract void onCancel();

    public void showDialog(androidx.fragment.app.FragmentManager fragmentManager) {
        this.show(fragmentManager, "FreeProductPolicyDialog");
    }

    @Override
    public void refresh() {
        // Redraws the whole list; this needs the adapter, which exists only after onCreateView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a DrataNoActivity may host this dialog; any other host fails at once.
        if (context instanceof DrataNoActivity) {
            activity = ((DrataNoActivity) context);
        } else {
            throw new RuntimeException("activity should instanceof DrataNoActivity");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reverts the pending check and closes; the listener may be null here, as on
                // confirm.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.revertPendingCheck();
                    }
                    dialog.dismiss();
                }
                // Returning true for every key consumes all key events, not only Back.
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions fill the parent, making the dialog full screen; the size is applied
            // after super.onStart has shown the window.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onItemChanged(OrderLine item) {
        items.add(item);
        adapter.notifyItemInserted(items.size() - 1);
    }

}
