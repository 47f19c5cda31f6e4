/*
 * Browses the file system in a list dialog, starting from a given folder, or from external storage
 * if that folder is missing. changeDirectory rebuilds the entries array: ".." first, then readable
 * children that pass the extension filter or are directories. createDialog turns entries into list
 * items. Picking a directory moves into it and reopens the dialog, and picking a file notifies the
 * file listeners. In directory mode only folders are listed, and a positive button reports the
 * current folder to the directory listeners.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.sg.norsalor.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowserDialog {

    /**
     * Sets the filters before changeDirectory, because the listing filter reads them.
     */
    public FileBrowserDialog(Activity activity, File startDirectory, String[] extensions) {
        this.activity = activity;
        this.setExtensionFilters(extensions);
        if (!startDirectory.exists()) {
            startDirectory = Environment.getExternalStorageDirectory();
        }
        this.changeDirectory(startDirectory);
    }

    /**
     * Lowercases the name but not the filters, so only lowercase filters can match. For example,
     * "Report.PDF" matches ".pdf" but never ".PDF". A null or empty filter array accepts every
     * name.
     */
    private boolean matchesExtension(String name) {
        if ((extensionFilters == null) || (extensionFilters.length == 0)) {
            return true;
        }
        for (final String xx : extensionFilters) {
            if (name.toLowerCase().endsWith(xx)) {
                return true;
            }
        }
        return false;
    }
    private final Activity activity;
    private File currentDir;
    private String[] extensionFilters;
    private ListenerList<FileListener> fileListeners = new ListenerList<FileListener>();
    private ListenerList<DirectoryListener> directoryListeners =
            new ListenerList<DirectoryListener>();
    private String[] entries;
    private boolean directoryMode;

    private void fireDirectorySelected(final File dir) {
        directoryListeners.dispatch(new ListenerList.Action<DirectoryListener>() {

            public void perform(DirectoryListener listener) {
                listener.onDirectorySelected(dir);
            }
        });
    }

    private void fireFileSelected(final File file) {
        fileListeners.dispatch(new ListenerList.Action<FileListener>() {

            public void perform(FileListener listener) {
                listener.onFileSelected(file);
            }
        });
    }

    /**
     * Maps ".." to the parent folder. ".." is only listed when a parent exists, so this does not
     * return null for a listed entry.
     */
    private File resolveChild(String sel) {
        if (sel.equals("..")) {
            return currentDir.getParentFile();
        } else {
            return new File(currentDir, sel);
        }
    }

    /**
     * Entries keep the order that File.list returns, with no sorting. A folder that does not exist
     * yields an empty list.
     */
    private void changeDirectory(File dir) {
        currentDir = dir;
        final List<String> dirs = new ArrayList<String>();
        if (dir.exists()) {
            if (dir.getParentFile() != null) {
                dirs.add("..");
            }
            final String[] children = dir.list(
                    new FilenameFilter() {

                        public boolean accept(File dir, String filename) {
                            final File sel = new File(dir, filename);
                            if (!sel.canRead()) {
                                return false;
                            }
                            if (directoryMode) {
                                return sel.isDirectory();
                            } else {
                                // Directories pass even when their names fail the extension
                                // filter, so they can still be entered.
                                return matchesExtension(filename)
                                        || sel.isDirectory();
                            }
                        }
                    });
            // list returns null if the folder cannot be read, and then no children are added.
            if (children != null) {
                Collections.addAll(dirs, children);
            }
        }
        this.entries = dirs.toArray(new String[]{});
    }

    public void addFileListener(FileListener listener) {
        fileListeners.add(listener);
    }

    public interface FileListener {

        void onFileSelected(File file);
    }

    public Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentDir.getPath());
        if (directoryMode) {
            builder.setPositiveButton(R.string.select_this_folder,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface di, int which) {
                            fireDirectorySelected(currentDir);
                        }
                    });
        }
        // The click reads the entries field, which still matches this dialog's items, because
        // changeDirectory only runs right before this dialog closes.
        builder.setItems(entries, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int which) {
                final String sel = entries[which];
                final File file = resolveChild(sel);
                // For a directory, the old dialog is closed and show2 builds a new one from the
                // refreshed entries, with the new path as its title.
                if (file.isDirectory()) {
                    changeDirectory(file);
                    di.cancel();
                    di.dismiss();
                    show2();
                } else {
                    fireFileSelected(file);
                }
            }
        });
        // builder.show() displays the dialog and returns it.
        return builder.show();
    }

    /**
     * @param extensionFilters the extensionFilters to set
     */
    public void setExtensionFilters(String[] extensionFilters) {
        this.extensionFilters = extensionFilters;
    }

    public interface DirectoryListener {

        void onDirectorySelected(File directory);
    }

    public void show2() {
        final Dialog dialog = createDialog();
        dialog.show();
    }
}
