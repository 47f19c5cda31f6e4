package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus;

import java.lang.reflect.Type;

/**
 * This class implements a GSON serializer (JsonSerializer) for the OrderingStatus enumeration. The enumeration will be
 * converted from its representation in java to the representation in java script (an integer). <br>
 */
public class OrderingStatusEnumSerializer implements JsonSerializer<OrderingStatus> {

  @Override
  public JsonElement serialize(OrderingStatus src, Type type,
      JsonSerializationContext context) {
    // Writes the numeric code from getValue(), not the constant's name or its ordinal.
    // OrderingStatusEnumDeserializer reads that code back.
    return new JsonPrimitive(Integer.valueOf(src.getValue()));
  }

}
