package app.model4;

public class StockItem implements java.io.Serializable {
}
