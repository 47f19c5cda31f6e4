/*
 * Pairs a tracking-factor reference with its display title and value; every field may be null.
 */
package app.model2

data class TrackingFactorDataTitleValue(
    val trackingFactorData: KeyedReference?,
    val trackingFactorValue: String?,
    val trackingFactorTitle: String?
) {
}
