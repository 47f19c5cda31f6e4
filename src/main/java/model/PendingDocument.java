package model;

public class PendingDocument implements java.io.Serializable {
}
