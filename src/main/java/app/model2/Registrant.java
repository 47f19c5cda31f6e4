package app.model2;

public class Registrant implements java.io.Serializable {
}
