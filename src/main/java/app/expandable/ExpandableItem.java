package app.expandable;

import java.io.Serializable;

/**
 * An item that can stand as a child row of an expandable group.
 */
public interface ExpandableItem extends Serializable {
}
