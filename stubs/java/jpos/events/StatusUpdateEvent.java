// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos.events;

import java.util.EventObject;

public class StatusUpdateEvent extends EventObject {
    private final int status;

    public StatusUpdateEvent(Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
