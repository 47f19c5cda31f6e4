package app.model2;

/**
 * A key and the value the server gave for it (e.g. a submitted address's guid and its server id).
 */
public class KeyValue implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private Long value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
