package app.calendar2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.calendar.CalendarType;
import app.calendar3.DatePickerController;
import app.dateconversion.CalendarConverter;
import calendar.CalendarDate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The day view of the date picker: one month of the picked date's calendar as a grid under the
 * week day names; the arrows change the month, a tap picks the day.
 */
public class CalendarFragment extends Fragment {

    private DatePickerController controller;
    private CalendarDate state;
    private TextView monthLabel;
    private GridView grid;

    public static CalendarFragment newInstance(DatePickerController controller, CalendarDate state) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.controller = controller;
        fragment.state = state;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored with its dialog after the process died, it has no state; the dialog closes.
        if (state == null)
            return null;
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(inflater.getContext());
        Button previous = new Button(inflater.getContext());
        previous.setText("<");
        previous.setOnClickListener(v -> moveMonth(-1));
        monthLabel = new TextView(inflater.getContext());
        monthLabel.setGravity(Gravity.CENTER);
        Button next = new Button(inflater.getContext());
        next.setText(">");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous);
        header.addView(monthLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        root.addView(header);
        grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        root.addView(grid);
        showMonth();
        return root;
    }

    /** Picks today in the dialog's calendar. */
    public void resetToToday() {
        state.setDateFrom(new CalendarConverter());
        controller.onDateSelected(state.getDay(), state.getMonth(), state.getYear());
        if (grid != null) {
            showMonth();
        }
    }

    private void moveMonth(int step) {
        int month = state.getMonth() + step;
        int year = state.getYear();
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        int day = Math.min(state.getDay(), daysInMonth(year, month));
        controller.onDateSelected(day, month, year);
        showMonth();
    }

    private void showMonth() {
        int year = state.getYear();
        int month = state.getMonth();
        monthLabel.setText(controller.getMonths()[month - 1] + " " + year);
        // Week day names head the columns (Sunday first, as the name arrays), then blanks up to
        // the month's first day.
        List<String> cells = new ArrayList<>();
        for (String name : controller.getWeekDays()) {
            cells.add(name.substring(0, Math.min(2, name.length())));
        }
        for (int i = 0; i < weekDayOfFirst(year, month); i++) {
            cells.add("");
        }
        int headerCells = cells.size();
        int days = daysInMonth(year, month);
        for (int day = 1; day <= days; day++) {
            cells.add(String.valueOf(day));
        }
        grid.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, cells));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= headerCells) {
                controller.onDateSelected(position - headerCells + 1, month, year);
            }
        });
    }

    /** 0 Sunday ... 6 Saturday. */
    private int weekDayOfFirst(int year, int month) {
        if (state.getType() == CalendarType.Shamsi) {
            try {
                return new CalendarConverter().getPersianDayOfWeek(year, month, 1);
            } catch (ParseException e) {
                return 0;
            }
        }
        return new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth(int year, int month) {
        if (state.getType() == CalendarType.Shamsi) {
            if (month <= 6) {
                return 31;
            }
            if (month <= 11) {
                return 30;
            }
            return CalendarConverter.isLeapYear(year) ? 30 : 29;
        }
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
