package app.payment.response;

/**
 * The payment app's answer as ResultParser reads it from the result intent's extras; group is the
 * answer's message group ("SystemGroup" for a transaction result).
 */
public class PaymentResultData {
    public String group;
    public String companyName;
    public String error;
    public String message;
    public String timeOut;
    public String swipeCard;
    public String barCodeStatus;
    public String checkPaper;
    public String printStatus;
    public String mifareResult;
    public String responseCode;
    public String[] info;
    public String lastSaleSuccessfulTrx;
    public String lastSaleFailedTrx;
    public String cardInfo;
    public String transactionType;
    public String amount;
    public String cardNumber;
    public String rrn;
    public String serialNumber;
    public String dateTime;
    public String terminalNumber;
}
