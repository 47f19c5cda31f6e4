package app.model2;

/**
 * A customer extra field definition (server key, type lookup, title, mandatory flag).
 */
public class FormItem implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long serverPk;
    private NamedEntry type;
    private String title;
    private boolean mandatory;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerPk() {
        return serverPk;
    }

    public void setServerPk(Long serverPk) {
        this.serverPk = serverPk;
    }

    public NamedEntry getType() {
        return type;
    }

    public void setType(NamedEntry type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /** The same extra field (local id), however often it was read. */
    @Override
    public boolean equals(Object o) {
        return o instanceof FormItem && id != null && id.equals(((FormItem) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
