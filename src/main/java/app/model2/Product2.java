/*
 * Describes a product through its identity fields (name, code, dates, amount, key), status flags,
 * barcodes, units, attachments, images, prices and tags, and offers it for autocomplete by code
 * and name. The key is the first id and the amount is the second id. Several getters read the same
 * fields: getProductId, getKey and getId; getSrvPk, getServerPk and getSecondId; getUnits,
 * getProductUnits and getAttributes; getTitle, getName and getAutoCompleteText. Equality uses only
 * the scalar fields, and price lookups prefer the override prices. copyFrom fills the scalar
 * fields from a CartItem and leaves the lists, barcodes and several flags untouched.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.data.BarCodeData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.numeric.AutoCompleteItem;
import kotlin.collections.CollectionsKt;

public class Product2 implements AutoCompleteItem {

	private static final long serialVersionUID = 6049400784973328546L;
	private String name;
	private String code;
	private String description;
	private Date startDate;
	private Date endDate;
	/**
	 * Also returned as the second id and by getSrvPk and getServerPk, and compared in equals and
	 * hashCode.
	 */
	private Long amount;
	private Boolean active;
	private boolean selected;
    @Nullable
    private String comment;
    private Boolean favorite;
    /**
     * Read both through getLevel and through getPriority.
     */
    private int level;
    private int version;

    private Date modifiedDate;

    @Nullable
    private String note;

	@Nullable
	private Boolean flag;
	private Boolean promotional;
    @Nullable
    private InvoiceSearch meta;
    private boolean hidden;
    private List<BarCodeData> barcodes;
	// details
	@NonNull
	private List<ProductUnit> attributes = new ArrayList<>();
	/**
	 * Like the other detail and pricing lists, this starts as an empty list. Unlike them it is
	 * nullable, so after setOptions(null), getOptions returns null. Each setter stores the
	 * caller's list itself.
	 */
	@Nullable
	private List<Attachment2> options = new ArrayList<>();
	@NonNull
	private List<Attribute> images = new ArrayList<>();

	// pricing
	@NonNull
	private List<PricingRecord> prices = new ArrayList<>();
	// if not null use these prices instead of normal prices
	@Nullable
	private  List<PricingRecord> overridePrices = null;

	@NonNull
	private List<Document4> tags = new ArrayList<>();

	/**
	 * Returned by getFirstId, getId, getKey and getProductId. It is null after the no-arg
	 * constructor until setKey or copyFrom sets it.
	 */
	@Nullable
	private Long key;

    @NonNull
    public List<PricingRecord> getPrices() {
        return prices;
    }

	@NonNull
	public List<Attribute> getImages() {
		return images;
	}

	// details
	@NonNull
	public List<ProductUnit> getAttributes() {
		return attributes;
	}

	@Nullable
	public String getComment() {
		return comment;
	}

	public Long getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public Date getStartDate() {
		return startDate;
	}

	@Nullable
	public InvoiceSearch getMeta() {
		return meta;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Nullable
	public Boolean getFlag() {
		return flag;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setBarcodes(List<BarCodeData> barcodes) {
		this.barcodes = barcodes;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setOverridePrices(@Nullable List<PricingRecord> overridePrices) {
		this.overridePrices = overridePrices;
	}

	public void setKey(@Nullable Long key) {
		this.key = key;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFlag(@Nullable Boolean flag) {
		this.flag = flag;
	}

	/** Carried over from the product list entry onto a fetched product (the item dialog's pick); read from no column. */
	public Boolean getPromotional() {
		return promotional;
	}

	public void setPromotional(Boolean promotional) {
		this.promotional = promotional;
	}
    public String getSummary() {
        return description;
    }

	public void setActive(Boolean active) {
		this.active = active;
	}
    public void setNote(@Nullable String note) {
        this.note = note;
    }

	public void setName(String name) {
		this.name = name;
	}
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Two products are equal when they are of the same class and their code, name, description,
     * start and end dates, amount, active, note, comment and flag all match, with null equal only
     * to null. The key, level, version, lists and other fields are ignored, so two products with
     * different keys but these same values compare equal.
     */
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// Product2.
		if (getClass() != obj.getClass()) {
			return false;
		} else {
			Product2 other = (Product2) obj;
			if (code == null) {
				if (other.code != null) {
					return false;
				}
			} else if (!code.equals(other.code)) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (description == null) {
				if (other.description != null) {
					return false;
				}
			} else if (!description.equals(other.description)) {
				return false;
			}
			if (startDate == null) {
				if (other.startDate != null) {
					return false;
				}
			} else if (!startDate.equals(other.startDate)) {
				return false;
			}
			if (endDate == null) {
				if (other.endDate != null) {
					return false;
				}
			} else if (!endDate.equals(other.endDate)) {
				return false;
			}
			if (amount == null) {
				if (other.amount != null) {
					return false;
				}
			} else if (!amount.equals(other.amount)) {
				return false;
			}
			// Active and note are each compared on their own.
			if (active == null) {
				if (other.active != null) {
					return false;
				}
			} else if (!active.equals(other.active)) {
				return false;
			}
			if (note == null) {
                if (other.note != null) {
                    return false;
                }
            } else if (!note.equals(other.note)) {
                return false;
            }
			if (getComment() == null) {
				if (other.getComment() != null) {
					return false;
				}
			} else if (!getComment().equals(other.getComment())) {
				return false;
			}
			if (flag == null) {
				if (other.flag != null) {
					return false;
				}
			} else if (!flag.equals(other.flag)) {
				return false;
			}
		}
		return true;
	}

	public List<BarCodeData> getBarcodes() {
		return barcodes;
	}

	public void setTags(@NonNull List<Document4> tags) {
		this.tags = tags;
	}

	public String getCode() {
		return code;
	}

	public void setOptions(@Nullable List<Attachment2> options) {
		this.options = options;
	}

	@Override
	public String getAutoCompleteCode() {
		return code;
	}

    @Override
    public String getAutoCompleteSummary() {
        return null;
    }

    @Override
	public String getAutoCompleteText() {
		return name;
	}

	@Override
	public Long getFirstId() {
		return key;
	}

	@Nullable
	public Long getId() {
		return key;
	}

	@Override
	public Long getSecondId() {
		return amount;
	}

	public void setPrices(@NonNull List<PricingRecord> prices) {
		this.prices = prices;
	}

	/**
	 * Combines, with multiplier 31 starting from 1, a subset of the fields equals compares; note
	 * and comment are left out. Products that are equal under equals therefore always share a
	 * hash, and products that differ only in note or comment also get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
		result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
		result = prime * result + ((amount == null) ? 0 : amount.hashCode());
		result = prime * result + ((active == null) ? 0 : active.hashCode());
		result = prime * result + ((flag == null) ? 0 : flag.hashCode());
		return result;
	}

	public void setImages(@NonNull List<Attribute> images) {
		this.images = images;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/** The date the product lists sort by: its definition date (DEFINITION_DATE). */
	public Date getDate() {
		return modifiedDate;
	}

	public void setAttributes(@NonNull List<ProductUnit> attributes) {
		this.attributes = attributes;
	}
	public void setComment(@Nullable String comment) {
		this.comment = comment;
	}
	/**
	 * An override list, once set, wins even when it is empty. For example, if prices holds two
	 * records and overridePrices is set to an empty list, this returns the empty list. Only
	 * setOverridePrices(null) brings back the normal prices.
	 */
	@NonNull
	public List<PricingRecord> getEffectivePrices() {
		return this.overridePrices != null ? this.overridePrices : this.prices;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public int getLevel() {
		return level;
	}

	/** The invoice priority (INVOICE_PRIORITY), which the "InvoicePriorityMethod" sort uses. */
	public int getPriority() {
		return level;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Boolean getActive() {
		return active;
	}

    @Nullable
    public String getNote() {
        return note;
    }

    /**
     * Returns the first unit whose isDefault is true, or the first unit if none is, and returns
     * null only when the list is empty. For example, units [A, B(default)] give B, and [A, B] with
     * no default give A. Each call also sets the chosen unit's product back-reference to this
     * product, so even a read changes the unit.
     */
    @Nullable
    public ProductUnit getFirstAttribute() {
        if (attributes.isEmpty()) {
            return null;
        } else {
            ProductUnit attribute = CollectionsKt.firstOrNull(attributes, ProductUnit::isDefault);
            if (attribute == null) {
                attribute = attributes.get(0);
            }
            attribute.setProduct(this);
            return attribute;
        }
    }
	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	public void setMeta(@Nullable InvoiceSearch meta) {
		this.meta = meta;
	}
	public String getName() {
		return name;
	}
    public int getVersion() {
        return version;
    }
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	@NonNull
	public List<Document4> getTags() {
		return tags;
	}

	/**
	 * Leaves the key null, so getFirstId and getId return null until setKey or copyFrom is called.
	 */
	public Product2() {
		// empty
	}

	public Product2(@NonNull Long key) {
		this.key = key;
	}

	/**
	 * Copies the scalar fields, including the key from cartItem.getId(), the comment, note,
	 * favorite, level, version and dates. The barcodes, flag, promotional, meta, hidden, selected
	 * and every list (units, options, images, prices, override prices, tags) keep their current
	 * values. Two products filled from the same cart item therefore compare equal only if their
	 * flags also match, because flag is compared in equals but not copied.
	 */
	public void copyFrom(CartItem cartItem) {
		this.name = cartItem.getName();
		this.code = cartItem.getCode();
		this.description = cartItem.getDescription();
		this.startDate = cartItem.getStartDate();
		this.endDate = cartItem.getEndDate();
		this.amount = cartItem.getAmount();
		this.key = cartItem.getId();
		this.active = cartItem.getActive();
		this.comment = cartItem.getComment();
		this.favorite = cartItem.getFavorite();
		this.level = cartItem.getLevel();
		this.version = cartItem.getVersion();
		this.modifiedDate = cartItem.getModifiedDate();
		this.note = cartItem.getNote();

	}

    @Nullable
    public List<Attachment2> getOptions() {
        return options;
    }

	/** The local product id (the key). */
	@Nullable
	public Long getProductId() {
		return key;
	}

	@Nullable
	public Long getKey() {
		return key;
	}

	/** The server key (kept as the amount). */
	public Long getSrvPk() {
		// Returns amount, the same value as getSecondId and getServerPk, so setAmount changes all
		// three.
		return amount;
	}

	public Long getServerPk() {
		return amount;
	}

	public List<ProductUnit> getUnits() {
		return attributes;
	}

	public List<ProductUnit> getProductUnits() {
		return attributes;
	}

	/** The product's own unit, the first of its units. */
	public ProductUnit getUnit() {
		// getUnit and getDefaultUnit both go through getFirstAttribute, so they also set the
		// chosen unit's product reference.
		return getFirstAttribute();
	}

	public ProductUnit getDefaultUnit() {
		return getFirstAttribute();
	}

	public List<PricingRecord> getPricingRecords() {
		return prices;
	}

	public String getNumber() {
		return code;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title;
	}

}
