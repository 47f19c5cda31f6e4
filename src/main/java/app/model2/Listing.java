/*
 * Carries a listing with a title, an id text, a price range, a buyer, a seller and a note. It
 * serves Identifiable by parsing its stored id text into a Long. The accessor names cross the
 * backing fields: getTitle and setTitle share idText, while getIdText and setIdText share title.
 */
package app.model2;

public class Listing implements Identifiable {
    private String title;
    private Double minPrice;
    private MeasurementRecord seller;
    private String note;
    private Double maxPrice;
    private MeasurementRecord buyer;
    private String idText;

    /**
     * Reads idText, which only setTitle writes.
     */
    public String getTitle() {
        return idText;
    }

    /**
     * Reads title, which only setIdText writes.
     */
    public String getIdText() {
        return title;
    }

    public MeasurementRecord getBuyer() {
        return buyer;
    }

    @Override
    public Long getFirstId() {
        // Parses the value stored by setIdText; for example, "42" gives 42L. A null or non-numeric
        // value throws NumberFormatException.
        return Long.valueOf(title);
    }

    @Override
    public Long getSecondId() {
        // Always null, because only one identifier exists.
        return null;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public MeasurementRecord getSeller() {
        return seller;
    }

    public String getNote() {
        return note;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setTitle(String title) {
        this.idText = title;
    }

    public void setIdText(String idText) {
        this.title = idText;
    }

    public void setBuyer(MeasurementRecord buyer) {
        this.buyer = buyer;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setSeller(MeasurementRecord seller) {
        this.seller = seller;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }
}
