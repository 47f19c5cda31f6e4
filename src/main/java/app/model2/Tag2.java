/*
 * Holds a level, a date and a list of string values under a numeric local id and a second id kept
 * as text.
 */
package app.model2;

import java.util.List;

public class Tag2 implements Identifiable {
    private Long firstId;
    private String secondId;
    private int level;
    private java.util.Date date;
    private List<String> values;

    public List<String> getValues() {
        return this.values;
    }

    public void setSecondId(String secondId) {
        this.secondId = secondId;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    @Override
    public Long getFirstId() {
        return this.firstId;
    }

    @Override
    public Long getSecondId() {
        // Parses the stored text on every call, so "42" gives 42L, while null or non-numeric text
        // throws NumberFormatException.
        return Long.valueOf(this.secondId);
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
