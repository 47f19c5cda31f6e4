package app.model2;

import java.util.Date;

/**
 * The server's answer for one sent document: the reason (error or first warning) and its date.
 */
public class DatedRef implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String reason;
    private Date date;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
