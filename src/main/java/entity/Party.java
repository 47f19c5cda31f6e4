package entity;

public class Party implements java.io.Serializable {
}
