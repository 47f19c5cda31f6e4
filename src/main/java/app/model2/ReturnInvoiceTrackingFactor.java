package app.model2;

public class ReturnInvoiceTrackingFactor implements java.io.Serializable {
}
