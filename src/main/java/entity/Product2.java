package entity;

public class Product2 implements java.io.Serializable {
}
