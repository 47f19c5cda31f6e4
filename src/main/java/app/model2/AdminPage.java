package app.model2;

/**
 * A page of the administration site offered to a user's sales office: its title (name) and URL (guestName).
 */
public class AdminPage implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long firstId;
    private String name;
    private String guestName;

    public Long getFirstId() {
        return firstId;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestName2() {
        return guestName;
    }
}
