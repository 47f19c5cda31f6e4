package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** A document editor's "add items" (its items page's selectionActivityButton), the program's way: the selection screen it starts for a result, and that result given back. */
public final class AddItems {

    private AddItems() {
    }

    /** "Add items" tapped in the editor: the selection screen of that class that it started, made and shown. */
    public static <T extends Activity> T open(Activity editor, Class<T> screen) {
        editor.findViewById(R.id.selectionActivityButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T pick = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pick;
    }

    /** A touch on the list's row at that index, just under its name (the name opens the product's specifications): the row's dialog, shown. */
    public static DialogFragment rowDialog(FragmentActivity pick, int row) {
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        PhoneScreen.layOut(pick);
        // the row takes a touch a second after the last (its clock counts from the start; a device's has run since boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PhoneScreen.tap(rows.getChildAt(row).findViewById(R.id.name_text_068b));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (DialogFragment) pick.getSupportFragmentManager().findFragmentByTag("MultipleDrataNoItemSelectionDialog");
    }

    /** The selection screen's result given back to the editor that started it. */
    public static void backTo(Activity editor, Activity pick) {
        shadowOf(editor).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
