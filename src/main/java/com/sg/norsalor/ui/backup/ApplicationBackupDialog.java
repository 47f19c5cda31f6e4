/*
 * Dialog that lists stored backups and lets the user create, restore, delete, email or share them.
 * onAttach caches the app database; onCreateView inflates the layout, and initViews binds the
 * controls and fills a BackupAdapter from BackupUtils, with this dialog passed to the adapter as
 * its BackupActionListener. Creating a backup first checkpoints the database's write-ahead log,
 * then runs CreateBackupTask off the main thread. Restoring checks the backup's user and version,
 * asks for confirmation, then RestoreBackupTask swaps the database files and offers an app
 * restart. A successful creation and each delete end with reloadBackups.
 */
package com.sg.norsalor.ui.backup;

import app.util.AppUtils;
import app.util.ServerSettings;


import helpers.DialogHelper;

import backup.BackupActionListener;
import backup.BackupAdapter;
import backup.BackupMetadata;
import backup.BackupUtils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.common.encryption.CryptoException;
import com.sg.norsalor.refactor.local.AppDatabase;
import com.sg.norsalor.refactor.ui.player.VideoPlayerActivity;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.components.DmTextView;

import java.io.File;
import java.util.List;

public class ApplicationBackupDialog extends DialogFragment implements
        BackupActionListener {
    /**
     * Inflated in onCreateView; initViews looks up every child view in it, so it must be set
     * before initViews runs.
     */
    protected View rootView;
    private RecyclerView recyclerView;
    /**
     * Created by the first loadBackups and reused afterwards; it holds the selection state that
     * the select-all and delete actions read.
     */
    private BackupAdapter adapter;
    private Button deleteButton;
    private Button backupButton;
    private Button cancelButton;
    private ImageView helpImage;
    private CheckBox selectAllCheckBox;
    private DmTextView emptyView;

    /**
     * Set in onAttach. The restore task closes it and sets it to null, so createBackup fetches it
     * again when it is null.
     */
    AppDatabase database;

    /**
     * Runs BackupUtils.createBackup off the main thread behind a non-cancelable progress dialog
     * and turns the outcome into a toast; the two checked exceptions are caught and carried to
     * onPostExecute in a BackupResult instead of being thrown.
     */
    private class CreateBackupTask extends
            AsyncTask<Void, Void, CreateBackupTask.BackupResult> {
        private ProgressDialog progressDialog;
        private Context context;

        @Override
        protected BackupResult doInBackground(Void... params) {
            try {
                BackupUtils.createBackup(getActivity(), false);
                return new BackupResult(true, null);
            } catch (BusinessException e) {
                return new BackupResult(false, e);
            } catch (CryptoException e) {
                return new BackupResult(false, e);
            }
        }

        @Override
        protected void onPostExecute(BackupResult result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // On success a short toast is shown and the list is reloaded so the new backup
            // appears.
            if (result.getSuccess()) {
                DialogHelper.showToastWithDuration(getActivity(),
                        getString(2131888752), Toast.LENGTH_SHORT);
                reloadBackups();
            } else {
                // Storage exhaustion is detected only by the cause's message containing "No
                // space"; for example a cause whose message is "write failed: No space left on
                // device" gets the long toast, while a failure with no cause, a null message or
                // any other text gets the short one.
                if(result.getException() != null && result.getException().getCause() != null
                        && result.getException().getCause().getMessage() != null
                        && result.getException().getCause().getMessage().contains("No space")){
                    DialogHelper.showToastWithDuration(getActivity(),
                            getString(2131888997), Toast.LENGTH_LONG);
                }
                else {
                    DialogHelper
                            .showToastWithDuration(getActivity(), getString(2131889183),
                                    Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts; setCancelable(false) keeps the
            // user from dismissing it while the backup runs.
            progressDialog.setMessage(getString(2131886204));
            progressDialog.show();
            DialogHelper.styleAlertDialogButtons(progressDialog, context );
            progressDialog.setCancelable(false);
        }

        /**
         * Carries the outcome from the worker thread to onPostExecute; exception is null on
         * success.
         */
        class BackupResult {
            private Boolean success;
            private Exception exception;

            public BackupResult(boolean success, Exception exception) {
                this.success = success;
                this.exception = exception;
            }

            Exception getException() {
                return exception;
            }

            Boolean getSuccess() {
                return success;
            }
        }

        /**
         * The progress dialog is built here from the given context so onPreExecute can show it at
         * once.
         */
        public CreateBackupTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

    }

    /**
     * Replaces the live database files with a chosen backup off the main thread, keeping the old
     * files as .bak copies until the restore's outcome is known.
     */
    private class RestoreBackupTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private BackupMetadata backup;
        private Context context;

        @Override
        protected Boolean doInBackground(Void... args) {
            {
                // The database is closed before its files are moved aside so no open handle keeps
                // writing to them.
                database.close();
                database = null;
                File sd = Environment.getDataDirectory();
                // With data directory /data and package a.b, the path is
                // /data/data/a.b/databases/DSD.db, and the -wal and -shm files sit beside it.
                File currentDB = new File(sd, "/data/" + context.getApplicationContext().getPackageName() + "/databases/DSD.db");
                File walDB = new File(sd, "/data/" + context.getApplicationContext().getPackageName() + "/databases/DSD.db" + "-wal");
                File shmDB = new File(sd, "/data/" + context.getApplicationContext().getPackageName() + "/databases/DSD.db" + "-shm");
                // Each backup path is the live path plus .bak, for example DSD.db-wal becomes
                // DSD.db-wal.bak.
                File currentBak = new File(currentDB.getPath() + ".bak");
                File walBak = new File(walDB.getPath() + ".bak");
                File shmBak = new File(shmDB.getPath() + ".bak");
                // The -wal and -shm side files are moved aside too, so stale write-ahead data is
                // not replayed over the restored file.
                if(currentDB.exists())
                currentDB.renameTo(currentBak);
                if(walDB.exists())
                walDB.renameTo(walBak);
                if(shmDB.exists())
                shmDB.renameTo(shmBak);
                // The returned flag decides whether the moved-aside files are discarded or put
                // back.
                boolean result = BackupUtils.restoreBackup(getActivity(),
                        backup.getFileName());

                // On success the .bak copies are no longer needed and are deleted.
                if (result) {
                    currentBak.delete();
                    walBak.delete();
                    shmBak.delete();
                    return true;
                } else {
                    // Put the previous database files back.
                    currentDB.delete();
                    walDB.delete();
                    shmDB.delete();
                    // Each file comes back only if its .bak exists, since a side file missing
                    // before the restore was never renamed.
                    if(currentBak.exists())
                    currentBak.renameTo(currentDB);
                    if(walBak.exists())
                    walBak.renameTo(walDB);
                    if(shmBak.exists())
                    shmBak.renameTo(shmDB);
                    return false;
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (result) {
                DialogHelper.showToastWithDuration(getActivity(), getString(2131888572),
                        Toast.LENGTH_SHORT);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(!app.ui.helpers.AppUtils.restartApp(getActivity())) {
                            DialogHelper
                                    .showToastWithDuration(getActivity(), getString(2131889183),
                                            Toast.LENGTH_SHORT);
                        }


                    }
                };

                DialogHelper.createDialog(getActivity(), 2131888569, 2131887890, onClickListener);
            } else {
                DialogHelper
                        .showToastWithDuration(getActivity(), getString(2131889183),
                                Toast.LENGTH_SHORT);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(2131888569));
            progressDialog.show();
            DialogHelper.styleAlertDialogButtons(progressDialog, context);
            progressDialog.setCancelable(false);
        }

        /**
         * Holds the backup chosen in onRestore; its file name is what restoreBackup receives.
         */
        public RestoreBackupTask(Context context, BackupMetadata backup) {
            this.context = context;
            this.backup = backup;
            progressDialog = new ProgressDialog(context);
        }
    }

    private void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Applies the checkbox's new state to every row, so one click either selects or clears all; a
     * single notifyDataSetChanged after the loop redraws the list.
     */
    private void onSelectAllClick(View v) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.setItemSelected(i, selectAllCheckBox.isChecked());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void onHelpClick(View v) {
        Intent intent = VideoPlayerActivity.Companion.newIntent(getActivity(), 2131886217);
        startActivity(intent);
    }

    /**
     * Long-press handler registered in loadBackups; it only adds the pressed row to the selection
     * and never removes one.
     */
    private void selectItem(int position) {
        adapter.setItemSelected(position, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes corrupted backups before listing, then fills the adapter and picks the empty-state
     * text and list visibility from the result.
     */
    private void loadBackups() {
        BackupUtils.deleteCorruptedBackups();
        List<BackupMetadata> backups = BackupUtils.listBackups(getActivity());
        // The first call, from initViews, creates the adapter and registers the long-click
        // listener once; later calls only replace its data.
        if (adapter == null) {
            adapter = new BackupAdapter(this, backups);
            recyclerView.setAdapter(adapter);
            adapter.setLongClickListener(p -> this.selectItem(p));
        } else {
            adapter.setBackups(backups);
            adapter.notifyDataSetChanged();
        }
        // check for empty content so that to show text message
        if (backups.isEmpty()) {
            emptyView.setText(2131887935);
            // INVISIBLE rather than GONE, so the list keeps its layout space while empty.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setText(2131886943);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRestore(BackupMetadata backup) {
        String backupUser = backup.getUser();
        String appUser = AppUtils.getVersionName(getActivity());
        if (backupUser != null && !backupUser.equals(appUser)) {
            DialogHelper.showErrorDialog(getActivity(), 2131888569, 2131888570);
            return;
        }

        String backupVersion = backup.getVersion();
        String appVersion = String
                .valueOf(AppUtils.getVersionCode(getActivity()));

        if (backupVersion != null && !backupVersion.equals(appVersion)) {
            DialogHelper.showErrorDialog(getActivity(), 2131888569, 2131888571);
            return;
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the restore; any other button does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    (ApplicationBackupDialog.this.new RestoreBackupTask(getActivity(),backup)).execute();
                }
            }
        };

        DialogHelper.showDialog(getActivity(), 2131888569, 2131888573, 2131886432,
                onClickListener);

    }

    @Override
    public void onDelete(final BackupMetadata backup) {
        // The file name is read before the confirmation dialog; on confirmation a
        // BusinessException from deleteBackup is swallowed, so the toast and list reload follow
        // either way.
        final String fileName = backup.getFileName();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        BackupUtils.deleteBackup(fileName);
                    } catch (BusinessException exception) {
                        // Do nothing
                    }
                    DialogHelper.showToastWithDuration(getActivity(),
                            getString(2131886206), Toast.LENGTH_SHORT);
                    reloadBackups();
                }
            }
        };

        DialogHelper.showDialog(getActivity(), 2131886661, 2131886662, 2131886432,
                onClickListener);

    }

    @Override
    public void onEmail(BackupMetadata backup) {
        // Needs a non-empty support address from ServerSettings; otherwise only a toast is shown.
        String serverDestination = ServerSettings.getSupportEmail();
        if (serverDestination != null && !serverDestination.isEmpty()) {
            String fileName = backup.getFileName();
            // Points at the backup file external-storage/SG-Distribution/backups/fileName; a
            // missing or zero-length file gets a snackbar instead of an email.
            File storageDirectory = new File(
                    Environment.getExternalStorageDirectory(),
                    "SG-Distribution/backups"
                            + File.separator + fileName);
            if (storageDirectory.exists() && storageDirectory.length() > 0) {
                // The body holds the device model, then the Android release on a new line, as
                // "Phone Model : model" followed by "Android Version : release".
                String phoneModel = "Phone Model : " + Build.MODEL;
                String androidVersion = "\nAndroid Version : "
                        + Build.VERSION.RELEASE;

                phoneModel = phoneModel + androidVersion;
                AppUtils.sendFileByEmail(getActivity(), serverDestination,
                        "SG Distribution Backup", phoneModel, storageDirectory);
            } else {
                // The cast expects the host activity to be a BaseActivity, which supplies the
                // snackbar's root view.
                DialogHelper.showSnackbarLong(getActivity(),
                        ((BaseActivity) getActivity()).getContentRootView(),
                        getActivity().getString(2131887936));
            }
        } else {
            DialogHelper.showToastWithDuration(getActivity(),
                    getString(2131887967), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onShare(BackupMetadata backup) {
        String fileName = backup.getFileName();
        File storageDirectory = new File(
                Environment.getExternalStorageDirectory(),
                "SG-Distribution/backups"
                        + File.separator + fileName);
        if (storageDirectory.exists() && storageDirectory.length() > 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(storageDirectory));
            shareIntent.setType("application/zip");
            startActivity(Intent.createChooser(shareIntent,
                    getString(2131888919)));
        } else {
            DialogHelper.showSnackbarLong(getActivity(),
                    ((BaseActivity) getActivity()).getContentRootView(),
                    getActivity().getString(2131887937));
        }
    }

    @Override
    public void onSelectionStarted() {
        // Listener callback that reveals the controls initViews hides; onSelectionEnded hides them
        // again with the same visibilities.
        selectAllCheckBox.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionEnded() {
        selectAllCheckBox.setVisibility(View.GONE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after rootView is inflated; it binds each view by id, starts the selection controls
     * hidden to match onSelectionEnded, and ends by loading the list.
     */
    protected void initViews() {
        selectAllCheckBox = (CheckBox) rootView
                .findViewById(2131364005);
        selectAllCheckBox.setVisibility(View.GONE);
        selectAllCheckBox.setOnClickListener(v -> onSelectAllClick(v));

        deleteButton = (Button) rootView
                .findViewById(2131363642);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedBackups();
            }
        });

        emptyView = (DmTextView) rootView.findViewById(2131362442);

        recyclerView = ((RecyclerView) rootView
                .findViewById(2131363627));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        backupButton = (Button) rootView
                .findViewById(2131363141);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBackup();
            }
        });

        cancelButton = (Button) rootView
                .findViewById(2131362445);
        cancelButton.setOnClickListener(v -> onCancelClick(v));

        helpImage = (ImageView) rootView
                .findViewById(2131362018);
        helpImage.setOnClickListener(v -> onHelpClick(v));

        loadBackups();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Caches the database from the application context, which must be a MyApp for the cast to
        // succeed.
        database = ((MyApp) context.getApplicationContext()).getDatabase();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title; requestFeature only works before content is added to the window,
        // and this hook runs before the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(2131558562, container, false);
        initViews();
        return rootView;
    }

    /**
     * The backup list is captured before confirmation; on confirmation every position flagged in
     * the adapter's selection is deleted by the file name at that index. A BusinessException ends
     * the loop early but is swallowed, so the toast, selection reset and reload still run.
     */
    public void deleteSelectedBackups() {
        final List<BackupMetadata> backups = adapter.getBackups();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        SparseBooleanArray selectedItems = adapter
                                .getSelectedItems();
                        // For example with three backups and positions 0 and 2 selected, the first
                        // and third files are deleted and the second is kept.
                        for (int i = 0; i < backups.size(); i++) {
                            if (selectedItems.get(i)) {
                                BackupUtils.deleteBackup(backups.get(i)
                                        .getFileName());
                            }
                        }
                    } catch (BusinessException exception) {
                        // Do nothing
                    }
                    DialogHelper.showToastWithDuration(getActivity(),
                            getString(2131886207), Toast.LENGTH_SHORT);
                    // Resets the selection and hides the controls here with the same visibilities
                    // onSelectionEnded uses.
                    adapter.clearSelection();
                    selectAllCheckBox.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    reloadBackups();
                }
            }
        };

        DialogHelper.showDialog(getActivity(), 2131886661, 2131886721, 2131886432,
                onClickListener);
    }

    /**
     * Refetches the database if a restore left it null, then runs a full write-ahead-log
     * checkpoint so committed data is in the main DSD.db file before the backup task starts.
     */
    public void createBackup() {
        if (database == null)
            database = ((MyApp) getActivity().getApplicationContext()).getDatabase();
        Cursor cursor = database.getOpenHelper().getWritableDatabase().query("PRAGMA wal_checkpoint(full)");
        cursor.moveToFirst();
        cursor.close();

        (new CreateBackupTask(getActivity())).execute();
    }

    /**
     * Public entry to loadBackups, called after a successful creation and after each delete so the
     * list matches the files on disk.
     */
    public void reloadBackups() {
        loadBackups();
    }

}
