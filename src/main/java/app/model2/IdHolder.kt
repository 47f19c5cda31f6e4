/*
 * Holds one nullable Long id, which callers set and read back unchanged.
 */
package app.model2

class IdHolder {
    private var value: Long? = null
    fun setId(long: Long?) {
        this.value = long
    }

    fun getId(): Long? {
        return this.value
    }
}
