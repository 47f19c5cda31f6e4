/*
 * Lists three display modes, Unlimited, Recommended and ProductsList, with no behavior attached.
 */
package app.pricing

enum class DisplayMode {
    Unlimited,
    Recommended,
    ProductsList
}
