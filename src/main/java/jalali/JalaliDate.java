package jalali;

import java.util.Locale;

/** A day of the Jalali (Persian solar) calendar; months count from 1 (Farvardin). */
public class JalaliDate {

    private final int year;
    private final int month;
    private final int day;

    public JalaliDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** yyyy/MM/dd with Latin digits, the form the Gregorian dates are shown in. */
    public String toDateString() {
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
    }
}
