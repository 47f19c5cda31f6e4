package entity;

public class SalesDocItem implements java.io.Serializable {
}
