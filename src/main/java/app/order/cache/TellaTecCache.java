/*
 * Keeps OrderItemGroup values keyed by Long in a serializable HashMap. getItems returns the live
 * map itself, so changes made by callers stay in the cache.
 */
package app.order.cache;

import app.model2.OrderItemGroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TellaTecCache implements Serializable {

    private static final long serialVersionUID = 5L;

    private Map<Long, OrderItemGroup> items = new HashMap<>();

    public Map<Long, OrderItemGroup> getItems() {
        return items;
    }
}
