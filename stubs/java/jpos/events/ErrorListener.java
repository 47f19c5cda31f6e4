// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos.events;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    void errorOccurred(ErrorEvent e);
}
