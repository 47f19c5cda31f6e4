package app.model5;

import app.model2.Identifiable;

/**
 * Plain holder for a code, name and description; the code can only be set through the constructor.
 * It has no numeric ids, so both id getters always return null.
 */
public class ItemRecord implements Identifiable {

    private static final long serialVersionUID = 756892325127392890L;

    private String code;

    private String name;

    private String description;

    public ItemRecord(){};

    public java.lang.String getName() {
        return name;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public java.lang.String getCode() {
        return code;
    }

    @Override
    public java.lang.Long getFirstId() {
        return null;
    }

    @Override
    public java.lang.Long getSecondId() {
        return null;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    /**
     * Code is fixed here since no setter for it exists; name and description may be replaced
     * later.
     */
    public ItemRecord(String code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }
}
