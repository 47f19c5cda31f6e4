package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus;

import java.lang.reflect.Type;

/**
 * This class implements a GSON deserializer (JsonDeserializer) for the OrderingStatus enumeration. The enumeration will
 * be converted from its representation in javascript (an integer) to the representation in java. <br>
 */
public class OrderingStatusEnumDeserializer implements JsonDeserializer<OrderingStatus> {

  @Override
  public OrderingStatus deserialize(JsonElement element, Type type,
      JsonDeserializationContext context) {
    // The integer is mapped back through OrderingStatus.valueOf(int). It must use the same codes
    // that OrderingStatusEnumSerializer writes with getValue().
    return OrderingStatus.valueOf(element.getAsInt());
  }
}
