package entity;

public class OrderLine implements java.io.Serializable {
}
