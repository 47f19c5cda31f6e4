package app.ui.helpers;

/**
 * The same dialogs and view helpers as UiHelper, under the name some screens use.
 */
public class DialogHelper extends UiHelper {
}
