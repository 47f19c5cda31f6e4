/*
 * Static helpers for the date filters: normalising a Calendar or Date to start of day, noon or end
 * of day, building a range that ends today and starts a given number of days back, and stepping a
 * range backward or forward by its own length. The Date overloads change the given object in place
 * through a Calendar in the default time zone. Default ranges come from an option string or a
 * per-user setting, where CURRENT_WEEK means starting on the latest Saturday.
 */
package app.daterange;

import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.util.SessionManager;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DateRangeUtils {
	/**
	 * With AM_PM set to PM, HOUR 11 is hour 23 on the 24-hour clock, giving 23:59:59.999 of the
	 * same day.
	 */
	public static void setEndOfDay(Calendar date) {
		date.set(Calendar.AM_PM, Calendar.PM);
		date.set(Calendar.HOUR, 11);
		date.set(Calendar.MINUTE, 59);
		date.set(Calendar.SECOND, 59);
		date.set(Calendar.MILLISECOND, 999);
	}

	public static void setEndOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setEndOfDay(c);
		date.setTime(c.getTimeInMillis());
	}

	public static void setNoon(Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, 12);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * AM with HOUR 0 gives 00:00:00.000 of the same day.
	 */
	public static void setStartOfDay(Calendar date) {
		date.set(Calendar.AM_PM, Calendar.AM);
		date.set(Calendar.HOUR, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
	}

	public static void setStartOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setStartOfDay(c);
		date.setTime(c.getTimeInMillis());
	}

	/**
	 * Example: days 8 to 14 give a noon-to-noon gap of 6 days, so delta becomes 7; the new end is
	 * day 7 at 23:59:59.999 and the new start is day 1 at midnight.
	 */
	public static DateRange previousRange(DateRange range) {
		Calendar nextStart = Calendar.getInstance();
		Calendar nextEnd = Calendar.getInstance();

		nextStart.setTime(range.getStart());
		nextEnd.setTime(range.getEnd());

		// Both ends are moved to noon so the time of day, such as an end at 23:59:59.999, adds
		// nothing to the whole-day count from the integer division.
		setNoon(nextStart);
		setNoon(nextEnd);

		long oneDay = 1000 * 60 * 60 * 24;


		long delta = (nextEnd.getTimeInMillis() - nextStart.getTimeInMillis()) / oneDay;

		delta++;

		nextEnd.setTime(nextStart.getTime());
		nextEnd.add(Calendar.DATE, -1);
		setEndOfDay(nextEnd);
		Date end = nextEnd.getTime();

		nextStart.add(Calendar.DATE, -Long.valueOf(delta).intValue());
		setStartOfDay(nextStart);
		Date start = nextStart.getTime();

		return new DateRange(start, end);
	}

	/**
	 * Mutates the passed calendar: offset 1 starts today and offset 3 starts two days earlier; the
	 * end is the end of the current day, read from a fresh Calendar.
	 */
	private static DateRange weekRange(Calendar calendar, int offset) {
		// move back to the first day of the range
		calendar.add(Calendar.DATE, -offset + 1);
		setStartOfDay(calendar);
		Date start = calendar.getTime();

		// the range ends today at the end of the day
		calendar = Calendar.getInstance();
		setEndOfDay(calendar);
		Date end = calendar.getTime();

		return new DateRange(start, end);
	}

	/**
	 * Counts whole days between the midnights of the two dates with Joda-Time; the result is
	 * negative when finish is before start.
	 */
	public static long daysBetween(Date finish, Date start) {
		DateTime from = new DateTime(start).withTime(0, 0, 0, 0);
		DateTime to = new DateTime(finish).withTime(0, 0, 0, 0);
		return Days.daysBetween(from, to).getDays();
	}

	/**
	 * Example: days 8 to 14 give delta 7, so the new start is day 15 at midnight and the new end
	 * is day 21 at 23:59:59.999.
	 */
	public static DateRange nextRange(DateRange range) {
		Calendar nextStart = Calendar.getInstance();
		Calendar nextEnd = Calendar.getInstance();

		nextStart.setTime(range.getStart());
		nextEnd.setTime(range.getEnd());

		setNoon(nextStart);
		setNoon(nextEnd);

		long oneDay = 1000 * 60 * 60 * 24;

		// get delta
		long delta = (nextEnd.getTimeInMillis() - nextStart.getTimeInMillis()) / oneDay;

		// add one day to delta (click next would preserver this selected
		// period)
		delta++;

		nextStart.setTime(nextEnd.getTime());
		nextStart.add(Calendar.DATE, 1);
		setStartOfDay(nextStart);
		Date start = nextStart.getTime();

		nextEnd.add(Calendar.DATE, Long.valueOf(delta).intValue());
		setEndOfDay(nextEnd);
		Date end = nextEnd.getTime();

		return new DateRange(start, end);
	}

	public static DateRange thisWeekRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);

		JalaliDate today = CalendarConverter.toJalali(calendar.getTime());
		// The offset counts the days since Saturday, so the range starts on the first day of the
		// current week.
		return weekRange(calendar, calendar.get(Calendar.DAY_OF_WEEK) % 7 + 1);
	}

	/**
	 * Reads the current user's DEFAULT_SALES_DOCS_DATE_FILTER setting; with no value the offset
	 * stays 1, a range of today only, and a non-numeric value other than CURRENT_WEEK throws
	 * NumberFormatException.
	 */
	public static DateRange defaultSalesRange() {
		SettingsService settingsRepository = ServiceLocator.getSettingsService();
		SessionManager sessionManager = SessionManager.getInstance();
		String setting = settingsRepository.findSettingText("DEFAULT_SALES_DOCS_DATE_FILTER", sessionManager.getCurrentUserId());
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);
		int offset = 1;
		if (setting != null) {
			if (setting.equals("CURRENT_WEEK")) {
				// DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so Sunday gives offset 2, Saturday
				// gives offset 1, and the range starts on Saturday.
				offset = calendar.get(Calendar.DAY_OF_WEEK) % 7 + 1;
			} else {
				offset = Integer.parseInt(setting);
			}
		}
		return weekRange(calendar, offset);
	}

	/**
	 * Parses the option the same way as defaultSalesRange, but a null option leaves the offset at
	 * 0.
	 */
	public static DateRange rangeFromOption(String value) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);
		int offset = 0;
		if (value != null) {
			if (value.equals("CURRENT_WEEK")) {
				offset = calendar.get(Calendar.DAY_OF_WEEK) % 7 + 1;
			} else {
				offset = Integer.parseInt(value);
			}
		}
		return weekRange(calendar, offset);
	}
}
