package app.model2;

public class Line2 implements java.io.Serializable {
}
