/*
 * Supplies the fixed name "3" to any caller that takes a Named.
 */
package app.sales;

import app.service.Named;

public class Code3Provider implements Named {
    @Override
    public String getName() {
        return "3";
    }
}
