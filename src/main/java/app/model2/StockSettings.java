package app.model2;

public class StockSettings implements java.io.Serializable {
}
