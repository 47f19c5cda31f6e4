package app.model2;

public class Score implements java.io.Serializable {
}
