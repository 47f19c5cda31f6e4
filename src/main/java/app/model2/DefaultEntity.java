package app.model2;

/**
 * The result of one sales policy applied to a hot sales invoice line.
 */
public class DefaultEntity extends AbstractDocument {
    private static final long serialVersionUID = 1L;
}
