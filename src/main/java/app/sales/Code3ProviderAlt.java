/*
 * Supplies the same fixed name "3" as Code3Provider, as a separate Named class.
 */
package app.sales;

import app.service.Named;

public class Code3ProviderAlt implements Named {
    @Override
    public String getName() {
        return "3";
    }
}
