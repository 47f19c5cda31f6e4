package app.norrilia;

import app.model2.Invoice;

import java.io.Serializable;

/**
 * holder for keeping the sales document.
 */
public class DocumentHolder implements Serializable {

    /**
     * Keeping it serializable lets the holder go into a Bundle or Intent, but the document has to
     * be serializable as well.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the document
     */
    private Invoice document;

    /**
     * Gets the document.
     * 
     * @return the document
     */
    public Invoice getDocument() {
        return document;
    }

    /**
     * Sets the document.
     * 
     * @param document
     *            the new document
     */
    public void setDocument(Invoice document) {
        this.document = document;
    }
}
