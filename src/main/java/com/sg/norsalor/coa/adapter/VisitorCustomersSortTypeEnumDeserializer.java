package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortType;

import java.lang.reflect.Type;

/**
 * This class implements a GSON deserializer (JsonDeserializer) for the VisitorCustomersSortType enumeration. The
 * enumeration will be converted from its representation in javascript (an integer) to the representation in java.<br>
 */
public class VisitorCustomersSortTypeEnumDeserializer implements JsonDeserializer<VisitorCustomersSortType> {

  @Override
  public VisitorCustomersSortType deserialize(JsonElement element, Type type,
      JsonDeserializationContext context) {
    // The integer is mapped back through VisitorCustomersSortType.valueOf(int). It must use the
    // same codes that VisitorCustomersSortTypeEnumSerializer writes with getValue().
    return VisitorCustomersSortType.valueOf(element.getAsInt());
  }
}
