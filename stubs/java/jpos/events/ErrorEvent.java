// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos.events;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
    private final int errorCode;

    public ErrorEvent(Object source, int errorCode) {
        super(source);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
