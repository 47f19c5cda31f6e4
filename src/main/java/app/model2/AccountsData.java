package app.model2;

import java.util.ArrayList;

/**
 * The account summaries of a customer, one per account, as received from the server.
 */
public class AccountsData extends ArrayList<SalesDocument2> {
    private static final long serialVersionUID = 1L;
}
