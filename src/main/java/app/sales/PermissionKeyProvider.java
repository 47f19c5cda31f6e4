/*
 * Supplies a fixed name, the string "6", through the Named interface.
 */
package app.sales;

import app.service.Named;

public class PermissionKeyProvider implements Named {
    @Override
    public String getName() {
        return "6";
    }
}
