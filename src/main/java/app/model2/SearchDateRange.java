package app.model2;

public class SearchDateRange implements java.io.Serializable {
}
