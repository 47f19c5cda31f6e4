package collections;

import java.util.ArrayList;
import java.util.List;

/** List helpers for spinner labels. */
public class CollectionUtils {

    /** Each element's own text (toString), in list order. */
    public static List<String> toStringList(List<?> list) {
        final List<String> result = new ArrayList<String>();
        for (Object e : list)
            result.add(String.valueOf(e));
        return result;
    }
}
