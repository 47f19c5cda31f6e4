/*
 * Captures the fourteen arguments of one call to SelectorComponents.selectWithAutoComplete in
 * final fields, then makes that call when it is invoked as a two-argument Kotlin function. Because
 * it implements the raw Function2, the caller passes the Composer and an Integer as Object, and
 * invoke casts them back to those types.
 */
package app.amount.input;

import app.ui.numeric.AutoCompleteItem;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** @noinspection unchecked*/
public final
class ContentLambda implements Function2 {
    public final List items;
    public final Modifier modifier;
    public final String title;
    public final String subtitle;
    public final String hint;
    public final boolean enabled;
    public final MutableState selectedState;
    public final Function1 onSelect;
    public final AutoCompleteItem itemState;
    public final boolean showHeader;
    public final Function1 onChange;
    public final int count;
    public final int page;
    public final int flags;

    /**
     * Stores each argument as it is given. The fields hold the same references, so the
     * MutableState passed here is the same object handed to selectWithAutoComplete on every
     * invoke.
     */
    public ContentLambda(List items, Modifier modifier, String title, String subtitle,
                  String hint, boolean enabled, MutableState selectedState, Function1 onSelect,
                  AutoCompleteItem itemState, boolean showHeader, Function1 onChange,
                  int count, int page, int flags) {
        this.items = items;
        this.modifier = modifier;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.enabled = enabled;
        this.selectedState = selectedState;
        this.onSelect = onSelect;
        this.itemState = itemState;
        this.showHeader = showHeader;
        this.onChange = onChange;
        this.count = count;
        this.page = page;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
            // composer must be a Composer and changed must be an Integer, or the casts throw
            // ClassCastException. The result of selectWithAutoComplete is returned unchanged.
            return SelectorComponents.selectWithAutoComplete(
                this.items, this.modifier, this.title, this.subtitle,
                this.hint, this.enabled, this.selectedState,
                this.onSelect, this.itemState, this.showHeader,
                this.onChange, this.count, this.page,
                this.flags, (Composer)composer, (Integer)changed);
    }
}
