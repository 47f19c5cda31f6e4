/*
 * Turns a JSON directions response into plain point lists. parseRoutes walks routes, legs and
 * steps in order, decodes each step's encoded polyline with decodePolyline, and appends every
 * point to its route's list as a map of "lat" and "lng" strings.
 */
package com.sg.norsalor.map.common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    // Decodes an encoded polyline string into a list of coordinates.
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // Latitude and longitude are running sums, because each encoded pair stores the difference
        // from the previous point, starting from zero.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 yields six bits: the low five bits are payload, joined
                // least significant first, and bit 0x20 means another character follows. A string
                // that ends in the middle of a value makes charAt throw
                // StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign: an odd result becomes the complement of result shifted
            // right by one. For example, 3 decodes to -2 and 4 decodes to 2, and a lone "?" gives
            // 0.
            int dLat = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lng += dLng;

            // The sums are integers scaled by 100000, so a running total of 3542000 becomes 35.42
            // degrees.
            LatLng p = new LatLng((((double) lat) / 1E5),
                    (((double) lng) / 1E5));
            poly.add(p);
        }
        return poly;
    }

    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // A missing "routes", "legs", "steps", "polyline" or "points" key throws JSONException,
        // and an element of the wrong type throws ClassCastException.
        JSONArray jRoutes = jObject.getJSONArray("routes");

        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
            // All legs and steps of one route are flattened into this single list, in response
            // order.
            List<HashMap<String, String>> path = new ArrayList<>();

            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k))
                            .get("polyline")).get("points");
                    List<LatLng> list = decodePolyline(polyline);

                    for (int l = 0; l < list.size(); l++) {
                        // Each point gets its own map, with the coordinates stored as
                        // Double.toString text rather than as numbers.
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(list.get(l).latitude));
                        hm.put("lng", Double.toString(list.get(l).longitude));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }
}
