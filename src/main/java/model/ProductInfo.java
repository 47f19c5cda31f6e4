package model;

public class ProductInfo implements java.io.Serializable {
}
