package app.model2;

public class PlainRecord implements java.io.Serializable {
}
