package model;

public class ProductTag implements java.io.Serializable {
}
