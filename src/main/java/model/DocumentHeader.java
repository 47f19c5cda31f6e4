package model;

public class DocumentHeader implements java.io.Serializable {
}
