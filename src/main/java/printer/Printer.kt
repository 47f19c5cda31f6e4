/*
 * Contract for a printer: connect, print, status, and a disconnect that does nothing unless
 * overridden.
 */
package printer

interface Printer {
    fun connect()

    fun print()

    fun getPaperWidth(): Int = getStatus()

    fun getStatus(): Int

    fun disconnect() {}
}
