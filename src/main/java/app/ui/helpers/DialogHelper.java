package app.ui.helpers;

/**
 * The same dialogs and view helpers as UiHelper, under the name some screens use.
 */
public class DialogHelper extends UiHelper {

    /** The icon of an address type (priority): 1 delivery, 2 main, 3 secondary. */
    public static int getSortIconResId(Integer type) {
        switch (type) {
            case 1:
                return com.sg.norsalor.R.drawable.ic_address_delivery;
            case 2:
                return com.sg.norsalor.R.drawable.ic_address_main;
            default:
                return com.sg.norsalor.R.drawable.ic_address_sub;
        }
    }
}
