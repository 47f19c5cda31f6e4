package documents;

import app.model2.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey instances shared by the survey screens of one visit; a survey screen clears them
 * when it is left with back.
 */
public final class Unavailability {

    public static final Unavailability INSTANCE = new Unavailability();

    private final List<Reminder> items = new ArrayList<>();

    private Unavailability() {
    }

    public List<Reminder> getItems() {
        return items;
    }

    public void reset() {
        items.clear();
    }
}
