/*
 * Passes the object as a one-element array to x_2.a and returns the result.
 */
package app.dispatch;

import androidx.core.graphics.x_2;

import java.util.List;

public final class ObjectListWrapper {
    public static List wrapAsList(Object object) {
        return x_2.a(new Object[]{object});
    }
}
