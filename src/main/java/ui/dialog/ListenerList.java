/*
 * Keeps listeners in insertion order and notifies each one through an Action callback.
 */
package ui.dialog;

import java.util.ArrayList;
import java.util.List;

class ListenerList<L> {

    public interface Action<L> {

        @SuppressWarnings("unchecked")
        void perform(L listener);
    }
    private List<L> listeners = new ArrayList<L>();

    public void add(L listener) {
        listeners.add(listener);
    }

    public void dispatch(Action<L> action) {
        // Iterates over a copy, so listeners added during a dispatch are not called in that round
        // and cannot break the loop.
        final List<L> list = new ArrayList<L>(listeners);

        for (final L l : list) {
            action.perform(l);
        }
    }
}
