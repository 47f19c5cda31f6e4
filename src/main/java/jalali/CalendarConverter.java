package jalali;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;

/** Converts between Gregorian dates and Jalali days through the platform's ICU Persian calendar. */
public final class CalendarConverter {

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private CalendarConverter() {
    }

    public static JalaliDate toJalali(Date date) {
        Calendar calendar = Calendar.getInstance(PERSIAN);
        calendar.setTime(date);
        return new JalaliDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static JalaliDate toJalaliDate(Date date) {
        return toJalali(date);
    }

    public static JalaliDate fromDate(Date date) {
        return toJalali(date);
    }

    /** The start of the given Jalali day in the device's time zone. */
    public static Date toGregorian(JalaliDate date) {
        Calendar calendar = Calendar.getInstance(PERSIAN);
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return calendar.getTime();
    }

    public static Date toDate(JalaliDate date) {
        return toGregorian(date);
    }
}
