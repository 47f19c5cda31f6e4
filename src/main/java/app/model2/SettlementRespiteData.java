package app.model2;

public class SettlementRespiteData implements java.io.Serializable {
}
