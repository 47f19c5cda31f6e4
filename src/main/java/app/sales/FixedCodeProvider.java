/*
 * Supplies the constant string "5" as its name through Named.
 */
package app.sales;

import app.service.Named;

public class FixedCodeProvider implements Named {

    private static final String value = "5";

    @Override
    public String getName() {
        return value;
    }

}
