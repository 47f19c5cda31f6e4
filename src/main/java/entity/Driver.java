package entity;

public class Driver implements java.io.Serializable {
}
