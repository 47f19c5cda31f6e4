/*
 * Holds an order line's product, delivery option, price info, detail record, label and two ids.
 * Its Identifiable key is code first and id second, so getFirstId matches getCode and getSecondId
 * matches getId.
 */
package app.model2;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class's
 * members, and any change to them alters it.
 */
public class OrderItem2 implements Identifiable {

    private Long id;
    private Category2 product;
    private Product2 deliveryOption;
    private MeasurementRecord priceInfo;
    private Long code;
    private String label;
    private DocumentRecord detail;

    public Product2 getDeliveryOption() {
        return deliveryOption;
    }

    public Category2 getProduct() {
        return product;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public Long getFirstId() {
        return code;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return id;
    }

    public Long getCode() {
        return code;
    }

    public DocumentRecord getDetail() {
        return detail;
    }

    public MeasurementRecord getPriceInfo() {
        return priceInfo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDeliveryOption(Product2 deliveryOption) {
        this.deliveryOption = deliveryOption;
    }

    public void setProduct(Category2 product) {
        this.product = product;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDetail(DocumentRecord detail) {
        this.detail = detail;
    }

    public void setPriceInfo(MeasurementRecord priceInfo) {
        this.priceInfo = priceInfo;
    }
}
