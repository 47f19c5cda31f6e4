package app.dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatch lists of processor codes, in the order given.
 */
final class StepLists {

    private StepLists() {
    }

    static List<Integer> of(int... codes) {
        List<Integer> list = new ArrayList<>();
        for (int code : codes) {
            list.add(code);
        }
        return list;
    }
}
