/*
 * Holds a reservation with a title, a guest name, a location and an id. getFirstId exposes
 * reservationId, and getSecondId is always null. Both dates are set to the current time from
 * DateTimeUtils when an instance is created, and this class offers no accessor to change them
 * afterwards.
 */
package app.model2;

import java.util.Date;

import app.util.DateTimeUtils;

public class Reservation implements Identifiable {

    private static final long serialVersionUID = 3564624671527327124L;

    private String title;
    private String guestName;
    /**
     * Each field makes its own call to read the clock, so startDate and endDate can differ by a
     * millisecond if the clock ticks between the two calls.
     */
    private Date startDate = new Date(DateTimeUtils.getCurrentTimeMillis());
    private Date endDate = new Date(DateTimeUtils.getCurrentTimeMillis());
    private Long reservationId;
    private UserLocationPeriod location;

    public String getTitle() {
        return title;
    }

    public String getGuestName() {
        return guestName;
    }

    public UserLocationPeriod getLocation() {
        return location;
    }

    @Override
    public Long getFirstId() {
        // Null until setReservationId runs.
        return reservationId;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setReservationId(Long reservationId) {
        this.reservationId = reservationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void setLocation(UserLocationPeriod location) {
        this.location = location;
    }
}
