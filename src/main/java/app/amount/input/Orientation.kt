/*
 * Defines the two layout directions, horizontal and vertical, as enum constants.
 */
package app.amount.input

enum class Orientation {
    Horizontal,
    Vertical
}
