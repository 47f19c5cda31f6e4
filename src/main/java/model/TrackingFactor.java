package model;

public class TrackingFactor implements java.io.Serializable {
}
