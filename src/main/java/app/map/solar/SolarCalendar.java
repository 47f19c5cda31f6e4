/*
 * Computes sunrise and sunset times for a date and position with the sunrise equation over Julian
 * dates. computeSunTimes turns the date's instant into a UTC Julian day and counts days from the
 * J2000 epoch. From these it derives the solar transit and the sunset hour angle, then converts
 * both event dates back through julianToCalendar. The class keeps no state; both methods are
 * static.
 */
package app.map.solar;


import java.util.Calendar;
import java.util.TimeZone;

public final class SolarCalendar {

    /**
     * Adding 0.5 moves the Julian day, which starts at noon, to a day starting at midnight, so the
     * whole part gives the date and the fraction the time. Integer division splits the day number
     * into 400-year, century, 4-year and year cycles of a March-based year, then month and day are
     * derived. Fields are set on a UTC calendar, and its instant is copied into a calendar in the
     * default time zone.
     */
    public static Calendar julianToCalendar(double jd) {
        jd += 0.5;
        int z = (int) jd;
        int a = z + 32044;
        int quadCenturies = a / 146097;
        int quadCenturyDay = a % 146097;
        int centuries = (quadCenturyDay / 36524 + 1) * 3 / 4;
        int centuryDay = quadCenturyDay - 36524 * centuries;
        int quadYears = centuryDay / 1461;
        int quadYearDay = centuryDay % 1461;
        int years = (quadYearDay / 365 + 1) * 3 / 4;
        int dayOfYear = quadYearDay - years * 365;
        // month counted from March plus two, hence the day offset below
        int m = (dayOfYear * 5 + 308) / 153;
        int day = dayOfYear - (m + 2) * 153 / 5;
        int month = m % 12;
        int year = quadCenturies * 400 + centuries * 100 + quadYears * 4 + years - 4800 + m / 12;
        double frac = jd - z;
        int hour = (int) (24 * frac);
        int minute = (int) (60 * (24 * frac - hour));

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day + 123);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // Seconds are what remains of the fraction after whole hours and minutes, rounded by
        // adding 0.5.
        cal.set(Calendar.SECOND, (int) (24 * frac * 3600.0 - (hour * 3600 + minute * 60) + 0.5));
        cal.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(cal.getTimeInMillis());
        return now;
    }

    public static Calendar[] computeSunTimes(Calendar date, double latitude, double longitude) {
        // Longitude is negated before use, so an east longitude enters the n and jStar terms as a
        // negative value.
        longitude = -longitude;
        Calendar utcDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcDate.setTimeInMillis(date.getTimeInMillis());

        int year = utcDate.get(Calendar.YEAR);
        int month = utcDate.get(Calendar.MONTH) + 1;
        int day = utcDate.get(Calendar.DAY_OF_MONTH);

        // Gregorian date to Julian day number; a is 1 for January and February so they count as
        // months 10 and 11 of the previous March-based year, e.g. January 2024 gives y = 6823 and
        // m = 10.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        double jdn = day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
        // Adds the time of day, less 12 hours because Julian days start at noon, then subtracts
        // the J2000 epoch and the 0.0009 term, giving days since that epoch.
        double jd = jdn + (utcDate.get(Calendar.HOUR_OF_DAY) - 12) / 24.0
                + utcDate.get(Calendar.MINUTE) / 1440.0
                + utcDate.get(Calendar.SECOND) / 86400.0
                - 2451545 - 0.0009;
        // n is the whole-day count of the nearest solar noon, and jStar its approximate Julian
        // date.
        double n = Math.round(jd - longitude / 360);
        double jStar = 2451545.0009 + longitude / 360 + n;
        // Mean anomaly, equation of center and ecliptic longitude; angles are reduced mod 360
        // degrees before conversion to radians.
        double m_sun = Math.toRadians((357.5291 + 0.98560028 * (jStar - 2451545)) % 360);
        double equationOfCenter = 1.9148 * Math.sin(m_sun)
                + 0.0200 * Math.sin(2 * m_sun)
                + 0.0003 * Math.sin(3 * m_sun);
        double lambda = (Math.toRadians((Math.toDegrees(m_sun) + 102.9372 + equationOfCenter + 180) % 360));
        // Transit date from the two periodic corrections, and declination from the 23.439-degree
        // axial tilt.
        double jTransit = jStar + 0.0053 * Math.sin(m_sun) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.439)));
        // Hour angle of sunrise and sunset with the sun at -0.833 degrees altitude; during polar
        // day or night the acos argument falls outside [-1, 1], which gives NaN.
        double omega = Math.acos((Math.sin(Math.toRadians(-0.833))
                - Math.sin(Math.toRadians(latitude)) * Math.sin(decl))
                / (Math.cos(Math.toRadians(latitude)) * Math.cos(decl)));
        // no sunrise or sunset on this day at this latitude
        if (Double.isNaN(omega)) {
            return null;
        }
        double jSunset = (Math.toDegrees(omega) + longitude) / 360 + n + 0.0053 * Math.sin(m_sun)
                - 0.0069 * Math.sin(2 * lambda) + 2451545.0009;

        // Sunrise is taken as symmetric to sunset around the transit, e.g. transit at x.50 and
        // sunset at x.75 give sunrise at x.25.
        Calendar sunrise = julianToCalendar(jTransit - (jSunset - jTransit));
        Calendar sunset = julianToCalendar(jSunset);
        // Both results are moved into the input date's time zone, keeping the same instant.
        Calendar sunriseLocal = Calendar.getInstance(date.getTimeZone());
        sunriseLocal.setTimeInMillis(sunrise.getTimeInMillis());
        Calendar sunsetLocal = Calendar.getInstance(date.getTimeZone());
        sunsetLocal.setTimeInMillis(sunset.getTimeInMillis());
        return new Calendar[]{sunriseLocal, sunsetLocal};
    }
}
