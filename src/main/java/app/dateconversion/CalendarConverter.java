package app.dateconversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between the Gregorian and the Persian (Shamsi, Jalali) calendar. An instance holds one
 * day in both calendars (today when made without a date); the static methods convert single
 * dates. Months are 1-based in both calendars.
 */
public class CalendarConverter {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int gregorianYear;
    private int gregorianMonth;
    private int gregorianDay;
    private int persianYear;
    private int persianMonth;
    private int persianDay;

    /** Today. */
    public CalendarConverter() {
        Calendar today = Calendar.getInstance();
        setGregorianDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** The given Gregorian day. */
    public CalendarConverter(int gregorianYear, int gregorianMonth, int gregorianDay) {
        setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    /** The day of the given calendar. */
    public CalendarConverter(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setGregorianDate(int year, int month, int day) {
        gregorianYear = year;
        gregorianMonth = month;
        gregorianDay = day;
        int[] persian = gregorianToPersian(year, month, day);
        persianYear = persian[0];
        persianMonth = persian[1];
        persianDay = persian[2];
    }

    public void setPersianDate(int year, int month, int day) {
        persianYear = year;
        persianMonth = month;
        persianDay = day;
        int[] gregorian = persianToGregorian(year, month, day);
        gregorianYear = gregorian[0];
        gregorianMonth = gregorian[1];
        gregorianDay = gregorian[2];
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    /** Day of the week of the held day: 0 Sunday ... 6 Saturday. */
    public int getDayOfWeek() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Date date = format.parse(gregorianYear + "/" + gregorianMonth + "/" + gregorianDay);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Day of the week of the given Persian day: 0 Sunday ... 6 Saturday. */
    public int getPersianDayOfWeek(int year, int month, int day) throws ParseException {
        setPersianDate(year, month, day);
        return getDayOfWeek();
    }

    /** The Persian date of the given time. */
    public static JalaliDate toJalali(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] persian = gregorianToPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        return new JalaliDate(persian[0], persian[1], persian[2]);
    }

    public static JalaliDate fromDate(Date date) {
        return toJalali(date);
    }

    public static JalaliDate toJalaliDate(Date date) {
        return toJalali(date);
    }

    /** The start (00:00) of the given Persian day. */
    public static Date toGregorian(JalaliDate date) {
        int[] gregorian = persianToGregorian(date.getYear(), date.getMonth(), date.getDay());
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
        return calendar.getTime();
    }

    public static Date toDate(JalaliDate date) {
        return toGregorian(date);
    }

    /** Whether the Persian year has 366 days (Esfand has 30). */
    public static boolean isLeapYear(int persianYear) {
        int[] start = persianToGregorian(persianYear, 1, 1);
        int[] next = persianToGregorian(persianYear + 1, 1, 1);
        return daysFromEpoch(next) - daysFromEpoch(start) == 366;
    }

    private static long daysFromEpoch(int[] gregorian) {
        Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
        return calendar.getTimeInMillis() / 86400000L;
    }

    /** {year, month, day} in the Persian calendar. */
    static int[] gregorianToPersian(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    /** {year, month, day} in the Gregorian calendar. */
    static int[] persianToGregorian(int jy, int jm, int jd) {
        long year = jy + 1595;
        long days = -355668 + 365L * year + (year / 33) * 8 + ((year % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{(int) gy, gm + 1, (int) gd};
    }
}
