package com.sg.norsalor.cleanup;

import app.model2.Enrollment;
import app.model2.UserLocationPeriod;

import backup.BackupUtils;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import app.sales.ServiceLocator;
import app.service.CatalogService;
import app.service.DocumentService2;

import com.sg.norsalor.business.exception.BusinessException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * Periodic housekeeping: purges old records, removes backups older than 14 days, then caps the
 * backups folder at 200 MB.
 */
public class CleanupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CleanupService", "CleanupService started.");

        // Runs on a thread of its own, off the main thread. Record purge runs first; the two backup
        // steps do not depend on it.
        new Thread(() -> {
            purgeOldRecords();
            deleteOldBackups();
            // Runs after the age-based deletion, so the size cap only counts backups that survived
            // the 14-day cutoff.
            trimBackupsToSizeLimit();
        }).start();

        // START_STICKY asks the system to restart the service if it is killed; the service never
        // stops itself.
        return START_STICKY;
    }

    /**
     * Purge the old records
     */
    private void purgeOldRecords() {
        CatalogService catalogService = ServiceLocator.getCatalogService();
        DocumentService2 documentService = ServiceLocator.getDocumentService();

        long recordCutoff = getRecordCutoffTime();

        List<UserLocationPeriod> productGroups = catalogService.listUserSalesOffices();

        // For each user sales office, keeps taking its oldest tour (findDocumentHeaderByAgent) and
        // deleting it while it started before the cutoff; the deletion changes what the next call
        // returns.
        for (UserLocationPeriod productGroup : productGroups) {
            Enrollment enrollment;
            do {
                try {
                    enrollment = documentService.findDocumentHeaderByAgent(productGroup.getId(), false);
                    if (enrollment != null) {
                        if (enrollment.getCreatedDate().getTime() < recordCutoff) {
                            documentService.deleteTour(enrollment.getId());
                        } else {
                            // The first enrollment at or after the cutoff ends the loop for this
                            // group.
                            break;
                        }
                    }
                } catch (BusinessException e) {
                    // A BusinessException ends the loop for this group only; the remaining groups
                    // are still processed.
                    enrollment = null;
                }
            } while (enrollment != null);
        }

    }

    /**
     * Delete the backups that are too old
     */
    private void deleteOldBackups() {
        // Runs before the storage check, so it runs even when external storage is not writable.
        BackupUtils.deleteCorruptedBackups();

        // When storage is not writable, all file cleanup is skipped.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            File backupsDirectory = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups");
            if (!backupsDirectory.exists()) {
                backupsDirectory.mkdirs();
            }
            File[] backupFiles = backupsDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String str) {
                    // The whole name must match, so only names ending in ".zip" are counted as
                    // backups.
                    return str.matches(".*\\.zip");
                }
            });

            long backupCutoff = getBackupCutoffTime();

            // listFiles returns null if the directory cannot be read.
            for (File backupFile : backupFiles) {
                // Age is taken from the file's modification time, not from its name. For example,
                // a file modified 15 days ago is deleted.
                if (backupFile.lastModified() < backupCutoff) {
                    backupFile.delete();
                }
            }
        }
    }

    /**
     * Trim the size of all the backup files to a predetermined limit
     */
    private void trimBackupsToSizeLimit() {
        if (Environment.getExternalStorageDirectory().canWrite()) {
            File backupsDirectory = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups");
            if (!backupsDirectory.exists()) {
                backupsDirectory.mkdirs();
            }
            File[] files = backupsDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String str) {
                    return str.matches(".*\\.zip");
                }
            });

            long backupSizeLimit = getMaxBackupSize();

            List<File> backupFileList = Arrays.asList(files);
            // Sorts newest first. Pushing in that order leaves the oldest file on top of the
            // stack, so pop() deletes the oldest backups first.
            Collections.sort(backupFileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
                }
            });

            Stack<File> backupFiles = new Stack<>();
            for (File backupFile : backupFileList) {
                backupFiles.push(backupFile);
            }

            long totalBackupSize = getTotalBackupSize(backupFiles);
            // Deletes one file at a time until the total is at or below the limit. For example,
            // 250 MB in 50 MB files needs one deletion. If the stack empties, the total is 0, so
            // the loop always ends.
            while (true) {
                long currentBackupSize = totalBackupSize;
                if (currentBackupSize <= backupSizeLimit) {
                    break;
                }
                backupFiles.pop().delete();
                // Recomputes from the remaining files instead of subtracting, so a failed delete
                // still lowers the counted total.
                totalBackupSize = getTotalBackupSize(backupFiles);
            }
        }
    }

    /**
     *
     * @return record cutoff date (current date - 2 months)
     */
    private long getRecordCutoffTime() {
        Calendar now = Calendar.getInstance();
        // Calendar.add clamps the day to the end of a shorter month. For example, 31 Dec minus 2
        // months is 31 Oct, and 30 Apr minus 2 months is 28 or 29 Feb.
        now.add(Calendar.MONTH, -2);
        return now.getTimeInMillis();
    }

    /**
     *
     * @return backup cutoff date (current date - 14 days)
     */
    private long getBackupCutoffTime() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, -14);
        return now.getTimeInMillis();
    }

    /**
     *
     * @return max backup size allowed (200mb)
     */
    private long getMaxBackupSize() {
        // 200 × 1024 × 1024 = 209,715,200 bytes. The L suffix keeps the product in long
        // arithmetic.
        return 200L * 1024L * 1024L; // allow a backups folder of 200mb max
    }

    /**
     *
     * @param files backups that need to be checked
     * @return total size of all the backups
     */
    private long getTotalBackupSize(Stack<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }
}
