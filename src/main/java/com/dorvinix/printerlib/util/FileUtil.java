/*
 * Reports whether a file or directory exists at a path, returning false when the check itself
 * throws.
 */
package com.dorvinix.printerlib.util;

import java.io.File;

public class FileUtil {
    public static boolean FileIsExists(String path)
    {
        boolean fExists;
        try
        {
            File f = new File(path);
            fExists = f.exists();
            if (!fExists)
                return false;
        } catch (Exception err) {
            return false;
        }
        return true;
    }
}
