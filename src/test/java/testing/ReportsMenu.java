package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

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
}
