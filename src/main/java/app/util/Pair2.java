package app.util;

import java.util.Objects;

/**
 * Two values, compared and hashed by both (used as map and set keys).
 */
public class Pair2<F, S> {
    private final F first;
    private final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2))
            return false;
        Pair2<?, ?> p = (Pair2<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
