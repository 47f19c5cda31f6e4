package app.model2;

public class LocationCategory implements java.io.Serializable {
}
