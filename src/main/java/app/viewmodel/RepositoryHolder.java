package app.viewmodel;

import app.repository.VisitorApi;

// Base for classes that issue their calls through the repository
public abstract class RepositoryHolder {
    /**
     * Set once by the constructor; subclasses issue their requests through it.
     */
    protected VisitorApi repository;

    public RepositoryHolder(VisitorApi repository) {
        this.repository = repository;
    }
}
