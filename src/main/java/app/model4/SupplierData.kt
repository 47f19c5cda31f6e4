package app.model4

import app.model2.Identifiable

/**
 * A supplier with its server primary key, code and display name.
 *
 * @property id The local ID of the supplier, or null.
 * @property srvPk The primary key of the supplier on the server.
 * @property code The code of the supplier.
 * @property fullName The full display name of the supplier.
 */
data class SupplierData(
    val id: Long? = null,
    val srvPk: Long,
    val code: String? = null,
    val fullName: String? = null,
) : Identifiable {

    /**
     * The **Server Primary Key** (i.e., [srvPk]).
     */
    override fun getFirstId(): Long = srvPk

    /**
     * The **Local Supplier ID** (i.e., [id]).
     */
    override fun getSecondId(): Long? = id

    /**
     * Lists the same fields and label as the data class default would.
     */
    override fun toString(): String {
        return "SupplierData(id=$id, srvPk=$srvPk, code=$code, fullName=$fullName)"
    }
}
