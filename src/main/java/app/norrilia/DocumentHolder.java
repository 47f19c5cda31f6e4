package app.norrilia;

import app.model2.SalesDocument;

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
    private SalesDocument document;

    /**
     * Gets the document.
     * 
     * @return the document
     */
    public SalesDocument getDocument() {
        return document;
    }

    /**
     * Sets the document.
     * 
     * @param document
     *            the new document
     */
    public void setDocument(SalesDocument document) {
        this.document = document;
    }
}
