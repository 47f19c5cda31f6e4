/*
 * Holds a name and twelve tri-state flags, each null when unset, and turns the set ones into a
 * readable sentence. describe walks the flags in a fixed interleaved order, pairs each with its
 * own label and ends the text with a period; equals and hashCode cover the name and all twelve
 * flags, so two filters match only when every value, null included, matches.
 */
package app.invoice.filter;

import app.model2.Identifiable;

import app.ui.helpers.UiHelper;

import android.content.Context;

import java.util.Arrays;

/**
 * Getters and setters are plain field access with no checks; describe, equals and hashCode read
 * the fields directly.
 */
public class ProductFlagFilter implements Identifiable {

    private static final long serialVersionUID = 4149531310389189995L;

    /**
     * Each flag is a Boolean so it can be unset: null leaves it out of describe, while TRUE and
     * FALSE pick different texts.
     */
    private Boolean flagOne;
    private Boolean flagTwo;
    private Boolean flagThree;
    private Boolean flagFour;
    private Boolean flagFive;
    private Boolean flagSix;
    private Boolean flagSeven;
    private Boolean flagEight;
    private Boolean flagNine;
    private Boolean flagTen;
    private Boolean flagEleven;
    private Boolean flagTwelve;
    /**
     * describe treats name as a code passed to UiHelper.getSurveyStatusTextResId, not as text to
     * show directly.
     */
    private String name;

    /**
     * Chooses between two resource ids by value; flags one to six are shown with this pair.
     */
    private int yesNoLabelId(boolean flag) {
        return flag ? 2131888527 : 2131889192;
    }

    /**
     * The second id pair, used for flags seven to twelve.
     */
    private int onOffLabelId(boolean flag) {
        return flag ? 2131887116 : 2131887130;
    }

    public String getName() {
        return name;
    }

    /**
     * Passing null clears a flag, removing it from describe.
     */
    public void setFlagFour(Boolean flagFour) {
        this.flagFour = flagFour;
    }

    public void setFlagTen(Boolean flagTen) {
        this.flagTen = flagTen;
    }

    public void setFlagSix(Boolean flagSix) {
        this.flagSix = flagSix;
    }

    public void setFlagTwelve(Boolean flagTwelve) {
        this.flagTwelve = flagTwelve;
    }

    public void setFlagThree(Boolean flagThree) {
        this.flagThree = flagThree;
    }

    public void setFlagNine(Boolean flagNine) {
        this.flagNine = flagNine;
    }

    public void setFlagEight(Boolean flagEight) {
        this.flagEight = flagEight;
    }

