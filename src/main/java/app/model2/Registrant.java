package app.model2;

public class Registrant extends ExtendedSalesDocument implements java.io.Serializable {
}
