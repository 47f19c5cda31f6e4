// Stand-in for the PAX NeptuneLite DAL SDK (not on a public registry): device access layer.
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();
}
