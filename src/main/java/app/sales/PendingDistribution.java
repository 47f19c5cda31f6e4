package app.sales;

/**
 * A distribution being entered (its tour item's id, null when none): while one is pending the
 * tour is not started (RepositoryDeliveryFlow.ensureCanDeliver names its customer).
 */
public class PendingDistribution {

    private Long pendingId;

    public Long getPendingId() {
        return pendingId;
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }
}
