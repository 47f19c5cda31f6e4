/*
 * Location setting flags. Each constant carries a name string equal to its own constant name,
 * which getName returns.
 */
package app.location2;

public enum SettingFlag {
    FORCED("FORCED"),
    RADIUS_CHECK_ENABLED("RADIUS_CHECK_ENABLED"),
    RADIUS_CHECK_WARNING("RADIUS_CHECK_WARNING"),
    LOCATION_NOT_REQUIRED("LOCATION_NOT_REQUIRED"),
    LOCATION_REQUIRED_TO_START_WORK_TIME("LOCATION_REQUIRED_TO_START_WORK_TIME");

    private String name;

    SettingFlag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
