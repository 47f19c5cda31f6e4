/*
 * Single-method contract exposing a String through getName.
 */
package app.service;

public interface Named {

    String getName();
}
