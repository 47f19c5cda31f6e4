/*
 * Holds a MeasurementRecord and a Long id together as one value key. equals and hashCode both use
 * exactly these two fields and accept nulls, so two keys built from equal parts match in
 * hash-based maps and sets.
 */
package app.model2;

public class CompositeKey {
    MeasurementRecord owner;
    Long ownerId;

    public CompositeKey(final MeasurementRecord owner, final Long ownerId) {
        this.owner = owner;
        this.ownerId = ownerId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final CompositeKey that = (CompositeKey) o;

        if (owner != null ? !owner.equals(that.owner) : that.owner != null)
            return false;
        return ownerId != null ? ownerId.equals(that.ownerId) : that.ownerId == null;
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the owner hash plus the id hash, with null counting as 0. For
        // example, a null owner with id 5 gives 31*0+5 = 5.
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + (ownerId != null ? ownerId.hashCode() : 0);
        return result;
    }
}
