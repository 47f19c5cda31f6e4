package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sg.norsalor.coa.model.hisotry.OrderStatus;

import java.lang.reflect.Type;

/**
 * This class implements a GSON deserializer (JsonDeserializer) for the OrderStatus enumeration. The enumeration will
 * be converted from its representation in javascript (an integer) to the representation in java.<br>
 */
public class OrderStatusEnumDeserializer implements JsonDeserializer<OrderStatus> {

  @Override
  public OrderStatus deserialize(JsonElement element, Type type,
      JsonDeserializationContext context) {
    // The integer is mapped back through OrderStatus.valueOf(int). It must use the same codes that
    // OrderStatusEnumSerializer writes with getValue().
    return OrderStatus.valueOf(element.getAsInt());
  }

}
