package app.model2;

/**
 * A primary product of a distribution assignment (product type sort key "1").
 */
public class ExtendedRecord extends DistributionProduct {
    private static final long serialVersionUID = 1L;
}
