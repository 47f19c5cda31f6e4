package app.model2;

public class UnexecutedReasonHandler implements java.io.Serializable {
}
