package app.model2;

public class Tour implements java.io.Serializable {
}
