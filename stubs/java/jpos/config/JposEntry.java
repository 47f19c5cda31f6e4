// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos.config;

public interface JposEntry {
    String getLogicalName();
}
