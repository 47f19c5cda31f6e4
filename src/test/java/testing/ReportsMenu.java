package testing;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/** The reports menu (MenuFragment) on the main menu, as the user taps it. */
public final class ReportsMenu {

    private ReportsMenu() {
    }

    /** Taps the tile with this title and returns the screen it starts (null when there is no such tile). */
    public static Intent open(MainMenuActivity menu, String title) {
        RecyclerView tiles = menu.findViewById(R.id.recycler_view_0753);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView text = tiles.getChildAt(i).findViewById(R.id.id_7f0a0755);
            if (text != null && title.contentEquals(text.getText())) {
                tiles.getChildAt(i).performClick();
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        return null;
    }

    /** A report list's rows as its adapter binds them. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    /** The one row of a report list whose text in nameId is name. */
    public static View row(RecyclerView list, int nameId, String name) {
        List<View> found = new ArrayList<>();
        for (View row : rows(list)) {
            if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) found.add(row);
        }
        assertEquals(1, found.size());
        return found.get(0);
    }
}
