package app.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * A cart holding its lines in the order they were added.
 */
public class Cart implements Identifiable {

    private static final long serialVersionUID = 1L;

    private List<OrderGroupData> lines = new ArrayList<>();
    private Long id;

    public void addLine(OrderGroupData line) {
        lines.add(line);
    }

    public List<OrderGroupData> getLines() {
        // Returns the live list, so changes made by callers change the cart.
        return lines;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getFirstId() {
        // id must be set before this is called, because unboxing a null id throws
        // NullPointerException.
        return id.longValue();
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
