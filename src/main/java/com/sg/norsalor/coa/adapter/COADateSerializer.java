package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * This class is for converting JAVA Date format to Json Date Objects. <br>
 * means for example, convert from Java date object to a number of seconds. <br>
 */
public class COADateSerializer implements JsonSerializer<Date> {
  @Override
  public JsonElement serialize(Date src, Type type, JsonSerializationContext jsonSerializationContext) {
    // Converting to seconds truncates, so 1345803082999 ms becomes 1345803082. Sub-second
    // precision is lost on a round trip through COADateDeserializer.
    return new JsonPrimitive(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(src.getTime())));
  }
}
