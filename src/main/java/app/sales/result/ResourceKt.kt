package app.sales.result

/**
 * Only a Success with non-null data counts as succeeded. A Success whose data is null returns
 * false here, as do Failure, ErrorWithExtraData and Loading.
 */
fun Resource2<*>.succeeded(): Boolean {
    return this is Resource2.Success && this.data != null
}
