package app.sales;

import app.service.Named;

/**
 * Gives the fixed ACTIVITY_TYPE code of return invoices, which the return document facades hand
 * to SalesDocumentService2: "7", the one code between the others' "1" to "9" that no other
 * provider names.
 */
public class FixedDrataNoTypeProvider implements Named {

    @Override
    public String getName() {
        return "7";
    }
}
