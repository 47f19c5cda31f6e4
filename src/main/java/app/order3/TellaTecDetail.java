/*
 * Document type that adds nothing to AbstractDocument except its own serialVersionUID.
 */
package app.order3;

import app.model2.AbstractDocument;

public class TellaTecDetail extends AbstractDocument {

    private static final long serialVersionUID = 1138630742487971911L;
}
