package app.model2;

public class ProductEntry implements java.io.Serializable {
}
