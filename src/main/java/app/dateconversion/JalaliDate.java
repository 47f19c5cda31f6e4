package app.dateconversion;

import java.io.Serializable;
import java.util.Locale;

/**
 * A day of the Persian (Shamsi) calendar; month 1 is Farvardin.
 */
public class JalaliDate implements Serializable {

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

    /** As "1403/01/05". */
    public String toDateString() {
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
    }

    @Override
    public String toString() {
        return toDateString();
    }
}
