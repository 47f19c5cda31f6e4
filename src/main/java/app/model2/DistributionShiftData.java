/*
 * Names a distribution shift with a local id, a shift id and a name. The shift id is the second
 * Identifiable key and is also read and written as srvPk. The name also serves as title and label.
 */
package app.model2;

public class DistributionShiftData implements Identifiable {

    private static final long serialVersionUID = 1558460504390193012L;

    public Long getShiftId() {
        return shiftId;
    }

    public String getName() {
        return name;
    }

    private Long id;

    private Long shiftId;

    private String name;

    public void setId(Long id) {
        this.id = id;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    /**
     * The second key is shiftId, the same value getSrvPk returns, so setSrvPk changes the key.
     */
    @Override
    public Long getSecondId() {
        return shiftId;
    }

    public Long getId() {
        return id;
    }

    /** The shift's server key. */
    public Long getSrvPk() {
        return shiftId;
    }

    public void setSrvPk(Long srvPk) {
        this.shiftId = srvPk;
    }

    public String getTitle() {
        return name;
    }

    /**
     * Overwrites the name, so getName and getLabel return the new title too.
     */
    public void setTitle(String title) {
        this.name = title;
    }

    public String getLabel() {
        return name;
    }
}
