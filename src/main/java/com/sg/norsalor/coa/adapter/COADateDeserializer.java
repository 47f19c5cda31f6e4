package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * This class is for converting JSON date format to Java Date Objects<br>
 * means for example, convert from 1345803082 to a java date object. <br>
 */
public class COADateDeserializer implements JsonDeserializer<Date> {
  @Override
  public Date deserialize(JsonElement jsonElement, Type type,
      JsonDeserializationContext jsonDeserializationContext) {
    // The value is whole seconds since the epoch. For example, "1345803082" becomes 1345803082000
    // ms.
    String value = jsonElement.getAsString();

    Calendar calendar = Calendar.getInstance();
    // A fractional or non-numeric string makes parseLong throw NumberFormatException.
    calendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(Long.parseLong(value)));
    return calendar.getTime();
  }
}
