package com.sg.norsalor.coa.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortType;

import java.lang.reflect.Type;

/**
 * This class implements a GSON serializer (JsonSerializer) for the VisitorCustomersSortType enumeration. The enumeration
 * will be converted from its representation in java to its integer value.<br>
 */
public class VisitorCustomersSortTypeEnumSerializer implements JsonSerializer<VisitorCustomersSortType> {

  @Override
  public JsonElement serialize(VisitorCustomersSortType visitorCustomersSortType, Type type,
      JsonSerializationContext context) {
    // Writes the numeric code from getValue(), not the constant's name or its ordinal.
    // VisitorCustomersSortTypeEnumDeserializer reads that code back.
    return new JsonPrimitive(Integer.valueOf(visitorCustomersSortType.getValue()));
  }

}
