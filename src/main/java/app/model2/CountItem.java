package app.model2;

/**
 * Extra info row of a distribution assignment: total is its server key (SRV_PK), count the assignment id
 * (FK_DIST_ASSIGNMENT), name its description.
 */
public class CountItem implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private long total;
    private String name;
    private long count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTotal() {
        return total;
    }

    public Long getFirstId() {
        return id;
    }

    /** The server key (SRV_PK). */
    public Long getSecondId() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
