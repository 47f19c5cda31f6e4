/*
 * Holds a DocumentHeader and a DocumentInfo, which are set only through the setters. getHeaderCode
 * reads the header's code, so setHeader must be called first; with no header it throws
 * NullPointerException. Both Identifiable ids are null.
 */
package app.model3;

import app.model2.Identifiable;

public class Document2 implements Identifiable{
    private static final long serialVersionUID = 1L;

    private DocumentHeader header;

    private DocumentInfo info;

    public Document2() {
    }

    /**
     * Delegates to the header, so this is only valid once a non-null header has been set.
     */
    public String getHeaderCode() {
        return getHeader().getCode();
    }

    public DocumentHeader getHeader() {
        return header;
    }

    public DocumentInfo getInfo() {
        return info;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setHeader(DocumentHeader header) {
        this.header = header;
    }

    public void setInfo(DocumentInfo info) {
        this.info = info;
    }
}
