// Stand-in for the Iran Kish (Urovo i9100) external payment SDK's ir.solvelix.externalpayment.TransactionType
// (not public): only the member ExternalPaymentHelper calls.
package ir.solvelix.externalpayment;

public enum TransactionType {
    PURCHASE_WITH_ID("PURCHASE_WITH_ID");

    private final String transactionType;

    TransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
