/*
 * Builds Gson instances for two JSON formats, and each call returns a newly configured object. The
 * AAP variant customizes only how java.util.Date values are read and written. The COA variant uses
 * its own date adapters and adds adapters for four enums: OrderingStatus, OrderStatus, OrderType
 * and VisitorCustomersSortType. Any type not registered here is handled by Gson's defaults.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sg.norsalor.coa.adapter.AAPDateDeserializer;
import com.sg.norsalor.coa.adapter.AAPDateSerializer;
import com.sg.norsalor.coa.adapter.COADateDeserializer;
import com.sg.norsalor.coa.adapter.COADateSerializer;
import com.sg.norsalor.coa.adapter.OrderStatusEnumDeserializer;
import com.sg.norsalor.coa.adapter.OrderStatusEnumSerializer;
import com.sg.norsalor.coa.adapter.OrderTypeEnumDeserializer;
import com.sg.norsalor.coa.adapter.OrderTypeEnumSerializer;
import com.sg.norsalor.coa.adapter.OrderingStatusEnumDeserializer;
import com.sg.norsalor.coa.adapter.OrderingStatusEnumSerializer;
import com.sg.norsalor.coa.adapter.VisitorCustomersSortTypeEnumDeserializer;
import com.sg.norsalor.coa.adapter.VisitorCustomersSortTypeEnumSerializer;
import com.sg.norsalor.coa.model.common.OrderType;
import com.sg.norsalor.coa.model.hisotry.OrderStatus;
import com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortType;

import java.util.Date;

public class GsonFactory {

    /**
     * Registers a Date deserializer and a Date serializer in separate calls, so both reading and
     * writing go through the AAP adapters. No enum adapters are registered, so enums use Gson's
     * default handling here.
     */
    public static Gson createAapGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new AAPDateDeserializer())
                .registerTypeAdapter(Date.class, new AAPDateSerializer())
                .create();
    }

    public static Gson createCoaGson() {
        // Each of the five types gets its own deserializer and serializer. A type missing from
        // this list falls back to Gson's defaults, so a new enum in COA payloads needs its pair
        // registered here.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new COADateDeserializer())
                .registerTypeAdapter(Date.class, new COADateSerializer())
                .registerTypeAdapter(OrderingStatus.class,
                        new OrderingStatusEnumDeserializer())
                .registerTypeAdapter(OrderingStatus.class,
                        new OrderingStatusEnumSerializer())
                .registerTypeAdapter(OrderStatus.class,
                        new OrderStatusEnumDeserializer())
                .registerTypeAdapter(OrderStatus.class,
                        new OrderStatusEnumSerializer())
                .registerTypeAdapter(OrderType.class,
                        new OrderTypeEnumDeserializer())
                .registerTypeAdapter(OrderType.class,
                        new OrderTypeEnumSerializer())
                .registerTypeAdapter(VisitorCustomersSortType.class,
                        new VisitorCustomersSortTypeEnumDeserializer())
                .registerTypeAdapter(VisitorCustomersSortType.class,
                        new VisitorCustomersSortTypeEnumSerializer())
                .create();
    }
}
