package app.model2;

/**
 * A hot-sales product of a distribution assignment (product kind code "2").
 */
public class PlainRecord extends DistributionProduct {

	private static final long serialVersionUID = 1L;
}
