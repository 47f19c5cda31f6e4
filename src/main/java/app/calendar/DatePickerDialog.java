/*
 * A dialog fragment that lets the user pick a day, month and year in either the Gregorian or the
 * Shamsi calendar. Dialogs are created only through the nested Builder, and each dialog gets the
 * Builder's own CalendarDate object rather than a copy. onCreateView routes all five buttons to
 * onClick. onActivityCreated checks the date against today and then clicks one of the two tabs to
 * show the first child fragment. Child fragments call back through the DatePickerController
 * methods, which change calendarState and refresh the header. Done passes the state to whichever
 * listener was set and then closes the dialog.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.calendar2.CalendarFragment;
import app.calendar2.DayRangeFragment;
import app.calendar3.CalendarAdjuster;
import app.calendar3.DatePickerController;
import app.calendar3.OnDateSetListener;

import app.dateconversion.CalendarConverter;
import calendar.CalendarDate;

import com.sg.norsalor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePickerDialog extends DialogFragment implements View.OnClickListener, DatePickerController {
    /**
     * Filled on the first getMonths call and never reset, so the calendar type at that moment
     * decides the names for the life of the instance.
     */
    private String[] monthNames;
    private String[] weekDayNames;
    private TextView yearTab;
    private TextView dayMonthTab;
    /**
     * Holds the day fragment only after showDayView has run, and stays null while just the year
     * view has been shown; onResetClicked relies on this.
     */
    private CalendarFragment dayFragment;
    /**
     * Non-null only for dialogs made by Builder; the lifecycle methods treat null as a restored
     * instance that has no state.
     */
    private Builder builder;
    @Nullable
    private CalendarAdjuster calendarListener;
    @Nullable
    private OnDateSetListener dateListener;
    /**
     * The same object the Builder holds, so edits made here are also seen by the Builder and by
     * any other dialog created from it.
     */
    private CalendarDate calendarState;

    /**
     * The system's, on a process restore: the Builder and its state are lost, so onCreateView
     * closes it.
     */
    public DatePickerDialog() {
    }


    // Keeps the selected date and year range within today's date when the state requires it
    private void clampDateToLimits() {
        // Builder.setAllowFuture(true) stores false here, so when future dates are allowed nothing
        // is clamped and daysInMonth is set to zero.
        if (!calendarState.isValid()) {
            calendarState.setDaysInMonth(0);
            return;
        }
        // The values read from this no-argument converter are used below as today's date in the
        // matching calendar.
        CalendarConverter cc = new CalendarConverter();
        if (calendarState.getType() == CalendarType.Gregorian) {
            calendarState.setDaysInMonth(cc.getGregorianMonth());
            // A base year later than the current year is lowered first, for example 2030 becomes
            // 2025 when the current year is 2025; only then is it checked against the maximum.
            if (calendarState.getBaseYear() > cc.getGregorianYear()) {
                calendarState.setBaseYear(cc.getGregorianYear());
            }
            // If the base year exceeds the configured maximum, the base year becomes max minus one;
            // for max 1400 the base year becomes 1399.
            if (calendarState.getBaseYear() > calendarState.getMaxYear()) {

                calendarState.setBaseYear(calendarState.getMaxYear() - 1);
            }
            // The date is compared as a whole against today, so a past date such as 20 Jan when
            // today is 10 Mar is kept; only a date after today is replaced by today.
            clampDateToToday(cc.getGregorianDay(), cc.getGregorianMonth(), cc.getGregorianYear());
        } else {
            // Mirrors the Gregorian branch, reading the Persian fields of the same converter.
            calendarState.setDaysInMonth(cc.getPersianMonth());
            if (calendarState.getBaseYear() > cc.getPersianYear()) {
                calendarState.setBaseYear(cc.getPersianYear());
            }
            if (calendarState.getBaseYear() > calendarState.getMaxYear()) {
                calendarState.setBaseYear(calendarState.getMaxYear() - 1);
            }
            clampDateToToday(cc.getPersianDay(), cc.getPersianMonth(), cc.getPersianYear());
        }
    }

    /**
     * Compares year, then month, then day, and replaces the state only when it is strictly later;
     * for example 1403/05/10 against today 1403/05/08 becomes 1403/05/08, while an equal date is
     * left unchanged.
     */
    private void clampDateToToday(int day, int month, int year) {
        int y = calendarState.getYear();
        int m = calendarState.getMonth();
        if (y > year || (y == year && (m > month || (m == month && calendarState.getDay() > day)))) {
            calendarState.setDay(day);
            calendarState.setMonth(month);
            calendarState.setYear(year);
        }
    }

    private void onResetClicked() {
        // Before any day view exists, the state is set directly from the device's current
        // Calendar; otherwise the reset is left to the visible day fragment.
        if (dayFragment == null) {
            calendarState.setDateFrom(new CalendarConverter(Calendar.getInstance()));
        } else {
            dayFragment.resetToToday();
        }
        updateHeader();
    }


    /**
     * The Gregorian branch reads the values back from a java.util.Calendar, whose MONTH is
     * zero-based (January is 0). The Shamsi branch passes the state's own month, which the name
     * lookups treat as one-based. Both listeners are called if both are set.
     */
    private void notifyDateSet() {
        if (calendarState.getType() == CalendarType.Gregorian) {
            Calendar cal = calendarState.toCalendar();
            if (dateListener != null) {
                dateListener.onDateSet(
                        cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.YEAR));
            }
            if (calendarListener != null) {
                calendarListener.adjust(cal);
            }
        } else {
            if (dateListener != null) {
                dateListener.onDateSet(calendarState.getDay(),
                        calendarState.getMonth(),
                        calendarState.getYear());
            }
            if (calendarListener != null) {
                calendarListener.adjust(calendarState.toCalendar());
            }
        }

    }


    private void showDayView() {
        dayMonthTab.setSelected(true);
        yearTab.setSelected(false);
        // A new CalendarFragment is built on every switch to the day tab and becomes the fragment
        // that reset talks to.
        showFragment(dayFragment = CalendarFragment.newInstance(this, calendarState));
    }


    private void showYearView() {
        yearTab.setSelected(true);
        dayMonthTab.setSelected(false);
        // The year list is limited to the base and maximum years after onActivityCreated has
        // clamped them.
        showFragment(DayRangeFragment.newInstance(
                this,
                calendarState.getBaseYear(),
                calendarState.getMaxYear()
        ));
    }


    /**
     * Called by the child fragments; the values are stored without any range check or check
     * against today.
     */
    @Override
    public void onDateSelected(int day, int month, int year) {
        calendarState.setDay(day);
        calendarState.setMonth(month);
        calendarState.setYear(year);
        updateHeader();
    }


    public String getDayOfWeekName() {
        int day = calendarState.getWeekDay();
        // The week-day value is used directly as an array index, so its range must match the
        // length of the chosen week-day array.
        return getWeekDays()[day];
    }


    public String getMonthName() {
        // The month is one-based here: month 1 reads index 0.
        return getMonths()[calendarState.getMonth() - 1];
    }


    @Override
    public int getFirstDayOfWeek() {
        return calendarState.getCurrentYear();
    }


    @Override
    public int getDay() {
        return calendarState.getDay();
    }

    @Override
    public int getMonth() {
        return calendarState.getMonth();
    }

    @Override
    public String[] getMonths() {
        if (monthNames == null)
            if (calendarState.getType() == CalendarType.Gregorian)
                monthNames = getResources().getStringArray(R.array.month_names);
            else
                monthNames = getResources().getStringArray(R.array.month_names_fa);
        return monthNames;
    }

    @Override
    public int getYear() {
        return calendarState.getYear();
    }


    /**
     * Each switch replaces the content of date_frame and adds a back-stack entry, so the back key
     * returns to the previously shown view. It calls updateHeader, so it needs the tab views from
     * onCreateView.
     */
    void showFragment(Fragment frag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.date_frame, frag);
        ft.addToBackStack(null);
        ft.commit();
        updateHeader();
    }


    /**
     * As an example, the day tab reads as week-day name, the separator, the day number and the
     * month name, while the year tab shows only the year number.
     */
    public void updateHeader() {
        yearTab.setText(String.valueOf(calendarState.getYear()));
        dayMonthTab.setText(String.format(Locale.US, "%s ، %s %s",
                getDayOfWeekName(), calendarState.getDay(), getMonthName()));
    }

    @Override
    public String[] getWeekDays() {
        if (weekDayNames == null) {
            if (calendarState.getType() == CalendarType.Gregorian)
                weekDayNames = getResources().getStringArray(R.array.week_day);
            else
                weekDayNames = getResources().getStringArray(R.array.week_day_fa);
        }
        return weekDayNames;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance has no Builder and has already been dismissed in onCreateView.
        if (builder == null)
            return;
        clampDateToLimits();
        // The lenient flag comes from Builder.setShowsTitle; when it is true the dialog opens on
        // the year list. performClick goes through onClick, so the tab state and fragment are set
        // the same way as a user tap.
        if (calendarState.isLenient())
            yearTab.performClick();
        else
            dayMonthTab.performClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.year_picker) {
            showYearView();
        } else if (v.getId() == R.id.month_day) {
            showDayView();
        } else if (v.getId() == R.id.done) {
            notifyDateSet();
            dismiss();
        } else if (v.getId() == R.id.reset) {
            onResetClicked();
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its Builder, listeners and state, across configuration
        // changes; these fields are lost only when the process is recreated.
        setRetainInstance(true);
        if (builder != null)
            setStyle(STYLE_NO_TITLE, Builder.getThemeResId(builder));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (builder == null) {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved,
            // which can happen during a restore.
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.calendar_dialog, container, false);
        yearTab = view.findViewById(R.id.year_picker);
        dayMonthTab = view.findViewById(R.id.month_day);
        view.findViewById(R.id.done).setOnClickListener(this);
        view.findViewById(R.id.year_picker).setOnClickListener(this);
        view.findViewById(R.id.month_day).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then: the width wraps its content
        // and the height comes from a fixed dimension.
        WindowManager.LayoutParams lp = requireDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = getResources().getDimensionPixelSize(R.dimen.date_picker_height);
        requireDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void setYear(int year) {
        calendarState.setYear(year);
        // Keep the selected day valid for the newly chosen year
        if (calendarState.getType() == CalendarType.Shamsi
                && !CalendarConverter.isLeapYear(year)
                && calendarState.getMonth() == 12
                && calendarState.getDay() == 30) {
            // For example, Shamsi 30/12 moved to a non-leap year becomes 29/12.
            calendarState.setDay(29);
        } else if (calendarState.getType() == CalendarType.Gregorian) {
            // For example, 29 Feb 2024 moved to 2023 builds 1 Feb 2023 (month index 1), whose
            // actual maximum is 28, so the day becomes 28.
            GregorianCalendar cal = new GregorianCalendar(
                    year,
                    calendarState.getMonth() - 1,
                    1
            );
            int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (calendarState.getDay() > maxDay)
                calendarState.setDay(maxDay);
        }
        updateHeader();
        // The strict flag comes from Builder.setShowsDay; when it is set, picking a year returns
        // the user to the day view.
        if (calendarState.isStrict()) {
            showDayView();
        }
    }

    /**
     * Collects the options in one CalendarDate. Every call to withCalendarListener or
     * withDateListener creates a new dialog that shares that same object and this Builder. The
     * theme is always CalendarDatePickerDialog.
     */
    public static class Builder {

        @StyleRes
        private final int themeResId;
        private final CalendarDate calendarState;

        public Builder(CalendarType type) {
            calendarState = new CalendarDate(type);
            themeResId = R.style.CalendarDatePickerDialog;
        }


        public DatePickerDialog withCalendarListener(CalendarAdjuster listener) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.calendarListener = listener;
            dialog.setState(calendarState);
            dialog.setBuilder(this);
            return dialog;
        }


        public DatePickerDialog withDateListener(OnDateSetListener listener) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.setDateListener(listener);
            dialog.setState(calendarState);
            dialog.setBuilder(this);
            return dialog;
        }


        public Builder setShowsDay(boolean showsDay) {
            // Sets the strict flag, which makes setYear switch back to the day view.
            calendarState.setStrict(showsDay);
            return this;
        }


        public Builder setInitialDate(int day, int month, int year) {
            calendarState.setDate(day, month, year);
            return this;
        }


        public Builder setInitialCalendar(Calendar initialDate) {
            calendarState.setDateFrom(new CalendarConverter(initialDate));
            return this;
        }


        public Builder setInitialDate(@NonNull Date initialDate) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(initialDate);
            calendarState.setDateFrom(new CalendarConverter(cal));
            return this;
        }


        public Builder setAllowFuture(boolean allowFuture) {
            // Stored inverted: allowing future dates clears the valid flag that clampDateToLimits
            // checks.
            calendarState.setValid(!allowFuture);
            return this;
        }


        public Builder setMinYear(int minYear) {
            calendarState.setBaseYear(minYear);
            return this;
        }


        public Builder setMaxYear(int maxYear) {
            calendarState.setMaxYear(maxYear);
            return this;
        }


        public Builder setShowsTitle(boolean showsTitle) {
            // Sets the lenient flag, which makes the dialog open on the year view instead of the
            // day view.
            calendarState.setLenient(showsTitle);
            return this;
        }

        static int getThemeResId(Builder builder) {
            return builder.themeResId;
        }

    }

    private void setDateListener(OnDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    private void setState(CalendarDate calendarState) {
        this.calendarState = calendarState;
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }
}
