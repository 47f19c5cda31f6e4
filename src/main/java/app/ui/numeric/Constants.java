/*
 * Declares no members; final, so it cannot be subclassed.
 */
package app.ui.numeric;

public final class Constants {
}
