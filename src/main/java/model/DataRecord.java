package model;

public class DataRecord implements java.io.Serializable {
}
