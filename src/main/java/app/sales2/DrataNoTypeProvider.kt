/*
 * Implements Named by always returning the fixed string "3".
 */
package app.sales2

import app.service.Named

class DrataNoTypeProvider : Named {
    override fun getName(): String {
        return "3"
    }
}
