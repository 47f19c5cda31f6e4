package app.sales;

import app.model2.Document2;

/**
 * The corporation's module switches behind AppUtils.isFeatureOne..FiveEnabled, read from the
 * corporation record the server sends; with no record stored every feature is off.
 */
public class FeatureSettings {

    private final Document2 corporation;

    FeatureSettings(Document2 corporation) {
        this.corporation = corporation;
    }

    /** The container module: gates container delivery sending, team product attachments, vehicle reassignment. */
    public boolean isFeatureOneEnabled() {
        return corporation != null && corporation.hasContainerModule();
    }

    /** The pharma distribution licence: callers read it as hasPharmacyLicense (filters, medical specifications). */
    public boolean isFeatureTwoEnabled() {
        return corporation != null && corporation.isPharmaDistributionModuleLicensed();
    }

    /** Rationing: gates the product quota receive, request and refresh. */
    public boolean isFeatureThreeEnabled() {
        return corporation != null && corporation.hasRationing();
    }

    /** Tracking factors: gates the batch (tracking factor) fields of item editors. */
    public boolean isFeatureFourEnabled() {
        return corporation != null && corporation.hasTrackingFactor();
    }

    /**
     * Crash reporting, the corporation's last switch that no sibling reads: gates taking the server
     * host from the COA server host at the Application's start (where the other Application version
     * sets up crash reporting on its switch).
     */
    public boolean isFeatureFiveEnabled() {
        return corporation != null && corporation.isCrashReportingEnabled();
    }
}
