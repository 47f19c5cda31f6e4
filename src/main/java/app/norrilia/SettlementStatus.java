package app.norrilia;

import app.state.ReadinessChecks;

/**
 * Whether a document's settlement is left open to the server: a user who may not request a
 * settlement respite (ReadinessChecks.canRequestSettlementRespite) gives no value of it on a document.
 */
public class SettlementStatus {

    public static boolean isInvoiceSettlementOpen() {
        return !ReadinessChecks.canRequestSettlementRespite();
    }
}
