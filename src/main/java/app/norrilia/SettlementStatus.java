package app.norrilia;

import app.state.ReadinessChecks;

/**
 * Whether a document's settlement is left open to the server: a user who may not request a
 * settlement respite (ReadinessChecks.checkNa) gives no value of it on a document.
 */
public class SettlementStatus {

    public static boolean isInvoiceSettlementOpen() {
        return !ReadinessChecks.checkNa();
    }
}
