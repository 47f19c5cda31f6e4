/*
 * Declares an empty final class with no fields or methods.
 */
package app.processor2;

public final class Line2 {}
