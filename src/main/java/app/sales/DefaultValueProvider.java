/*
 * Implements Named with the fixed name "1", returned on every call.
 */
package app.sales;

import app.service.Named;

public class DefaultValueProvider implements Named {

    @Override
    public String getName() {
        return "1";
    }
}
