package app.model2;

public class TrackingFactorCollection implements java.io.Serializable {
}
