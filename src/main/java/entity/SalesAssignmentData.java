package entity;

public class SalesAssignmentData implements java.io.Serializable {
}
