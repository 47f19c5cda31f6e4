package app.model2;

public class ModifiedSaleDocItemData implements java.io.Serializable {
}
