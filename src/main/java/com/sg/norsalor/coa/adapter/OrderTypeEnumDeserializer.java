package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sg.norsalor.coa.model.common.OrderType;

import java.lang.reflect.Type;

/**
 * This class implements a GSON deserializer (JsonDeserializer) for the OrderType enumeration. The enumeration will be
 * converted from its representation in javascript (an integer) to the representation in java.<br>
 */
public class OrderTypeEnumDeserializer implements JsonDeserializer<OrderType> {

  @Override
  public OrderType deserialize(JsonElement element, Type type,
      JsonDeserializationContext context) {
    // The integer is mapped back through OrderType.valueOf(int). It must use the same codes that
    // OrderTypeEnumSerializer writes with getValue().
    return OrderType.valueOf(element.getAsInt());
  }
}
