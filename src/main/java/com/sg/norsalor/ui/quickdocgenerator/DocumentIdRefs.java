/*
 * Carries three optional Long ids, parent, root and child, each set and read on its own. Its
 * Identifiable methods return null for both ids whatever is stored, so code that sees it only as
 * Identifiable gets no id.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;

public class DocumentIdRefs implements Identifiable {
    private static final long serialVersionUID = -1382951575701655105L;
    private Long parentId;
    private Long rootId;
    private Long childId;

    public Long getParentId() {
        return parentId;
    }



    public Long getChildId() {
        return childId;
    }

    public Long getRootId() {
        return rootId;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public void setRootId(Long rootId) {
        this.rootId = rootId;
    }
}
