package app.model2;

public class NumberedRef implements java.io.Serializable {
}
