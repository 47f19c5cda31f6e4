package com.sg.norsalor.common.encryption;

/**
 * Checked exception for encryption failures, keeping the original cause.
 */
public class CryptoException extends Exception {
    private static final long serialVersionUID = 2361236902378231L;

    public CryptoException() {
    }

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
