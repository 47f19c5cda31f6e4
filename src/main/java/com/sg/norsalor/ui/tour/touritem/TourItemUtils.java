package com.sg.norsalor.ui.tour.touritem;

import app.model2.OrderDocument;

/**
 * Holds no members, so it can be neither instantiated for data nor extended.
 */
public final class TourItemUtils {

    /** True when the document's status (its category's sort key) is "3". */
    public static boolean isStatusThree(OrderDocument document) {
        return document.getCategory() != null && "3".equals(document.getCategory().getSortKey());
    }
}
