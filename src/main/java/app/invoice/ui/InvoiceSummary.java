/*
 * Read-only holder for one invoice summary: id, codes, name, a BrokerFilter kind, attribute items,
 * a count, a note and a Location, all fixed at construction.
 */
package app.invoice.ui;

import app.invoice.filter.BrokerFilter;
import app.model2.Attribute;

import android.location.Location;

import java.util.List;

public class InvoiceSummary {
    private long id;
    private String[] codes;
    private String name;
    private BrokerFilter kind;
    private List<Attribute> items;
    private int count;
    private String note;
    private Location location;

    public InvoiceSummary(long id, String[] codes, String name, BrokerFilter kind,
                          List<Attribute> items, int count, String note, Location location) {
        this.id = id;
        // The array and the list are stored by reference, so changes the caller makes later show
        // through getCodes and getItems.
        this.codes = codes;
        this.name = name;
        this.kind = kind;
        this.items = items;
        this.count = count;
        this.note = note;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public BrokerFilter getKind() {
        return kind;
    }

    public String[] getCodes() {
        return codes;
    }

    public String getNote() {
        return note;
    }

    public int getCount() {
        return count;
    }

    public List<Attribute> getItems() {
        return items;
    }

    public long getId() {
        return id;
    }
}
