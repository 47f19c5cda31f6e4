package app.model2;

import java.util.Date;

/**
 * A price/quantity adjustment the server requires before a document is sent; values and prices stay text.
 */
public class AdjustmentRecord implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String documentType;
    private Long documentRef;
    private Long invoiceRef;
    private Long invoiceItemRef;
    private Long invoiceBusinessPolicyRef;
    private String initialValue;
    private String initialPrice;
    private String previousAdjustmentsValues;
    private String previousAdjustmentsPrices;
    private String newValue;
    private String newPrice;
    private String adjustmentValue;
    private String adjustmentPrice;
    private String applyedAdjustmentValue;
    private String applyedAdjustmentPrice;
    private Long adjustmentBusinessPolicyRef;
    private Long invoiceFreeProductUnitRef;
    private Long invoiceFreeProductItemRef;
    private Long relatedReturnDocumentFreeProductItemRef;
    private String applyType;
    private Date registerDateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public Long getDocumentRef() {
        return documentRef;
    }

    public void setDocumentRef(Long documentRef) {
        this.documentRef = documentRef;
    }

    public Long getInvoiceRef() {
        return invoiceRef;
    }

    public void setInvoiceRef(Long invoiceRef) {
        this.invoiceRef = invoiceRef;
    }

    public Long getInvoiceItemRef() {
        return invoiceItemRef;
    }

    public void setInvoiceItemRef(Long invoiceItemRef) {
        this.invoiceItemRef = invoiceItemRef;
    }

    public Long getInvoiceBusinessPolicyRef() {
        return invoiceBusinessPolicyRef;
    }

    public void setInvoiceBusinessPolicyRef(Long invoiceBusinessPolicyRef) {
        this.invoiceBusinessPolicyRef = invoiceBusinessPolicyRef;
    }

    public String getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    public String getInitialPrice() {
        return initialPrice;
    }

    public void setInitialPrice(String initialPrice) {
        this.initialPrice = initialPrice;
    }

    public String getPreviousAdjustmentsValues() {
        return previousAdjustmentsValues;
    }

    public void setPreviousAdjustmentsValues(String previousAdjustmentsValues) {
        this.previousAdjustmentsValues = previousAdjustmentsValues;
    }

    public String getPreviousAdjustmentsPrices() {
        return previousAdjustmentsPrices;
    }

    public void setPreviousAdjustmentsPrices(String previousAdjustmentsPrices) {
        this.previousAdjustmentsPrices = previousAdjustmentsPrices;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getAdjustmentValue() {
        return adjustmentValue;
    }

    public void setAdjustmentValue(String adjustmentValue) {
        this.adjustmentValue = adjustmentValue;
    }

    public String getAdjustmentPrice() {
        return adjustmentPrice;
    }

    public void setAdjustmentPrice(String adjustmentPrice) {
        this.adjustmentPrice = adjustmentPrice;
    }

    public String getApplyedAdjustmentValue() {
        return applyedAdjustmentValue;
    }

    public void setApplyedAdjustmentValue(String applyedAdjustmentValue) {
        this.applyedAdjustmentValue = applyedAdjustmentValue;
    }

    public String getApplyedAdjustmentPrice() {
        return applyedAdjustmentPrice;
    }

    public void setApplyedAdjustmentPrice(String applyedAdjustmentPrice) {
        this.applyedAdjustmentPrice = applyedAdjustmentPrice;
    }

    public Long getAdjustmentBusinessPolicyRef() {
        return adjustmentBusinessPolicyRef;
    }

    public void setAdjustmentBusinessPolicyRef(Long adjustmentBusinessPolicyRef) {
        this.adjustmentBusinessPolicyRef = adjustmentBusinessPolicyRef;
    }

    public Long getInvoiceFreeProductUnitRef() {
        return invoiceFreeProductUnitRef;
    }

    public void setInvoiceFreeProductUnitRef(Long invoiceFreeProductUnitRef) {
        this.invoiceFreeProductUnitRef = invoiceFreeProductUnitRef;
    }

    public Long getInvoiceFreeProductItemRef() {
        return invoiceFreeProductItemRef;
    }

    public void setInvoiceFreeProductItemRef(Long invoiceFreeProductItemRef) {
        this.invoiceFreeProductItemRef = invoiceFreeProductItemRef;
    }

    public Long getRelatedReturnDocumentFreeProductItemRef() {
        return relatedReturnDocumentFreeProductItemRef;
    }

    public void setRelatedReturnDocumentFreeProductItemRef(Long relatedReturnDocumentFreeProductItemRef) {
        this.relatedReturnDocumentFreeProductItemRef = relatedReturnDocumentFreeProductItemRef;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public Date getRegisterDateTime() {
        return registerDateTime;
    }

    public void setRegisterDateTime(Date registerDateTime) {
        this.registerDateTime = registerDateTime;
    }
}
