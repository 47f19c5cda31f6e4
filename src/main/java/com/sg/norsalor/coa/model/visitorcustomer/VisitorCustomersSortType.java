package com.sg.norsalor.coa.model.visitorcustomer;

/** The field a visitor's customer list is sorted by; the code is the row of the sort dialog. */
public enum VisitorCustomersSortType {
    NONE(0);

    private final int value;

    VisitorCustomersSortType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant of a numeric code as the server writes it; null for an unknown code. */
    public static VisitorCustomersSortType valueOf(int value) {
        for (VisitorCustomersSortType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
