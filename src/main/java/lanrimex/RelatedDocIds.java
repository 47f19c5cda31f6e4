/*
 * Two nullable Long values that ContainerQuickDocHelper saves and loads as JSON. getFirstId and
 * getSecondId always return null, whatever firstValue and secondValue hold.
 */
package lanrimex;

import app.model2.Identifiable;

/**
 * برای ذخیره کردن پارامتر های ابتدای کار با فرم تولید کننده سند جعبه‌ای
 */
public class RelatedDocIds implements Identifiable {

    private static final long serialVersionUID = -1382951575701655105L;

    /**
     * Gson maps these fields by name, so renaming them stops previously saved JSON from filling
     * them.
     */
    private Long firstValue;
    private Long secondValue;

    public Long getFirstValue() {
        return firstValue;
    }

    public Long getSecondValue() {
        return secondValue;
    }

    public void setFirstValue(Long firstValue) {
        this.firstValue = firstValue;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setSecondValue(Long secondValue) {
        this.secondValue = secondValue;
    }
}
