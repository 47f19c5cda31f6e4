/*
 * Dialog fragment, without a title bar, that shows a document header's name, number and
 * description above a list of key/value pairs. The title text depends on cancelMode. newInstance
 * fills plain fields that onCreateView reads, so a fragment built with the bare constructor has no
 * header and closes itself.
 */
package app.product.expiry;

import com.sg.norsalor.R;
import app.model2.CartItem;

import app.util.Pair2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DocDetailDialog extends DialogFragment {

    private boolean cancelMode;
    private CartItem header;
    private List<Pair2<String, String>> pairs;
    /**
     * Assigned only in onCreateView and returned from it.
     */
    private View dialogView;

    /**
     * These arguments are kept in plain fields, not in a Bundle, so they are not restored if the
     * system recreates the fragment; header is then null and onCreateView closes the dialog.
     */
    public static DocDetailDialog newInstance(CartItem item, boolean cancelMode, List<Pair2<String, String>> pairs){
        DocDetailDialog fragment = new DocDetailDialog();
        fragment.header = item;
        fragment.cancelMode = cancelMode;
        fragment.pairs = pairs;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature is requested on the new dialog before onCreateView supplies any
        // content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (header == null) {
            // Returning null means no layout is inflated for this closed dialog.
            dismissAllowingStateLoss();
            return null;
        }
        dialogView = inflater.inflate(R.layout.doc_detail_layout,container, false);
        TextView docNoText = (DmTextView) dialogView.findViewById(R.id.doc_no_value);
        TextView docNameText = (DmTextView)dialogView.findViewById(R.id.doc_name_value);
        TextView descText = (DmTextView)dialogView.findViewById(R.id.desc_text);
        TextView dialogTitle = (DmTextView)dialogView.findViewById(R.id.dialog_title);
        RecyclerView recyclerView = (RecyclerView)dialogView.findViewById(R.id.recycler_view);
        // true selects the cancel title and false selects the delete title.
        if(cancelMode)
            dialogTitle.setText(getContext().getString(R.string.cancel_doc_dialog_title));
        else
            dialogTitle.setText(getContext().getString(R.string.delete_doc_dialog_title));
        docNameText.setText(header.getDocName());
        docNoText.setText(header.getDocNumber());
        descText.setText(header.getDescription());
        // pairs is handed over as given. KeyValueAdapter calls size() on it, so it must be
        // non-null.
        KeyValueAdapter adapter = new KeyValueAdapter(pairs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return dialogView;
    }
}
