package com.sg.norsalor.coa.model.visitorcustomer;

/** How a visitor's customer stands for taking orders (codes in the order of R.array.order_status_options less its first row). */
public enum OrderingStatus {
    UNKNOWN(0),
    DESIRABLE(1),
    WARNING(2),
    UNDESIRABLE(3);

    private final int value;

    OrderingStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant of a numeric code as the server writes it; null for an unknown code. */
    public static OrderingStatus valueOf(int value) {
        for (OrderingStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
