/*
 * Builds a new Gson for each call, with java.util.Date values read and written through
 * JsonDateConvertor.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sg.norsalor.cl.common.JsonDateConvertor;

import java.util.Date;

public class GsonFactory {

    public static Gson createGson() {
        GsonBuilder converterBuilder = new GsonBuilder();
        converterBuilder.registerTypeAdapter(Date.class, new JsonDateConvertor());
        return converterBuilder.create();
    }
}
