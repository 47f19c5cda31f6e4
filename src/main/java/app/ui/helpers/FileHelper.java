package app.ui.helpers;

import android.os.Environment;

import com.sg.norsalor.business.exception.BusinessException;

import java.io.File;
import java.io.IOException;

/**
 * File chores of the backups and mail attachments. Folder names are relative to the external
 * storage (as "SG-Distribution/backups").
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Copies source to target, replacing target: AppUtils' copy. */
    public static void copyFile(File source, File target) throws IOException {
        AppUtils.copyFile(source, target);
    }

    /** Copies a zip archive under another name (mail clients refuse ".zip" attachments). */
    public static void copyZipFile(File zip, File target) throws IOException {
        copyFile(zip, target);
    }

    /** Deletes the named file of the folder. */
    public static void deleteFile(String folder, String name) throws BusinessException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        if (file.exists() && !file.delete()) {
            throw new BusinessException("Cannot delete " + file.getAbsolutePath(), null);
        }
    }

    /** Deletes the files of the folder whose names match regex; recursive also goes into subfolders. */
    public static void deleteFiles(String folder, String regex, boolean recursive) throws BusinessException {
        delete(new File(Environment.getExternalStorageDirectory(), folder), regex, recursive);
    }

    private static void delete(File folder, String regex, boolean recursive) throws BusinessException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    delete(file, regex, true);
                }
            } else if (file.getName().matches(regex) && !file.delete()) {
                throw new BusinessException("Cannot delete " + file.getAbsolutePath(), null);
            }
        }
    }
}
