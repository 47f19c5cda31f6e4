package app.model2;

public class ProductInfo implements java.io.Serializable {
}
