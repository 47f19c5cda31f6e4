package app.model2;

import java.util.List;

/**
 * EntryGroup has no keys of its own: both ids are always null.
 */
public class EntryGroup implements Identifiable {
    private static final long serialVersionUID = 1040581222689992267L;

    private List<OrderLine> lines;
    private List<SelectableItem2> entries;

    public List<OrderLine> getLines() {
        return lines;
    }

    public List<SelectableItem2> getEntries() {
        return entries;
    }

    /**
     * The lists are stored as given and no copy is made.
     */
    public void setLines(List<OrderLine> lines) {
        this.lines = lines;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setEntries(List<SelectableItem2> entries) {
        this.entries = entries;
    }
}
