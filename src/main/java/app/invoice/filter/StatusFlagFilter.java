/*
 * Holds three optional Boolean flags and renders those that are TRUE as a separator-joined label;
 * equals and hashCode compare all three flags, null included.
 */
package app.invoice.filter;

import app.model2.Identifiable;

import android.content.Context;

public class StatusFlagFilter implements Identifiable {

    private static final long serialVersionUID = 4912537127816278382L;

    /**
     * Null and FALSE both keep a flag out of describe; only TRUE adds its text.
     */
    private Boolean flagOne;
    private Boolean flagTwo;
    private Boolean flagThree;




    /**
     * Parts are added in order one, two, three, each after an Arabic comma and space once label is
     * non-empty. Example: flagOne FALSE, flagTwo TRUE, flagThree TRUE gives text two, separator,
     * text three; with none TRUE the result is empty.
     */
    public String describe(Context context){
        String sec = "\u060c ";
        String label = "";
        if(this.flagOne!=null&&this.flagOne){
            label += context.getString(2131886306);
        }

        if(this.flagTwo!=null&&this.flagTwo){
            if(!label.isEmpty())
                label += sec;
            // The empty-string prefix leaves the appended text unchanged.
            label +=""+context.getString(2131888332);
        }
        if(this.flagThree!=null&&this.flagThree){
            if(!label.isEmpty())
                label += sec;
            label += context.getString(2131886338);
        }

        return label;
    }

    /**
     * This compares the flags null-safely, so null and false count as different here even though
     * describe shows them the same way. hashCode below agrees with this equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StatusFlagFilter other = (StatusFlagFilter) obj;
        if (flagOne == null) {
            if (other.flagOne != null)
                return false;
        } else if (!flagOne.equals(other.flagOne))
            return false;
        if (flagTwo == null) {
            if (other.flagTwo != null)
                return false;
        } else if (!flagTwo.equals(other.flagTwo))
            return false;
        if (flagThree == null) {
            if (other.flagThree != null)
                return false;
        } else if (!flagThree.equals(other.flagThree))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Same 31-based combination as InvoiceFilter with null counted as 0, so three nulls hash
        // to 0. Boolean.hashCode gives 1231 for TRUE, so flagOne TRUE with the rest null gives
        // 1231 times 961, which is 1182991.
        int result = flagOne == null ? 0 : flagOne.hashCode();
        result = 31 * result + (flagTwo == null ? 0 : flagTwo.hashCode());
        result = 31 * result + (flagThree == null ? 0 : flagThree.hashCode());
        return result;
    }

    public Boolean getFlagOne() {
        return flagOne;
    }

    public Boolean getFlagThree() {
        return flagThree;
    }

    /**
     * Both id accessors return null.
     */
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public Boolean getFlagTwo() {
        return flagTwo;
    }

    public void setFlagOne(Boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagThree(Boolean flagThree) {
        this.flagThree = flagThree;
    }

    public void setFlagTwo(Boolean flagTwo) {
        this.flagTwo = flagTwo;
    }



}
