package app.model2;

public class ProductLink implements java.io.Serializable {
}