    public void setFlagTwo(Boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public void setFlagOne(Boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagSeven(Boolean flagSeven) {
        this.flagSeven = flagSeven;
    }

    public void setFlagFive(Boolean flagFive) {
        this.flagFive = flagFive;
    }

    public void setFlagEleven(Boolean flagEleven) {
        this.flagEleven = flagEleven;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each set part is the flag's label, a space, the value text and the delimiter read from
     * resources. Parts come after the name part in the order seven, one, eight, two, nine, three,
     * ten, four, eleven, five, twelve, six, so flags read through onOffLabelId alternate with
     * those read through yesNoLabelId.
     */
    public String describe(Context context) {
        String delim = context.getString(2131886198);
        String label = "";


        // The name part uses the same label resource as BrokerFilter's code part.
        if (this.name != null)
            label += context.getString(2131888948) + " " + context.getString(UiHelper.getSurveyStatusTextResId(this.name)) + delim;

        if (this.flagSeven != null)
            label += context.getString(2131887126) + " " + context.getString(onOffLabelId(this.flagSeven)) + delim;

        if (this.flagOne != null)
            label += context.getString(2131887125) + " " + context.getString(yesNoLabelId(this.flagOne)) + delim;

        if (this.flagEight != null)
            label += context.getString(2131887124) + " " + context.getString(onOffLabelId(this.flagEight)) + delim;

        if (this.flagTwo != null)
            label += context.getString(2131887123) + " " + context.getString(yesNoLabelId(this.flagTwo)) + delim;

        if (this.flagNine != null)
            label += context.getString(2131887122) + " " + context.getString(onOffLabelId(this.flagNine)) + delim;

        if (this.flagThree != null)
            label += context.getString(2131887121) + " " + context.getString(yesNoLabelId(this.flagThree)) + delim;

        if (this.flagTen != null)
            label += context.getString(2131887118) + " " + context.getString(onOffLabelId(this.flagTen)) + delim;

        if (this.flagFour != null)
            label += context.getString(2131887117) + " " + context.getString(yesNoLabelId(this.flagFour)) + delim;

        if (this.flagEleven != null)
            label += context.getString(2131887128) + " " + context.getString(onOffLabelId(this.flagEleven)) + delim;

        if (this.flagFive != null)
            label += context.getString(2131887127) + " " + context.getString(yesNoLabelId(this.flagFive)) + delim;

        if (this.flagTwelve != null)
            label += context.getString(2131887120) + " " + context.getString(onOffLabelId(this.flagTwelve)) + delim;

        if (this.flagSix != null)
            label += context.getString(2131887119) + " " + context.getString(yesNoLabelId(this.flagSix)) + delim;

        // the last delimiter becomes a closing period
        if (label.length() > 1) {
            // Example: with only flagSeven TRUE and flagOne FALSE, label is label7, space, text,
            // delim, label1, space, text, delim; lastIndexOf finds the trailing delim and it is
            // swapped for '.', leaving one delim between the two parts.
            StringBuilder sb = new StringBuilder(label);
            sb.replace(label.lastIndexOf(delim), label.lastIndexOf(delim) + delim.length(), ".");
            label = sb.toString();
        }

        // With no value set, label stays empty and is returned as is.
        return label;
    }

    /**
     * Name and all twelve flags are compared null-safely, so a null flag differs from a false one.
     * hashCode below uses the same thirteen values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductFlagFilter other = (ProductFlagFilter) obj;
        // Each block follows one pattern: null must meet null, otherwise Boolean.equals decides,
        // which is false for a null argument. The name is checked first, then flags one to twelve,
        // and the first mismatch returns false.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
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
        if (flagFour == null) {
            if (other.flagFour != null)
                return false;
        } else if (!flagFour.equals(other.flagFour))
            return false;
        if (flagFive == null) {
            if (other.flagFive != null)
                return false;
        } else if (!flagFive.equals(other.flagFive))
            return false;
        if (flagSix == null) {
            if (other.flagSix != null)
                return false;
        } else if (!flagSix.equals(other.flagSix))
            return false;
        if (flagSeven == null) {
            if (other.flagSeven != null)
                return false;
        } else if (!flagSeven.equals(other.flagSeven))
            return false;
        if (flagEight == null) {
            if (other.flagEight != null)
                return false;
        } else if (!flagEight.equals(other.flagEight))
            return false;
        if (flagNine == null) {
            if (other.flagNine != null)
                return false;
        } else if (!flagNine.equals(other.flagNine))
            return false;
        if (flagTen == null) {
            if (other.flagTen != null)
                return false;
        } else if (!flagTen.equals(other.flagTen))
            return false;
        if (flagEleven == null) {
            if (other.flagEleven != null)
                return false;
        } else if (!flagEleven.equals(other.flagEleven))
            return false;
        if (flagTwelve == null) {
            if (other.flagTwelve != null)
                return false;
        } else if (!flagTwelve.equals(other.flagTwelve))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes null entries as 0 and combines the thirteen values in order, so
        // filters equal under equals get equal hashes; a fresh filter hashes to 31 to the
        // thirteenth power, wrapped to int.
        return Arrays.hashCode(new Object[] { name, flagOne, flagTwo, flagThree, flagFour, flagFive, flagSix,
                flagSeven, flagEight, flagNine, flagTen, flagEleven, flagTwelve });
    }

    /**
     * Getters return the stored Boolean, which may be null.
     */
    public Boolean getFlagFour() {
        return flagFour;
    }

    public Boolean getFlagTen() {
        return flagTen;
    }

    /**
     * Neither id accessor identifies this filter; both return null.
     */
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public Boolean getFlagSix() {
        return flagSix;
    }

    public Boolean getFlagTwelve() {
        return flagTwelve;
    }

    public Boolean getFlagThree() {
        return flagThree;
    }

    public Boolean getFlagNine() {
        return flagNine;
    }

    public Boolean getFlagEight() {
        return flagEight;
    }

    public Boolean getFlagTwo() {
        return flagTwo;
    }

    public Boolean getFlagOne() {
        return flagOne;
    }

    public Boolean getFlagSeven() {
        return flagSeven;
    }

    public Boolean getFlagFive() {
        return flagFive;
    }

    public Boolean getFlagEleven() {
        return flagEleven;
    }

}
