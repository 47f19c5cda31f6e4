package app.daterange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.calendar.DatePickerDialog;
import app.calendar2.CalendarFragment;
import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import com.sg.norsalor.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A report's date filter in the Persian calendar: the day picked in the picker becomes the range's start. */
@RunWith(RobolectricTestRunner.class)
public class DateRangeFilterViewTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aShamsiDayPickedInThePickerBecomesTheStartDate() {
        Locale.setDefault(new Locale("fa")); // the app forces "fa": its date filters use the Shamsi picker
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.CalendarDatePickerDialog);
        Fragment report = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(report, "report").commitNow();
        LinearLayout filter = new LinearLayout(activity);
        filter.addView(withId(new TextView(activity), R.id.startDateTxt));
        filter.addView(withId(new TextView(activity), R.id.endDateTxt));
        filter.addView(withId(new ImageButton(activity), R.id.previousButton));
        filter.addView(withId(new ImageButton(activity), R.id.nextButton));
        int[] changes = {0};
        DateRangeFilterView range = new DateRangeFilterView(report, filter, () -> changes[0]++, false);
        JalaliDate start = CalendarConverter.toJalali(range.getStartDate());

        filter.findViewById(R.id.startDateTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DatePickerDialog).findFirst().get();
        CalendarFragment days = (CalendarFragment) picker.getChildFragmentManager().findFragmentById(R.id.date_frame);
        GridView grid = (GridView) ((LinearLayout) days.requireView()).getChildAt(1);
        for (int position = 7; position < grid.getAdapter().getCount(); position++) {
            if ("10".equals(grid.getAdapter().getItem(position))) {
                grid.performItemClick(null, position, position);
            }
        }
        picker.requireView().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JalaliDate picked = CalendarConverter.toJalali(range.getStartDate());
        assertEquals(1, changes[0]);
        assertEquals(start.getYear(), picked.getYear());
        assertEquals(start.getMonth(), picked.getMonth());
        assertEquals(10, picked.getDay());
    }

    private static View withId(View view, int id) {
        view.setId(id);
        return view;
    }
}
