/*
 * Models menu entries as a sealed set of five data-class variants that all carry the same six
 * display and click properties. Because every subtype is declared here, a `when` over MenuItem2
 * can be exhaustive. The variant itself, not a field, tells primary, secondary, always-shown,
 * optional and overflow-only entries apart.
 */
package app.menu

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Generated equality includes onClick, so two items compare equal only when their other fields
 * match and their lambdas are equal, which usually means the same instance.
 */
sealed interface MenuItem2{
    val title : String
    val contentDescription : String?
    val onClick : () -> Unit
    val icon : ImageVector?
    val enabled : Boolean
    val hasBadge : Boolean
    /**
     * This is the only variant whose title has a default, so onClick is the one argument a caller
     * must pass.
     */
    data class PrimaryAction(
        override val title : String = "",
        override val contentDescription: String? = null,
        override val onClick: () -> Unit,
        override val icon : ImageVector? = null,
        override val enabled: Boolean = true,
        override val hasBadge: Boolean = false
    ) : MenuItem2
    /**
     * Unlike the other variants, every property here is a var with no default, so callers must
     * pass all six. Changing a property later also changes its equals and hashCode.
     */
    data class SecondaryAction(
        override var title: String,
        override var contentDescription: String?,
        override var onClick: () -> Unit,
        override var icon: ImageVector?,
        override var enabled: Boolean,
        override var hasBadge: Boolean
    ) : MenuItem2
    /**
     * This has the same shape as OptionalItem and FuturePriorityActionItem, but generated equals
     * checks the type, so equal values in different variants never compare equal.
     */
    data class AlwaysShown(
        override val title : String,
        override val contentDescription: String? = null,
        override val onClick: () -> Unit,
        override val icon : ImageVector? = null,
        override val enabled: Boolean = true,
        override val hasBadge: Boolean = false
    ): MenuItem2
    /** Shown in the bar while a slot is free (BottomBar), else in the overflow menu. */
    data class OptionalItem(
        override val title : String,
        override val contentDescription: String? = null,
        override val onClick: () -> Unit,
        override val icon : ImageVector? = null,
        override val enabled: Boolean = true,
        override val hasBadge: Boolean = false
    ): MenuItem2
    /** Always in the overflow menu, after the optional items. */
    data class FuturePriorityActionItem(
        override val title : String,
        override val contentDescription: String? = null,
        override val onClick: () -> Unit,
        override val icon : ImageVector? = null,
        override val enabled: Boolean = true,
        override val hasBadge: Boolean = false
    ): MenuItem2
}
