// Stand-in for the Iran Kish external payment SDK's ir.solvelix.externalpayment.Installment (not public): only what
// the first commit's TransactionRequest calls. The SDK's field-62 text for a medical easy purchase is not known
// here, so makeMedicalAsankharid answers "" (the caller takes that as wrong installment data).
package ir.solvelix.externalpayment;

import java.util.ArrayList;

public class Installment {
    private long amount;

    public long getAmount() {
        return amount;
    }

    public static String makeMedicalAsankharid(String id, ArrayList<Installment> installments) {
        return "";
    }
}
