/*
 * A single getter for a display name.
 */
package app.service;

public interface NamedItem {

    String getName();

}
