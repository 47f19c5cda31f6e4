/*
 * Static attach and detach hooks that take an editor API; both bodies are empty, so calling them
 * has no effect.
 */
package app.norrilia;

public final class DrataNoHelper {

    public static void attach(DrataNoEditorApi mvp) {
    }

    public static void detach(DrataNoEditorApi mvp) {
    }
}
