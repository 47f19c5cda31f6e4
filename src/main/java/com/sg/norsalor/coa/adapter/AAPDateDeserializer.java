package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is for converting JSON date format to Java Date Objects<br>
 */
public class AAPDateDeserializer implements JsonDeserializer<Date> {

  /**
   * Parses "/Date(ms±HHMM)/". For example, "/Date(1345803082000+0200)/" is read as 1345803082000
   * ms: the milliseconds are absolute, and the offset (the writer's zone) does not move them.
   */
  private Date parseAapDate(String value) {
    int dateStartIndices = value.indexOf("(") + 1;
    int timeZoneIndex = value.indexOf("+");
    int subTotaltimeZoneIndex = value.indexOf("-", dateStartIndices + 1);
    int dateEndIndices = value.indexOf(")");
    int hour = 0;
    int minuts = 0;
    String qouteWoutTimezone;
    // The text before a '+' or '-' offset is the milliseconds.
    if (timeZoneIndex > 0) {
      String timeZone = value.substring(timeZoneIndex + 1, dateEndIndices);
      // The offset must be exactly four digits, HHMM, right after the sign.
      hour = Integer.parseInt(timeZone.substring(0, 2));
      minuts = Integer.parseInt(timeZone.substring(2, 4));
      qouteWoutTimezone = value.substring(dateStartIndices, timeZoneIndex);
    } else if (subTotaltimeZoneIndex > 0) {
      String timeZone = value.substring(subTotaltimeZoneIndex + 1, dateEndIndices);
      hour = 0 - Integer.parseInt(timeZone.substring(0, 2));
      minuts = 0 - Integer.parseInt(timeZone.substring(2, 4));
      qouteWoutTimezone = value.substring(dateStartIndices, subTotaltimeZoneIndex);
    } else {
      qouteWoutTimezone = value.substring(dateStartIndices, dateEndIndices);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(Long.parseLong(qouteWoutTimezone));
    return calendar.getTime();
  }

  @Override
  public Date deserialize(JsonElement jsonElement, Type type,
      JsonDeserializationContext jsonDeserializationContext)  {
    return parseAapDate(jsonElement.getAsString());
  }
}
