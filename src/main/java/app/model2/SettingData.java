package app.model2;

/**
 * A setting as received from the server: a key and its value, stored per user.
 */
public class SettingData {

    private String key;
    private String value;

    public SettingData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
