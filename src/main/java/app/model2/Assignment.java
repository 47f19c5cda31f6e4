package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A recommendation (recommended items document) for one customer (priority) from a date on, with its
 * recommended items (choices).
 */
public class Assignment implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Customer2 priority;
    private Date startDate;
    private Date endDate;
    private List<Note> choices;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstId() {
        return id;
    }

    public Long getSecondId() {
        return null;
    }

    public Customer2 getPriority() {
        return priority;
    }

    public void setPriority(Customer2 priority) {
        this.priority = priority;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Note> getChoices() {
        return choices;
    }

    public void setChoices(List<Note> choices) {
        this.choices = choices;
    }
}
