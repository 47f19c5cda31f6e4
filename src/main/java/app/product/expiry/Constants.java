/*
 * Final class with no members; it cannot be subclassed and holds nothing.
 */
package app.product.expiry;

public final class Constants {
}
