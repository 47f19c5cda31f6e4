package app.model2;

import java.util.Date;

/**
 * The id of an attachment and the date it was last changed.
 */
public class EventStamp implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Date date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
