package com.sg.norsalor.coa.adapter;

import app.util.DateTimeUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is for converting JAVA Date format to Json Date Objects. <br>
 * The date should be in a format> /Date(1345803082000+0000)/ <br>
 */
public class AAPDateSerializer implements JsonSerializer<Date> {
  private static String datePrefix = "/Date(";
  private static String dateSuffix = ")/";

  @Override
  public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
    // The offset comes from the current time rather than from the date being written. Dates on the
    // other side of a DST change get the current offset.
    Date currentDate = new Date(DateTimeUtils.getCurrentTimeMillis());
    // A "Z" pattern gives the local offset as ±HHMM, for example "+0200", which is the format
    // AAPDateDeserializer reads.
    DateFormat SDF = new SimpleDateFormat("Z");
    String zone = SDF.format(currentDate);
    // The milliseconds are written unchanged; the offset is added only as a suffix.
    String value = datePrefix + date.getTime() + zone + dateSuffix;
    return new JsonPrimitive(value);
  }
}
