// Stand-in for the Iran Kish external payment SDK's ir.solvelix.externalpayment.TashimAccount (not public): one
// account of a split (tashim) purchase, only the members the first commit's TransactionRequest reads.
package ir.solvelix.externalpayment;

public class TashimAccount {
    private String shebaNumber;
    private int percent;

    public String getShebaNumber() {
        return shebaNumber;
    }

    public int getPercent() {
        return percent;
    }
}
