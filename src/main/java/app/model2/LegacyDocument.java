package app.model2;

/**
 * Adds no state or behaviour beyond OrderLine.
 */
public class LegacyDocument extends OrderLine {
    private static final long serialVersionUID = 2897892382828993614L;
}
