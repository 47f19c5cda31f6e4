package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.model2.Product2;
import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

/** The document editors' line dialog, as a user fills it. */
public final class ItemDialog {

    private ItemDialog() {
    }

    /**
     * Opens the editor's line dialog (fragment tag {@code tag}), picks the water (product 301) from its product list and
     * types {@code quantity}; the caller confirms the line with the dialog's own button.
     */
    public static DialogFragment lineOfWater(FragmentActivity editor, String tag, String quantity) throws Exception {
        return line(editor, tag, 301L, quantity);
    }

    /** As lineOfWater, for the product of that server id. */
    public static DialogFragment line(FragmentActivity editor, String tag, long productSrvPk, String quantity) throws Exception {
        editor.findViewById(R.id.drata_no_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        AutoCompleteTextView product = item.getView().findViewById(R.id.product_name);
        LoggedIn.waitFor(() -> product.getAdapter() != null && product.getAdapter().getCount() > 0);
        ListView shown = new ListView(editor);
        shown.setAdapter(product.getAdapter());
        int water = 0;
        while (((Product2) product.getAdapter().getItem(water)).getSrvPk() != productSrvPk) water++;
        product.getOnItemClickListener().onItemClick(shown, null, water, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) item.getView().findViewById(R.id.quantityLayout)).getEditText().setText(quantity);
        return item;
    }

    /** The words on the buttons that the dialog shows, top to bottom. */
    public static List<String> buttons(View dialog) {
        List<String> words = new ArrayList<>();
        for (View v : shown(dialog, new ArrayList<>())) if (v instanceof Button) words.add(((Button) v).getText().toString());
        return words;
    }

    /**
     * The shown fields (text fields and spinners) that say nothing of what they take: no hint (their own or their
     * TextInputLayout's) and no label (a shown TextView with a word just above them).
     */
    public static List<String> unlabelled(View dialog) {
        List<String> fields = new ArrayList<>();
        View above = null;
        for (View v : shown(dialog, new ArrayList<>())) {
            if (v instanceof EditText || v instanceof Spinner) {
                boolean hint = v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().length() > 0;
                for (View p = (View) v.getParent(); !hint && p != dialog; p = (View) p.getParent())
                    hint = p instanceof TextInputLayout && ((TextInputLayout) p).getHint() != null;
                boolean label = above instanceof TextView && !(above instanceof EditText) && !(above instanceof Button)
                        && ((TextView) above).getText().length() > 0;
                if (!hint && !label) fields.add(v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId()));
            }
            above = v;
        }
        return fields;
    }

    private static List<View> shown(View v, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) return views;
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), views);
        } else {
            views.add(v);
        }
        return views;
    }
}
