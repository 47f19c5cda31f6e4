/*
 * Adds a label and a boxed Double amount to a named code item.
 */
package app.model2;

public interface NamedValueItem extends NamedCodeItem {

	String getLabel();

	Double getAmount();

}
