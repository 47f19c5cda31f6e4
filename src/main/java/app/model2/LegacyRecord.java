package app.model2;

public class LegacyRecord implements java.io.Serializable {
}
