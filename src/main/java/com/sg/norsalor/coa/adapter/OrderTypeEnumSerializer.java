package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sg.norsalor.coa.model.common.OrderType;

import java.lang.reflect.Type;

/**
 * This class implements a GSON serializer (JsonSerializer) for the OrderType enumeration. The enumeration will be
 * converted from its representation in java to the representation in java script (an integer).<br>
 */
public class OrderTypeEnumSerializer implements JsonSerializer<OrderType> {

  @Override
  public JsonElement serialize(OrderType src, Type type,
      JsonSerializationContext context) {
    // Writes the numeric code from getValue(), not the constant's name or its ordinal.
    // OrderTypeEnumDeserializer reads that code back.
    return new JsonPrimitive(Integer.valueOf(src.getValue()));
  }

}
