package model;

public class LookupCode implements java.io.Serializable {
}
