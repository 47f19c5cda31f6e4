/*
 * Tells the adapter whether a row is a section header or an entry.
 */
package policy.ui

internal enum class PolicyItemType {
    Header,
    Item,
}
