/*
 * Converts a product to and from a Product2. fromData rebuilds the measurement units from the
 * record's ProductUnit entries and groups tag attributes into categories keyed by category id, so
 * tags from one category share one Category object. toData performs the reverse mapping: it writes
 * one ProductUnit per unit, flattens the categories back into one Attribute per tag, and appends
 * the documents from every Plant. Several fields are stored under unrelated record names, for
 * example id as amount and inventory as description.
 */
package com.sg.norsalor.processor.model;

import app.model2.Attribute;
import app.model2.ContactProfile;
import app.model2.Document4;
import app.model2.Product2;
import app.model2.ProductUnit;

import androidx.annotation.Nullable;

import com.sg.norsalor.data.BarCodeData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Product implements ModelConvertor<Product2> {

    /**
     * fromData stores the record's list itself rather than a copy, and toData hands the same
     * reference to the new record.
     */
    private List<BarCodeData> barCodes;
    private Date definitionDate;
    private int invoicePriority;
    @Nullable
    private String latinName;
    private int orderPriority;
    private List<Plant> plants;
    private String secondCode;
    private Boolean suspended;
    private TrackingFactorPriority trackingFactorPriority;
    /**
     * This field has no accessor. It is set only by fromData from the record's hidden flag and
     * written back by toData, where null counts as false.
     */
    private Boolean userCanInsertTrackingFactor;
    /**
     * Id of the product.
     */
    private Long id;

    /**
     * Product name.
     */
    private String name;

    /**
     * Product code.
     */
    private String code;

    /**
     * Product inventory.
     */
    private String inventory;

    private boolean isFree;

    /**
     * Starts as an empty list so that toData can iterate on a fresh instance. A null passed to the
     * full constructor or to setUnits makes toData throw.
     */
    private List<MeasurementUnit> units = new ArrayList<>();

    private List<ProductAttachment> attachments;

    /**
     * Starts empty for the same reason: toData iterates the categories without a null check.
     */
    private List<Category> categories = new ArrayList<>();

    /**
     * Fields this constructor does not take keep their defaults: categories stays an empty list,
     * while barCodes, plants and trackingFactorPriority stay null.
     */
    public Product(Long id, String name, String code, String inventory, List<MeasurementUnit> units,
                   List<ProductAttachment> attachments, boolean isFree) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.inventory = inventory;
        this.units = units;
        this.attachments = attachments;
        this.isFree = isFree;
    }

    public Product() {
        // Units and categories are already empty lists from their initializers, so after this
        // every list read by toData except plants is non-null.
        attachments = new ArrayList<>();

    }

    public List<ProductAttachment> getAttachments() {
        return attachments;
    }

    public List<BarCodeData> getBarCodes() {
        return barCodes;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getCode() {
        return code;
    }

    public Date getDefinitionDate() {
        return definitionDate;
    }

    public Long getId() {
        return id;
    }

    public String getInventory() {
        return inventory;
    }

    public int getInvoicePriority() {
        return invoicePriority;
    }

    @Nullable
    public String getLatinName() {
        return latinName;
    }

    public String getName() {
        return name;
    }

    public int getOrderPriority() {
        return orderPriority;
    }

    public List<Plant> getPlants() {
        return plants;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public TrackingFactorPriority getTrackingFactorPriority() {
        return trackingFactorPriority;
    }

    public List<MeasurementUnit> getUnits() {
        return units;
    }

    public boolean isFree() {
        return isFree;
    }

    public Boolean isSuspended() {
        return suspended;
    }

    public void setAttachments(List<ProductAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setBarCodes(List<BarCodeData> barCodes) {
        this.barCodes = barCodes;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDefinitionDate(Date definitionDate) {
        this.definitionDate = definitionDate;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public void setInvoicePriority(int invoicePriority) {
        this.invoicePriority = invoicePriority;
    }

    public void setLatinName(@Nullable String latinName) {
        this.latinName = latinName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderPriority(int orderPriority) {
        this.orderPriority = orderPriority;
    }

    public void setPlants(List<Plant> plants) {
        this.plants = plants;
    }

    public void setSecondCode(String secondCode) {
        this.secondCode = secondCode;
    }

    public void setSuspended(Boolean suspended) {
        this.suspended = suspended;
    }

    public void setTrackingFactorPriority(TrackingFactorPriority trackingFactorPriority) {
        this.trackingFactorPriority = trackingFactorPriority;
    }

    public void setUnits(List<MeasurementUnit> units) {
        this.units = units;
    }

    @Override
    public void fromData(Product2 data) {
        // The id is read from the record's amount, and toData writes it back there.
        this.id = data.getAmount();
        this.code = data.getCode();
        this.name = data.getName();
        this.inventory = data.getDescription();
        this.isFree = data.getActive();
        this.secondCode = data.getComment();
        // Both lists are replaced on every call. Attachments are left empty because fromData never
        // reads any from the record.
        this.units = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.userCanInsertTrackingFactor = data.isHidden();
        this.barCodes = data.getBarcodes();

        // Each ProductUnit yields one MeasurementUnit whose unit data comes from
        // MeasurementUnit.fromData. The ratios, suspended flag, volume and weight are then copied
        // from the record itself. getAttributes must not return null.
        for (ProductUnit rateRecord : data.getAttributes()) {
            MeasurementUnit ms = new MeasurementUnit();
            ms.fromData(rateRecord.getUnit());
            ms.setDSRatio(rateRecord.getDSRatio());
            ms.setSDRatio(rateRecord.getSDRatio());
            ms.setSuspended(rateRecord.isSuspended());
            ms.setVolume(rateRecord.getVolume());
            ms.setWeight(rateRecord.getWeight());
            units.add(ms);
        }

        // Maps each category id to one Category instance. For example, tags in categories 5, 5 and
        // 7 produce two categories, one holding two tags and one holding a single tag.
        Map<Long, Category> category = new HashMap<>();
        // Each id has exactly one instance in the map, so this set keeps one entry per category
        // even when Category relies on identity equality.
        Set<Category> tagSet = new HashSet<>();
        for (Attribute t : data.getImages()) {
            Tag tag = new Tag();
            tag.setId(t.getSrvPk());
            tag.setName(t.getDescription());
            tag.setCode(t.getCode());
            tag.setPriority(t.getLimit());
            // Every tag attribute must have a category, since its id is read without a null check.
            ContactProfile cat = t.getCategory();
            Category tagCategory = category.get(cat.getSecondValue());
            if (tagCategory == null) {
                tagCategory = new Category();
                tagCategory.setCode(cat.getDescription());
                tagCategory.setId(cat.getSecondValue());
                tagCategory.setPriority(cat.getCount());
                tagCategory.setName(cat.getName());
                category.put(cat.getSecondValue(), tagCategory);
            }
            // Relies on a new Category returning a mutable, non-null tag list.
            tagCategory.getTags().add(tag);
            tagSet.add(tagCategory);
        }
        // The category order follows HashSet iteration, not the order of the source attributes.
        categories = new ArrayList<>(tagSet);
        // suspended comes from favorite, orderPriority from version, invoicePriority from level,
        // definitionDate from modifiedDate and latinName from note, mirrored in toData.
        this.suspended = data.getFavorite();
        this.orderPriority = data.getVersion();
        this.invoicePriority = data.getLevel();
        this.definitionDate = data.getModifiedDate();
        this.latinName = data.getNote();
    }

    @Override
    public Product2 toData() {
        Product2 dm = new Product2();
        dm.setCode(code);
        dm.setName(name);
        dm.setAmount(id);
        dm.setDescription(inventory);
        dm.setActive(isFree);
        dm.setComment(secondCode);
        // Boolean.TRUE.equals maps a null flag to false instead of failing on unboxing.
        dm.setHidden(Boolean.TRUE.equals(userCanInsertTrackingFactor));
        dm.setBarcodes(barCodes);
        List<ProductUnit> rateRecords = new ArrayList<>();
        for (MeasurementUnit productAttr : units) {
            ProductUnit record = new ProductUnit();
            record.setUnit(productAttr.toData());
            // Each unit record points back to the product record being built.
            record.setProduct(dm);
            record.setDSRatio(productAttr.getDSRatio());
            record.setSDRatio(productAttr.getSDRatio());
            record.setMain(productAttr.isMain());
            record.setSuspended(productAttr.isSuspended());
            record.setVolume(productAttr.getVolume());
            record.setWeight(productAttr.getWeight());
            rateRecords.add(record);
        }
        dm.setAttributes(rateRecords);

        List<Attribute> tags = new ArrayList<>();
        // Each tag becomes an Attribute carrying only its id and a ContactProfile holding the
        // category id. Tag and category names, codes and priorities are not written back.
        for (Category category : categories) {
            for (Tag t : category.getTags()) {
                Attribute tag = new Attribute();
                tag.setSrvPk(t.getId());
                ContactProfile cat = new ContactProfile();
                cat.setSecondValue(category.getId());
                tag.setCategory(cat);
                tags.add(tag);
            }
        }
        dm.setImages(tags);
        // Options are always set to a new empty list.
        dm.setOptions(new ArrayList<>());
        dm.setFavorite(suspended);
        dm.setVersion(orderPriority);
        dm.setLevel(invoicePriority);
        dm.setModifiedDate(definitionDate);
        dm.setNote(latinName);
        // Meta is set only when a tracking factor priority exists. Otherwise the record keeps its
        // own default.
        if (trackingFactorPriority != null) {
            dm.setMeta(trackingFactorPriority.toData());
        }
        // Each Plant can contribute several documents, and all of them are appended in order. A
        // null plant list still yields an empty tags list.
        List<Document4> plants1 = new ArrayList<>();
        if (plants != null) {
            for (Plant plant : plants) {
                plants1.addAll(plant.toData());
            }
        }
        dm.setTags(plants1);
        return dm;
    }
}
