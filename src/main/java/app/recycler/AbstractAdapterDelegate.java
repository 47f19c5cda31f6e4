/*
 * Base for delegates that wrap another AdapterDelegate, kept in a protected field for subclasses.
 */
package app.recycler;

public abstract class AbstractAdapterDelegate implements AdapterDelegate {

    protected AdapterDelegate delegate;

    public AbstractAdapterDelegate(AdapterDelegate delegate) {
        super();
        this.delegate = delegate;
    }

}
