package com.sg.norsalor.coa.model.common;

/**
 * The state code of a COA server response (DataBasedResponse.getState): 0 success, 1 error,
 * 2 still loading, 3 warning.
 */
public enum BaseResponseState {
    SUCCESS(0), ERROR(1), LOADING(2), WARNING(3);

    private final int state;

    BaseResponseState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** The state with this code; null for a code that is none of them. */
    public static BaseResponseState valueOf(int state) {
        for (BaseResponseState value : values()) {
            if (value.state == state) {
                return value;
            }
        }
        return null;
    }
}
