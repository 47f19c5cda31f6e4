package app.model4;

public class SettlementPolicyFilter implements java.io.Serializable {
}
