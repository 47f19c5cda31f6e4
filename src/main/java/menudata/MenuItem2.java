package menudata;

/**
 * One tile of a report menu: the screen it opens and the section it is listed under.
 */
public class MenuItem2 {
    private final Long id;
    private final Long revisionId;
    private final String title;
    private final int icon;
    private final Class<?> activityClass;
    private final int section;

    public MenuItem2(Long id, Long revisionId, String title, int icon, Class<?> activityClass, int section) {
        this.id = id;
        this.revisionId = revisionId;
        this.title = title;
        this.icon = icon;
        this.activityClass = activityClass;
        this.section = section;
    }

    public Long getId() {
        return id;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public int getSection() {
        return section;
    }
}
