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
        pick(item.getView().findViewById(R.id.product_name), productSrvPk);
        ((TextInputLayout) item.getView().findViewById(R.id.quantityLayout)).getEditText().setText(quantity);
        return item;
    }

    /** The product of that server id picked from the product field's drop-down list, once the list holds rows. */
    public static void pick(AutoCompleteTextView product, long productSrvPk) throws Exception {
        LoggedIn.waitFor(() -> product.getAdapter() != null && product.getAdapter().getCount() > 0);
        ListView shown = new ListView(product.getContext());
        shown.setAdapter(product.getAdapter());
        int row = 0;
        while (((Product2) product.getAdapter().getItem(row)).getSrvPk() != productSrvPk) row++;
        product.getOnItemClickListener().onItemClick(shown, null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The shown texts (not fields or buttons) that take room in the laid-out dialog and say nothing. */
    public static List<String> blank(View dialog) {
        List<String> texts = new ArrayList<>();
        for (View v : shown(dialog, new ArrayList<>()))
            if (v instanceof TextView && !(v instanceof EditText) && !(v instanceof Button) && v.getHeight() > 0
                    && ((TextView) v).getText().length() == 0)
                texts.add(v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId()));
        return texts;
    }

    /**
     * Lays the dialog's window out at a phone's width (320 px) and the screen's height, as drawing it would, and
     * returns the views of those ids that get no size or, scrolled to as a user would, lie (in part) outside it.
     */
    public static List<String> outsideWindow(DialogFragment item, int... ids) {
        return outsideWindow(item.getDialog(), item.getView(), ids);
    }

    /** As above, for a dialog (the platform's DialogFragments, AlertDialogs) and the view that holds its controls. */
    public static List<String> outsideWindow(android.app.Dialog dialog, View content, int... ids) {
        View window = dialog.getWindow().getDecorView();
        int height = window.getResources().getDisplayMetrics().heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 320, height);
        List<String> outside = new ArrayList<>();
        for (int id : ids) {
            View v = content.findViewById(id);
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getWidth() == 0 || v.getHeight() == 0 || at[1] < 0 || at[1] + v.getHeight() > height)
                outside.add(v.getResources().getResourceEntryName(id));
        }
        return outside;
    }

    /**
     * Laid out in its window at a phone's size: each shown field of the dialog says what it takes, its buttons have
     * words (Close among them when close is given) and the controls of those ids show inside the window.
     */
    public static void fits(android.app.Dialog dialog, View content, String close, int... ids) {
        org.junit.Assert.assertEquals(new ArrayList<>(), unlabelled(content));
        org.junit.Assert.assertFalse(buttons(content).toString(), buttons(content).contains(""));
        if (close != null) org.junit.Assert.assertTrue(buttons(content).toString(), buttons(content).contains(close));
        org.junit.Assert.assertEquals(new ArrayList<>(), outsideWindow(dialog, content, ids));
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
