package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.model2.Product2;
import com.sg.norsalor.R;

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
}
