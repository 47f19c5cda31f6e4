package model;

public class Center implements java.io.Serializable {
}
