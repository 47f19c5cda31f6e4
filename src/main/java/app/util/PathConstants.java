package app.util;

import java.io.File;

/** Pieces of file paths that the backup code joins. */
public final class PathConstants {

    public static final String SEPARATOR = File.separator;

    private PathConstants() {
    }
}
