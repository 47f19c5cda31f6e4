/*
 * Lists the order states, each tied to a number from 1 to 8 in declaration order. getValue gives
 * the number, and valueOf(int) turns a number back into its constant.
 */
package com.sg.norsalor.coa.model.hisotry;

public enum OrderStatus {
    SAVED(1),
    PENDING(2),
    CONFIRMED(3),
    REVOKED(4),
    SUSPENDED(5),
    PREPARING(6),
    CANCEL_SENDING(7),
    DELIVERED(8);

    private int value = 0;

    private OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * This overload takes an int, so it sits beside the built-in valueOf(String) without replacing
     * it.
     */
    public static OrderStatus valueOf(int value) {
        switch (value) {
            case 1:
                return SAVED;
            case 2:
                return PENDING;
            case 3:
                return CONFIRMED;
            case 4:
                return REVOKED;
            case 5:
                return SUSPENDED;
            case 6:
                return PREPARING;
            case 7:
                return CANCEL_SENDING;
            case 8:
                return DELIVERED;

            // Any number outside 1 to 8, such as 0 or 9, yields null instead of an exception, so
            // callers must check the result.
            default:
                return null;
        }
    }
}
