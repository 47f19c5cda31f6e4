// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos.events;

import java.util.EventObject;

public class DirectIOEvent extends EventObject {
    private final int eventNumber;

    public DirectIOEvent(Object source, int eventNumber) {
        super(source);
        this.eventNumber = eventNumber;
    }

    public int getEventNumber() {
        return eventNumber;
    }
}
