/*
 * Host contract that also reports whether replacing items is allowed.
 */
package app.returninvoice;

import app.norrilia.DrataNoHost;

public interface ReplacedItemListener extends DrataNoHost {

    boolean isReplaceAllowed();
}
