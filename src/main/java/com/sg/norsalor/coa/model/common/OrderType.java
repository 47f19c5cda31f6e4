package com.sg.norsalor.coa.model.common;

/** Sort direction of a list, sent to the server as its numeric code. */
public enum OrderType {
    NONE(0),
    ASCENDING(1),
    DESCENDING(2);

    private final int value;

    OrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant of a numeric code as the server writes it; null for an unknown code. */
    public static OrderType valueOf(int value) {
        for (OrderType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
