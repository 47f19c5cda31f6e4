package app.model2;

public class ProductRecord implements java.io.Serializable {
}
