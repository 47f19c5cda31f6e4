// Stand-in for the PAX NeptuneLite DAL SDK (not on a public registry): printer device error.
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
