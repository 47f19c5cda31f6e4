package app.model4

import app.entity.Supplier2

/**
 * Extension function to map a [SupplierData] object into a [Supplier2].
 *
 * @return A new [Supplier2] populated with the supplier data.
 */
fun SupplierData.toSupplierModel(): Supplier2 {
    // The local id is not carried over, so the model holds only the server key, name and code.
    return Supplier2(
        srvPk = this.srvPk,
        fullName = this.fullName,
        code = this.code
    )
}
