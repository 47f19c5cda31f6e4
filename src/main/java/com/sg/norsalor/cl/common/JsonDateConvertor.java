/*
 * Converts Date values to and from Gson strings shaped like "/Date(millis+hhmm)/". Parsing reads
 * the epoch milliseconds and adds the written offset to that instant. Formatting writes the
 * milliseconds unchanged, followed by the device's current zone offset.
 */
package com.sg.norsalor.cl.common;

import app.util.DateTimeUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.ui.setting.GeneralSettingFragment;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JsonDateConvertor implements JsonSerializer<Date>,
		JsonDeserializer<Date> {

	private static String datePrefix = "/Date(";
	private static String dateSuffix = ")/";

	private Date parseDate(String dateString) {
		// parse "/Date(1387300800000+0000)/"
		int headEnd = dateString.indexOf("(") + 1;
		int plusIndex = dateString.indexOf("+");
		// Searching from past the first digit keeps a minus sign that begins a negative
		// millisecond value from being taken as the offset sign.
		int minusIndex = dateString.indexOf("-", headEnd + 1);
		int tailStart = dateString.indexOf(")");

		String dateTime;
		int hour = 0;
		int minute = 0;
		// For "/Date(1387300800000+0330)/" the offset text "0330" gives hour 3 and minute 30; a
		// minus offset negates both. Offsets need four digits.
		if (plusIndex > 0) {
			String timeZone = dateString.substring(plusIndex + 1, tailStart);
			hour = Integer.parseInt(timeZone.substring(0, 2));
			minute = Integer.parseInt(timeZone.substring(2, 4));
			dateTime = dateString.substring(headEnd, plusIndex);
		} else if (minusIndex > 0) {
			String timeZone = dateString.substring(minusIndex + 1, tailStart);
			hour = 0 - Integer.parseInt(timeZone.substring(0, 2));
			minute = 0 - Integer.parseInt(timeZone.substring(2, 4));
			dateTime = dateString.substring(headEnd, minusIndex);
		} else {
			dateTime = dateString.substring(headEnd, tailStart);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(dateTime));
		// with the setting on, a +03:30 offset is shifted one more hour
		if (DistributionApplication
				.getInstance()
				.getDefaultPreferences()
				.getBoolean(
						GeneralSettingFragment.DAYLIGHT_SAVING_KEY,
						false) && hour == 3 && minute == 30)
			hour++;

		// The offset is added, so the example above yields a Date 3 h 30 min after 1387300800000
		// ms.
		calendar.add(Calendar.HOUR_OF_DAY, hour);
		calendar.add(Calendar.MINUTE, minute);

		return calendar.getTime();
	}

	private String formatDate(Date date) {
		Date now = new Date(DateTimeUtils.getCurrentTimeMillis());
		// The offset comes from the current time, not from the date being written.
		DateFormat df = new SimpleDateFormat("Z");
		return datePrefix + date.getTime() + df.format(now) + dateSuffix;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(formatDate(src));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return parseDate(json.getAsString());
	}
}
