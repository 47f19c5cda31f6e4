/*
 * Keeps DrataNoItem values keyed by Long in a serializable HashMap. getResults hands out the live
 * map, so callers add and read entries on it directly.
 */
package app.order.cache;

import app.model2.DrataNoItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrderPolicyCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, DrataNoItem> results = new HashMap<>();

    public Map<Long, DrataNoItem> getResults() {
        return results;
    }
}
