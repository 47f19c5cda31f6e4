// Stand-in for the PAX GL page SDK (not on a public registry): a page of text lines.
package com.pax.gl.page;

import java.util.ArrayList;
import java.util.List;

public interface IPage {
    enum EAlign { LEFT, CENTER, RIGHT }

    ILine addLine();

    List<ILine> getLines();

    class ILine {
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> sizes = new ArrayList<>();

        public ILine addUnit(String text, int fontSize, EAlign align) {
            texts.add(text);
            sizes.add(fontSize);
            return this;
        }
    }
}
