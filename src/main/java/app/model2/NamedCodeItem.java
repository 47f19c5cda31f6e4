/*
 * Expandable item that exposes a code, a name and an int data type.
 */
package app.model2;

import app.expandable.ExpandableItem;

public interface NamedCodeItem extends ExpandableItem {

	String getCode();

	int getDataType();

	String getName();

}
