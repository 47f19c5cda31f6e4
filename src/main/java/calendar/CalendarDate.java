/*
 * Holds a day, month and year in either the Persian (Shamsi) or the Gregorian calendar, chosen
 * once at construction, and turns them into a java.util.Calendar through CalendarConverter. The
 * constructor takes the current year in the chosen calendar and seeds the date from a newly built
 * converter via setDateFrom, which routes into setDate. The first setDate call, while baseYear is
 * still 0, also fixes baseYear and maxYear. The valid, daysInMonth, lenient and strict fields are
 * only stored and returned here; callers set them, and nothing in this class computes them.
 */
package calendar;

import androidx.annotation.NonNull;

import app.calendar.CalendarType;
import app.dateconversion.CalendarConverter;

import java.text.ParseException;
import java.util.Calendar;

public class CalendarDate {

    private final int currentYear;
    @NonNull
    private final CalendarType type;
    private int day;
    private int daysInMonth;
    private int maxYear;
    private int baseYear;
    private int month;
    private int year;
    private boolean valid;
    private boolean lenient;
    private boolean strict;

    /**
     * currentYear is final and comes from the converter's year in the matching calendar.
     * setDateFrom then copies that same converter's day, month and year, and because baseYear is
     * still 0 at this point, that call also sets baseYear and maxYear.
     */
    public CalendarDate(@NonNull CalendarType type) {
        CalendarConverter converter = new CalendarConverter();
        this.type = type;
        if (type == CalendarType.Shamsi) {
            currentYear = converter.getPersianYear();
        } else {
            currentYear = converter.getGregorianYear();
        }
        setDateFrom(converter);
    }

    @NonNull
    public Calendar toCalendar() {
        // The stored fields are loaded as a date in this object's own calendar, so that the
        // converter can hand back the Gregorian parts below.
        CalendarConverter converter = new CalendarConverter();
        if (type == CalendarType.Shamsi) {
            converter.setPersianDate(year, month, day);
        } else {
            converter.setGregorianDate(year, month, day);
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so the converter's 1-based month is reduced by one; for
        // example, Gregorian month 3 becomes index 2. Only year, month and day are set, so the
        // time-of-day fields keep the values they had from getInstance.
        calendar.set(
                converter.getGregorianYear(),
                converter.getGregorianMonth() - 1,
                converter.getGregorianDay()
        );
        return calendar;
    }

    @NonNull
    public CalendarType getType() {
        return type;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    /**
     * return select day of month;
     */
    public int getDay() {
        return day;
    }

    public int getWeekDay(){
        int weekDay;

        // Gregorian dates go through the converter's year/month/day constructor, while Persian
        // dates ask for the Persian weekday directly. A ParseException from either path is printed
        // and yields 0.
        try
        {
            if(type == CalendarType.Gregorian)
            {
                weekDay = new CalendarConverter(year, month, day).getDayOfWeek();
            }
            else
            {
                weekDay = new CalendarConverter().getPersianDayOfWeek(year, month, day);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            weekDay = 0;
        }
        return  weekDay;
    }

    public int getDaysInMonth() {
        return daysInMonth;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public int getBaseYear() {
        return baseYear;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isValid() {
        return valid;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Arguments come in the order day, month, year, unlike the year, month, day order the
     * converter calls use elsewhere in this class.
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        this.year = year;
        this.month = month;
        // Only a call made while baseYear is 0 sets the range: baseYear becomes the current year
        // in this calendar and maxYear that year plus 10, so 1400 gives 1410. Later calls change
        // only day, month and year.
        if (baseYear == 0) {
            if (type == CalendarType.Shamsi) {
                baseYear = new CalendarConverter().getPersianYear();
            } else {
                baseYear = new CalendarConverter().getGregorianYear();
            }
            maxYear = baseYear + 10;
        }
    }

    //setDate using from calendar converter...
    public void setDateFrom(CalendarConverter c) {
        // Picks the converter's Persian or Gregorian parts to match type, so the stored fields
        // always belong to this object's calendar.
        if (type == CalendarType.Shamsi) {
            setDate(c.getPersianDay(), c.getPersianMonth(), c.getPersianYear());
        } else {
            setDate(c.getGregorianDay(), c.getGregorianMonth(), c.getGregorianYear());
        }
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setDaysInMonth(int daysInMonth) {
        this.daysInMonth = daysInMonth;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setBaseYear(int baseYear) {
        this.baseYear = baseYear;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isLenient() {
        return lenient;
    }
}
