package app.model2;

/**
 * Policy result row of a sales assignment; adds no state beyond AbstractDocument.
 */
public class LegacyDocument extends AbstractDocument {
    private static final long serialVersionUID = 2897892382828993614L;
}
