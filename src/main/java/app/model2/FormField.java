package app.model2;

import java.util.List;

/**
 * One field spec of a survey (GarlaTo): its type decides the view shown; lookupItems are the choices.
 */
public class FormField implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long srvPk;
    private int rowNo;
    private int type;
    private String name;
    private boolean mandatory;
    private boolean unitBased;
    private boolean useEntityUnits;
    private long picSize;
    private List<NamedRecord> lookupItems;
    // No table column or server field carries these three yet.
    private boolean active;
    private boolean visible;
    private String defaultValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSrvPk() {
        return srvPk;
    }

    public void setSrvPk(Long srvPk) {
        this.srvPk = srvPk;
    }

    public int getRowNo() {
        return rowNo;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isUnitBased() {
        return unitBased;
    }

    public void setUnitBased(boolean unitBased) {
        this.unitBased = unitBased;
    }

    public boolean isUseEntityUnits() {
        return useEntityUnits;
    }

    public void setUseEntityUnits(boolean useEntityUnits) {
        this.useEntityUnits = useEntityUnits;
    }

    public long getPicSize() {
        return picSize;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public List<NamedRecord> getLookupItems() {
        return lookupItems;
    }

    public void setLookupItems(List<NamedRecord> lookupItems) {
        this.lookupItems = lookupItems;
    }

    /** The field's type (TYPE column); 2 is a field answered inline. */
    public int getFieldType() {
        return type;
    }

    public boolean isRequired() {
        return mandatory;
    }

    /** The local id. */
    public Long getFirstId() {
        return id;
    }

    /** The server key. */
    public Long getSecondId() {
        return srvPk;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
