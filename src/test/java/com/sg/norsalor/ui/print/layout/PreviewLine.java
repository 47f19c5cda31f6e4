package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;

/** The one line of a document's print preview, as its list shows it. */
final class PreviewLine {

    private PreviewLine() {
    }

    /** The preview lists one line of water: the product's code and name, the quantity in its unit, the unit price and the amount. */
    static void showsWater(PrintActivity print, String quantity, String price, String amount) {
        ListView lines = print.findViewById(R.id.detailsListView);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("PR-301-Mineral water 1.5l", text(line, R.id.txtItemCode));
        assertEquals(quantity + "\nPiece", text(line, R.id.txtQuantity));
        assertEquals(price, text(line, R.id.txtPrice));
        assertEquals(amount, text(line, R.id.txtItemTotal));
    }

    private static String text(View line, int id) {
        return ((TextView) line.findViewById(id)).getText().toString();
    }
}
