/*
 * Holds five tracking-factor slots for a product, each a KeyedReference with a key, a value and a
 * count, plus an id, a weight, a comment, a note and a selected flag. getGroups wraps the
 * reference, key and value of each slot into a fresh list in order 1 to 5, and getGroup and
 * hasAnyValue read through that list. buildKey, formatSummary and getAutoCompleteText each walk
 * the five slots in the same order to build strings. equals and hashCode cover only the twenty
 * slot fields, so the id, weight, comment, note and selected flag play no part in equality.
 */
package app.model2;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.numeric.AutoCompleteItem;

import java.util.Arrays;
import java.util.List;

public class ProductDetail implements AutoCompleteItem {
	private static final long serialVersionUID = 712903901423908029L;
	/**
	 * Returned by getId only; getFirstId and getSecondId report null whatever it holds.
	 */
	private Long id;
	/**
	 * Group 1; groups 2 to 5 below repeat this layout of reference, key, value and count, with the
	 * same nullability.
	 */
	private @Nullable KeyedReference ref1;
	private @Nullable String key1, value1;
	private @Nullable Long count1;
	private @Nullable KeyedReference ref2;
	private @Nullable String key2, value2;
	private @Nullable Long count2;
	private @Nullable KeyedReference ref3;
	private @Nullable String key3, value3;
	private @Nullable Long count3;
	private @Nullable KeyedReference ref4;
	private @Nullable String key4, value4;
	private @Nullable Long count4;
	private @Nullable KeyedReference ref5;
	private @Nullable String key5, value5;
	private @Nullable Long count5;
	/**
	 * Read through isSelected and left out of equals and hashCode.
	 */
	private boolean selected;
	/**
	 * weight, comment and note are plain data carried alongside the groups and excluded from
	 * equality.
	 */
	private @Nullable Long weight;
	private @Nullable String comment;
	private @Nullable String note;
	@Nullable
	public KeyedReference getRef4() {
		return ref4;
	}
	@Nullable
	public String getKey4() {
		return key4;
	}
	@Nullable
	public String getValue4() {
		return value4;
	}
	@Nullable
	public Long getCount2() {
		return count2;
	}
	@Nullable
	public KeyedReference getRef2() {
		return ref2;
	}
	@Nullable
	public String getKey2() {
		return key2;
	}
	@Nullable
	public String getValue2() {
		return value2;
	}
	@Nullable
	public Long getCount3() {
		return count3;
	}
	@Nullable
	public KeyedReference getRef3() {
		return ref3;
	}
	@Nullable
	public String getKey3() {
		return key3;
	}
	@Nullable
	public String getValue3() {
		return value3;
	}
	/**
	 * Maps the one-based group number to a list index, so 1 gives group 1 and 5 gives group 5. A
	 * number outside 1 to 5 makes the list lookup throw IndexOutOfBoundsException. Each call
	 * builds all five wrappers anew.
	 */
	@NonNull
	public TrackingFactorDataTitleValue getGroup(@IntRange(from = 1, to = 5) int i) {
		return getGroups().get(i - 1);
	}
	/**
	 * Builds a new fixed-size list on every call. It always holds five entries, even when every
	 * slot is empty, and the count of each group is not passed into its wrapper.
	 */
	@NonNull
	public List<TrackingFactorDataTitleValue> getGroups() {
		return Arrays.asList(new TrackingFactorDataTitleValue(ref1, key1, value1),
				new TrackingFactorDataTitleValue(ref2, key2, value2),
				new TrackingFactorDataTitleValue(ref3, key3, value3),
				new TrackingFactorDataTitleValue(ref4, key4, value4),
				new TrackingFactorDataTitleValue(ref5, key5, value5));
	}
	/**
	 * Stops at the first group whose wrapper reports non-null tracking factor data; when all five
	 * report null it returns false.
	 */
	public boolean hasAnyValue() {
		for (TrackingFactorDataTitleValue item : getGroups()) {
			if (item.getTrackingFactorData() != null) {
				return true;
			}
		}
		return false;
	}
	public void setWeight(@Nullable Long weight) {
		this.weight = weight;
	}
	public void setComment(@Nullable String comment) {
		this.comment = comment;
	}
	public void setNote(@Nullable String note) {
		this.note = note;
	}
	public void setCount5(@Nullable Long count5) {
		this.count5 = count5;
	}
	public void setRef5(@Nullable KeyedReference ref5) {
		this.ref5 = ref5;
	}
	/**
	 * @return a key built from the id, key, count and value of every set reference.
	 */
	public String buildKey() {
		String key = "";
		// Each set group appends its id, key, count and value with no separator, and Java string
		// concatenation writes a null part as "null". Example: ref1 with id 7, key1 "A", count1
		// null and value1 "red" gives "7Anullred". A group whose reference is null adds nothing
		// even if its key or value is set, so five empty groups give the empty string.
		if (getRef1() != null) {
			key += getRef1().getId() + getKey1() + getCount1() + getValue1();
		}
		if (getRef2() != null) {
			key += getRef2().getId() + getKey2() + getCount2() + getValue2();
		}
		if (getRef3() != null) {
			key += getRef3().getId() + getKey3() + getCount3() + getValue3();
		}
		if (getRef4() != null) {
			key += getRef4().getId() + getKey4() + getCount4() + getValue4();
		}
		if (getRef5() != null) {
			key += getRef5().getId() + getKey5() + getCount5() + getValue5();
		}
		return key;
	}
	public void setKey5(@Nullable String key5) {
		this.key5 = key5;
	}
	public void setValue5(@Nullable String value5) {
		this.value5 = value5;
	}
	public void setCount1(@Nullable Long count1) {
		this.count1 = count1;
	}
	public void setRef1(@Nullable KeyedReference ref1) {
		this.ref1 = ref1;
	}
	public void setKey1(@Nullable String key1) {
		this.key1 = key1;
	}
	public void setCount4(@Nullable Long count4) {
		this.count4 = count4;
	}
	public void setRef4(@Nullable KeyedReference ref4) {
		this.ref4 = ref4;
	}
	/**
	 * Uses getClass().equals, so a subclass instance never equals a ProductDetail. It compares the
	 * reference, key, value and count of group 1, then of groups 2 to 5, and returns false at the
	 * first mismatch. References are compared by KeyedReference equality, which goes by id, label
	 * and weight.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		ProductDetail other = (ProductDetail) obj;
		if (ref1 == null) {
			if (other.ref1 != null) {
				return false;
			}
		} else if (!ref1.equals(other.ref1)) {
			return false;
		}
		if (key1 == null) {
			if (other.key1 != null) {
				return false;
			}
		} else if (!key1.equals(other.key1)) {
			return false;
		}
		if (value1 == null) {
			if (other.value1 != null) {
				return false;
			}
		} else if (!value1.equals(other.value1)) {
			return false;
		}
		if (count1 == null) {
			if (other.count1 != null) {
				return false;
			}
		} else if (!count1.equals(other.count1)) {
			return false;
		}
		if (ref2 == null) {
			if (other.ref2 != null) {
				return false;
			}
		} else if (!ref2.equals(other.ref2)) {
			return false;
		}
		if (key2 == null) {
			if (other.key2 != null) {
				return false;
			}
		} else if (!key2.equals(other.key2)) {
			return false;
		}
		if (value2 == null) {
			if (other.value2 != null) {
				return false;
			}
		} else if (!value2.equals(other.value2)) {
			return false;
		}
		if (count2 == null) {
			if (other.count2 != null) {
				return false;
			}
		} else if (!count2.equals(other.count2)) {
			return false;
		}
		if (ref3 == null) {
			if (other.ref3 != null) {
				return false;
			}
		} else if (!ref3.equals(other.ref3)) {
			return false;
		}
		if (key3 == null) {
			if (other.key3 != null) {
				return false;
			}
		} else if (!key3.equals(other.key3)) {
			return false;
		}
		if (value3 == null) {
			if (other.value3 != null) {
				return false;
			}
		} else if (!value3.equals(other.value3)) {
			return false;
		}
		if (count3 == null) {
			if (other.count3 != null) {
				return false;
			}
		} else if (!count3.equals(other.count3)) {
			return false;
		}
		if (ref4 == null) {
			if (other.ref4 != null) {
				return false;
			}
		} else if (!ref4.equals(other.ref4)) {
			return false;
		}
		if (key4 == null) {
			if (other.key4 != null) {
				return false;
			}
		} else if (!key4.equals(other.key4)) {
			return false;
		}
		if (value4 == null) {
			if (other.value4 != null) {
				return false;
			}
		} else if (!value4.equals(other.value4)) {
			return false;
		}
		if (count4 == null) {
			if (other.count4 != null) {
				return false;
			}
		} else if (!count4.equals(other.count4)) {
			return false;
		}
        if (ref5 == null) {
            if (other.ref5 != null) {
                return false;
            }
        } else if (!ref5.equals(other.ref5)) {
            return false;
        }
        if (key5 == null) {
            if (other.key5 != null) {
                return false;
            }
        } else if (!key5.equals(other.key5)) {
            return false;
        }
        if (value5 == null) {
            if (other.value5 != null) {
                return false;
            }
        } else if (!value5.equals(other.value5)) {
            return false;
        }
        if (count5 == null) {
            if (other.count5 != null) {
                return false;
            }
        } else if (!count5.equals(other.count5)) {
            return false;
        }
		return true;
	}
	@Nullable
	public Long getWeight() {
		return weight;
	}
	public void setKey2(@Nullable String key2) {
		this.key2 = key2;
	}
	/**
	 * Appends label:value for every group whose value is set, taking the label from that group's
	 * reference. Groups after the first get a leading separator, so when value1 is null the
	 * summary starts with the separator. Example: value1 "red" under label "Color" and value2 "L"
	 * under "Size" give Color:red, then the separator, then Size:L.
	 */
	public String formatSummary() {
		String summary = "";
		if (value1 != null) {
			summary += String.format("%s:%s", ref1.getLabel(), value1);
		}
		if (value2 != null) {
			summary += String.format(" ؛  %s:%s", ref2.getLabel(), value2);
		}
		if (value3 != null) {
			summary += String.format(" ؛  %s:%s", ref3.getLabel(), value3);
		}
		if (value4 != null) {
			summary += String.format(" ؛  %s:%s", ref4.getLabel(), value4);
		}
		if (value5 != null) {
			summary += String.format(" ؛  %s:%s", ref5.getLabel(), value5);
		}
		return summary;
	}
	public void setValue1(@Nullable String value1) {
		this.value1 = value1;
	}
	/**
	 * The auto-complete code is always the empty string and the summary is always null; only
	 * getAutoCompleteText carries content.
	 */
	@Override
	public String getAutoCompleteCode() {
		return "";
	}
	@Override
	public String getAutoCompleteSummary() {
		return null;
	}
	/**
	 * Joins only the set values, without labels, using a shorter separator than formatSummary. As
	 * there, a null value1 leaves a leading separator, and no values at all give the empty string.
	 */
	@Override
	public String getAutoCompleteText() {
		String s = "";
		if (getValue1() != null) {
			s += getValue1();
		}
		if (getValue2() != null) {
			s += "؛ " + getValue2();
		}
		if (getValue3() != null) {
			s += "؛ " + getValue3();
		}
		if (getValue4() != null) {
			s += "؛ " + getValue4();
		}
		if (getValue5() != null) {
			s += "؛ " + getValue5();
		}
		return s;
	}
	/**
	 * Neither Identifiable id is reported; callers that need the id must use getId.
	 */
	@Override
	public Long getFirstId() {
		return null;
	}
	public Long getId() {
		return id;
	}
	@Override
	public Long getSecondId() {
		return null;
	}
	public void setCount3(@Nullable Long count3) {
		this.count3 = count3;
	}
	/**
	 * Mixes the same twenty fields as equals, in group order, so equal details hash alike. The id,
	 * weight, comment, note and selected flag don't change the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ref1 == null) ? 0 : ref1.hashCode());
		result = prime * result + ((key1 == null) ? 0 : key1.hashCode());
		result = prime * result + ((value1 == null) ? 0 : value1.hashCode());
		result = prime * result + ((count1 == null) ? 0 : count1.hashCode());
		result = prime * result + ((ref2 == null) ? 0 : ref2.hashCode());
		result = prime * result + ((key2 == null) ? 0 : key2.hashCode());
		result = prime * result + ((value2 == null) ? 0 : value2.hashCode());
		result = prime * result + ((count2 == null) ? 0 : count2.hashCode());
		result = prime * result + ((ref3 == null) ? 0 : ref3.hashCode());
		result = prime * result + ((key3 == null) ? 0 : key3.hashCode());
		result = prime * result + ((value3 == null) ? 0 : value3.hashCode());
		result = prime * result + ((count3 == null) ? 0 : count3.hashCode());
        result = prime * result + ((ref4 == null) ? 0 : ref4.hashCode());
        result = prime * result + ((key4 == null) ? 0 : key4.hashCode());
        result = prime * result + ((value4 == null) ? 0 : value4.hashCode());
        result = prime * result + ((count4 == null) ? 0 : count4.hashCode());
        result = prime * result + ((ref5 == null) ? 0 : ref5.hashCode());
        result = prime * result + ((key5 == null) ? 0 : key5.hashCode());
        result = prime * result + ((value5 == null) ? 0 : value5.hashCode());
        result = prime * result + ((count5 == null) ? 0 : count5.hashCode());
		return result;
	}
	public void setRef3(@Nullable KeyedReference ref3) {
		this.ref3 = ref3;
	}
	@Override
	public boolean isSelected() {
		return selected;
	}
	@Nullable
	public String getComment() {
		return comment;
	}
	public void setKey4(@Nullable String key4) {
		this.key4 = key4;
	}
	@Nullable
	public String getNote() {
		return note;
	}
	/**
	 * The id is not part of equals, hashCode or buildKey, so changing it doesn't move this detail
	 * within a hash set.
	 */
	public void setId(Long id) {
		this.id = id;
	}
	@Nullable
	public Long getCount5() {
		return count5;
	}
	public void setCount2(@Nullable Long count2) {
		this.count2 = count2;
	}
	public void setRef2(@Nullable KeyedReference ref2) {
		this.ref2 = ref2;
	}
	public void setKey3(@Nullable String key3) {
		this.key3 = key3;
	}
	public void setValue4(@Nullable String value4) {
		this.value4 = value4;
	}
	public void setValue3(@Nullable String value3) {
		this.value3 = value3;
	}
	public void setValue2(@Nullable String value2) {
		this.value2 = value2;
	}
	@Nullable
	public KeyedReference getRef5() {
		return ref5;
	}
	@Nullable
	public String getKey5() {
		return key5;
	}
	@Nullable
	public String getValue5() {
		return value5;
	}
	/**
	 * The counts feed only buildKey, equals and hashCode; getGroups leaves them out.
	 */
	@Nullable
	public Long getCount1() {
		return count1;
	}
	@Nullable
	public KeyedReference getRef1() {
		return ref1;
	}
	@Nullable
	public String getKey1() {
		return key1;
	}
	@Nullable
	public String getValue1() {
		return value1;
	}
	@Nullable
	public Long getCount4() {
		return count4;
	}
}
