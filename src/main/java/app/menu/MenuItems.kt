/*
 * Groups menu entries by slot: a nullable primary and secondary action, plus lists of entries for
 * always-shown and overflow placement.
 */
package app.menu

internal data class MenuItems(
    val primaryAction: MenuItem2.PrimaryAction?,
    val secondaryAction: MenuItem2.SecondaryAction?,
    val alwaysShownItems: List<MenuItem2>,
    val overflowItems: List<MenuItem2>
){
    /**
     * Prints all four properties in declaration order.
     */
    override fun toString(): String {
        return "MenuItems(primaryAction=$primaryAction, secondaryAction=$secondaryAction, alwaysShownItems=$alwaysShownItems, overflowItems=$overflowItems)"
    }
}
