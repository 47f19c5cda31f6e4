package app.model2;

/**
 * An order assignment (sales assignment) document with its header lookups and lines.
 */
public class SalesAssignment extends SalesDocument {

	private static final long serialVersionUID = 1L;
}
