package app.dispatch;

import java.util.Collections;
import java.util.List;

/**
 * A dispatch list of exactly one processor code.
 */
final class SingleStepList {

    private SingleStepList() {
    }

    static List<Integer> of(int code) {
        return Collections.singletonList(code);
    }
}
