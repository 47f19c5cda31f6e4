/*
 * Represents one inventory product line that an autocomplete list can show and select: price,
 * discount, weight, number, category, brand and unit, plus an optional detail record whose five
 * values and five references build the displayed texts. getAutoCompleteText joins the present
 * detail values with "، ". buildHighlightedText builds a similar string with a marker character
 * before each value and shades each value's range. buildSummary joins the labels of the five
 * references. Equality and hashing use id, price, discount, category, brand and unit, and ignore
 * the detail, the selection and the display fields.
 */
package app.model2;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.Nullable;

import app.ui.numeric.AutoCompleteItem;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProductInventoryData implements AutoCompleteItem {

    /**
     * Changing this value makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 548660991132957029L;
    private Long id;
    private Double price;
    @Nullable
    private Double discount;
    /**
     * getAutoCompleteCode produces a code only when both this and discount are set.
     */
    private ProductUnit category;
    private FormSection brand;
    private Document4 unit;
    private String number;
    private Double weight;
    private boolean selected;
    private boolean flagged;
    @Nullable
    private DocumentRecord detail;
    // The return reason of the line; no source fills it yet.
    @Nullable
    private Resource2 reason;

    /**
     * Returns the label of part, with the separator "،" in front unless prev is true. Returns an
     * empty string when part is null.
     */
    private String appendPart(KeyedReference part, boolean prev) {
        String r = "";
        if ( part != null) {
            // Only the first reference passes prev as true, so labels "A" and then "B" yield "A"
            // and "،B".
            r += (prev == true?"":"،") + part.getLabel();
        }
        return r;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setUnit(Document4 unit) {
        this.unit = unit;
    }

    public void setCategory(ProductUnit category) {
        this.category = category;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBrand(FormSection brand) {
        this.brand = brand;
    }

    public void setDetail(@Nullable DocumentRecord detail) {
        this.detail = detail;
    }

    @Nullable
    public Double getDiscount() {
        return discount;
    }

    /**
     * Requires the exact same class, then equal id, price, discount, category, brand and unit,
     * where each null matches only null; category, brand and unit are compared with their own
     * equals methods.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;
        ProductInventoryData other = (ProductInventoryData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (price == null) {
            if (other.price != null)
                return false;
        } else if (!price.equals(other.price))
            return false;
        if (discount == null) {
            if (other.discount != null)
                return false;
        } else if (!discount.equals(other.discount))
            return false;
        if (category == null) {
            if (other.category != null)
                return false;
        } else if (!category.equals(other.category))
            return false;
        if (brand == null) {
            if (other.brand != null)
                return false;
        } else if (!brand.equals(other.brand))
            return false;
        if (unit == null) {
            if (other.unit != null)
                return false;
        } else if (!unit.equals(other.unit))
            return false;
        return true;
    }

    /**
     * Each present detail value is preceded by the character with code point 1564 and passed
     * through AppUtils.wrapBidiDigits, and pos and epos record where each wrapped value starts and
     * ends. For example, if only value1 and value2 exist, value1 starts at offset 1 after the
     * one-character marker, and value2 starts at epos[0] + 3, after the marker, "،" and a space.
     * Without a detail the text is empty and no span is set.
     */
    public Spannable buildHighlightedText() {
        // Slot i holds the start of value i+1, and the matching slot of epos holds its end; -1
        // marks an absent value in both arrays.
        int[] pos = new int[] { -1,-1,-1,-1,-1 };
        int[] epos = new int[] { -1,-1,-1,-1,-1 };
        String text = "";
        if (detail != null) {
            if (detail.getValue1() != null) {
                text = text + new String(Character.toChars(1564));
                pos[0] = text.length();
                text = text + AppUtils.wrapBidiDigits(detail.getValue1());
                epos [0] = text.length();
            }
            if (detail.getValue2() != null) {
                // Values two to five get the marker and "، " even when value1 is absent, so the
                // text can begin with a separator; for example, value2 alone starts at offset 3.
                text = text + new String(Character.toChars(1564));
                text = text + "، ";
                pos[1] = text.length();
                text = text + AppUtils.wrapBidiDigits(detail.getValue2());
                epos [1] = text.length();
            }
            if (detail.getValue3() != null) {
                text = text + new String(Character.toChars(1564));
                text = text + "، ";
                pos[2] = text.length();
                text = text + AppUtils.wrapBidiDigits(detail.getValue3());
                epos [2] = text.length();
            }
            if (detail.getValue4() != null) {
                text = text + new String(Character.toChars(1564));
                text = text + "، ";
                pos[3] = text.length();
                text = text + AppUtils.wrapBidiDigits(detail.getValue4());
                epos [3] = text.length();
            }
            if (detail.getValue5() != null) {
                text = text + new String(Character.toChars(1564));
                text = text + "، ";
                pos[4] = text.length();
                text = text + AppUtils.wrapBidiDigits(detail.getValue5());
                epos [4] = text.length();
            }
        }
        // All offsets were measured on this final string, so every recorded range lies inside it.
        Spannable span = new SpannableString(text);
        // Values whose offset is -1 are skipped; later present values are still shaded.
        for ( int i = 0; i < pos.length; i++) {
            if (pos[i] == -1) {
                continue;
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the shading from spreading to text inserted at either
            // edge of a range.
            span.setSpan(
                    new BackgroundColorSpan(Color.rgb(187, 199, 206)),
                    pos[i],
                    epos[i],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return span;
    }

    /**
     * For example, ref1 "A", ref2 null and ref3 "C" give "A،C", and a null ref1 makes the result
     * start with "،". Without a detail it returns an empty string.
     */
    public String buildSummary() {
        String summary = "";
        if (detail != null) {
            summary += appendPart(detail.getRef1(), true);
            summary += appendPart(detail.getRef2(), false);
            summary += appendPart(detail.getRef3(), false);
            summary += appendPart(detail.getRef4(), false);
            summary += appendPart(detail.getRef5(), false);
        }
        return summary;
    }

    @Override
    public String getAutoCompleteCode() {
        String r = "";
        // When discount or category is missing the code is empty. The pattern "#.##" with English
        // symbols prints weight with a dot, at most two decimals and no trailing zeros, so weight
        // 2.5 and number "A7" give "2.5 A7", 3.0 prints as "3" and 1.234 as "1.23".
        if (discount != null && category != null) {
            r += String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(weight), number);
        }
        return r;
    }

    @Override
    public String getAutoCompleteSummary() {
        return null;
    }

    /**
     * Joins the present detail values with "، " and skips nulls. value1 has no separator in front,
     * so values 1 and 3 alone give "v1، v3", while value2 alone gives "، v2". It returns an empty
     * string without a detail.
     */
    @Override
    public String getAutoCompleteText() {
        String r = "";
        if (detail != null) {
            if (detail.getValue1() != null) {
                r = r + detail.getValue1();
            }
            if (detail.getValue2() != null) {
                r = r + "،" + " " + detail.getValue2();
            }
            if (detail.getValue3() != null) {
                r = r + "،" + " " + detail.getValue3();
            }
            if (detail.getValue4() != null) {
                r = r + "،" + " " + detail.getValue4();
            }
            if (detail.getValue5() != null) {
                r = r + "،" + " " + detail.getValue5();
            }
        }
        return r;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Always null, so the key is the id alone.
     */
    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Uses the same six fields as equals, multiplying by 31 and counting null as 0, so equal
     * objects always hash equally.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((price == null) ? 0 : price.hashCode());
        result = prime * result + ((discount == null) ? 0 : discount.hashCode());
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((brand == null) ? 0 : brand.hashCode());
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public Double getPrice() {
        return price;
    }

    public Document4 getUnit() {
        return unit;
    }

    public ProductUnit getCategory() {
        return category;
    }

    public FormSection getBrand() {
        return brand;
    }

    @Nullable
    public DocumentRecord getDetail() {
        return detail;
    }

    @Nullable
    public Resource2 getReason() {
        return reason;
    }

    public void setDiscount(@Nullable Double discount) {
        this.discount = discount;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
