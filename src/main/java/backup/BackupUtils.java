/*
 * Creates, lists, restores and deletes backup zip archives in a backups folder on external
 * storage. createBackup packs a .metadata file, an encrypted copy of the app database and any
 * existing log files into a timestamped zip. listBackups reads each zip's .metadata through
 * readBackupMetadata. restoreBackup unzips an archive into a tmp folder, and restoreDatabase
 * decrypts the database there and copies it over the live one. All of these paths share the tmp
 * folder and empty it before unzipping, so overlapping calls would remove each other's files.
 */
package backup;

import com.sg.norsalor.R;
import app.logging.NetworkLogger;
import app.ui.helpers.FileHelper;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.PathConstants;
import crypto.FileCrypto;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.encryption.CryptoException;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BackupUtils {



	/**
	 * Throws BusinessException when external storage is not writable; file write and zip failures
	 * are wrapped in CryptoException.
	 */
	public static void createBackup(final Context context, final boolean crashed) throws BusinessException, CryptoException {

		if (!Environment.getExternalStorageDirectory().canWrite()) {

			throw new BusinessException("can't write on External Storage", null);

		}

		File backupsDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups");

		if (!backupsDir.exists()) {

			backupsDir.mkdirs();

		}

		File tmpDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups/tmp");

		if (!tmpDir.exists()) {

			tmpDir.mkdirs();

		}



		final Date now = new Date(DateTimeUtils.getCurrentTimeMillis());

		final String version = AppUtils.getVersionName(context);

		final String versionCode = String.valueOf(AppUtils.getVersionCode(context));

		// Example: version name "2.1" and version code 15 give "SGD-Backup-2.1-15-" followed by
		// the yyyyMMdd-HHmmss timestamp, then "-Crashed" if crashed, then ".zip".
		String archiveFileName = "SGD-Backup-" + version + "-" + versionCode + "-" + DateTimeUtils.formatTimeWithPattern(now.getTime(), "yyyyMMdd-HHmmss");

		if (crashed) {

			archiveFileName += "-Crashed";

		}

		archiveFileName += ".zip";

		File zipFile = new File(backupsDir.getAbsolutePath() + PathConstants.SEPARATOR + archiveFileName);

		List<String> fileNames = new ArrayList<>();

		BackupMetadata metadata = new BackupMetadata();

		metadata.setDirectory(backupsDir.getAbsolutePath());

		metadata.setFileName(archiveFileName);

		// The version name is stored in the user field and the version code in the version field;
		// the adapter shows these in its user and version views.
		metadata.setUser(version);

		metadata.setVersion(versionCode);

		metadata.setDate(now);

		try {

			// The fixed name ".metadata" is the entry that readBackupMetadata later extracts from
			// the zip.
			File metadaFile = new File(tmpDir.getAbsolutePath() + PathConstants.SEPARATOR +  ".metadata");

			metadaFile.createNewFile();

			AppUtils.writeStringToFile(metadaFile, metadata.serialize());

			fileNames.add(metadaFile.getAbsolutePath());

		} catch (final IOException e) {

			throw new CryptoException("can't create application backup", e);

		}

		// The password is built from the version name, so restoreBackup can only decrypt the
		// archive when the app has the same version name. The returned paths are temporary
		// encrypted copies.
		List<String> copies = exportDatabaseCopies(context, "<password-prefix>" + version);

		fileNames.addAll(copies);



		// Log files are added only when they exist, so an archive may hold none of them.
		File logFile = new File(Environment.getExternalStorageDirectory(), "SG-Distribution" + File.separator + "logs" + File.separator + "sg_distribution_log.xml");

		if (logFile.exists()) {

			fileNames.add(logFile.getAbsolutePath());

		}

		File netlog = new File(Environment.getExternalStorageDirectory(), "SG-Distribution" + File.separator + "logs" + File.separator + NetworkLogger.LOG_FILE_NAME);

		if (netlog.exists()) {

			fileNames.add(netlog.getAbsolutePath());

		}

		try {

			AppUtils.zipFiles(fileNames, zipFile);

		} catch (IOException e) {

			throw new CryptoException("can't write on External Storage", e);

		}

		// The encrypted database copies are deleted once they are inside the zip.
		for (String copy : copies) {

			(new File(copy)).delete();

		}

	}



	public static void deleteBackup(final String backup) throws BusinessException {

		FileHelper.deleteFile("SG-Distribution/backups", backup);

	}



	/**
	 * The pattern matches file names ending in ".zi_". A failed delete is swallowed, so this never
	 * throws.
	 */
	public static void deleteCorruptedBackups() {

		try {

			FileHelper.deleteFiles("SG-Distribution/backups", ".*\\.zi_", true);

		} catch (final BusinessException e) {

			// Cannot Delete Corrupted Files, Ignore :)

		}

	}



	/**
	 * Encrypts the app's DSD.db from its private databases folder to a target named DSD.db in the
	 * storage root, and returns the file paths that FileCrypto produced.
	 */
	private static List<String> exportDatabaseCopies(Context context, final String password) throws CryptoException {

		List<String> fileNames = new ArrayList<String>();



		File sd = Environment.getExternalStorageDirectory();

		File data = Environment.getDataDirectory();

		String packageName = context.getApplicationContext().getPackageName();

		File currentDB = new File(data, "/data/" + packageName + "/databases/DSD.db");

		File backupDB = new File(sd, "DSD.db");

		fileNames = FileCrypto.encryptFile(currentDB, backupDB, password);

		return fileNames;

	}



	public static List<BackupMetadata> listBackups(final Activity activity) {

		final List<BackupMetadata> result = new ArrayList<>();

		// When storage is not writable, the result is an empty list.
		if (Environment.getExternalStorageDirectory().canWrite()) {

			File backupsDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups");

			if (!backupsDir.exists()) {

				backupsDir.mkdirs();

			}

			// String.matches must cover the whole name, so only names ending in ".zip" pass.
			File[] backups = backupsDir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {

					return name.matches(".*\\.zip");

				}

			});

			for (File backup : backups) {

				final BackupMetadata metadata = BackupUtils.readBackupMetadata(backup, activity);

				// Archives whose metadata cannot be read are left out of the list.
				if (metadata != null) {

					result.add(metadata);

				}

			}

		}

		Collections.sort(result, new Comparator<BackupMetadata>() {

			@Override
			public int compare(final BackupMetadata b1, final BackupMetadata b2) {

				// Comparing b2 to b1 reverses the natural order, so the newest backup comes first.
				return b2.getDate().compareTo(b1.getDate());

			}

		});

		return result;

	}



	/**
	 * Shows a corrupted-file dialog and returns false when decryption fails; returns false if the
	 * copy over the live database fails.
	 */
	private static boolean restoreDatabase(final Context context, final String backupDir, final String backupFileName,

                                           final String password) {

		final File sourceFile = new File(backupDir, backupFileName);

		String decFileName;

		try {

			// decryptFile returns the name of the decrypted file, which is then looked up inside
			// backupDir.
			decFileName = FileCrypto.decryptFile(sourceFile, password);

		} catch (final CryptoException e1) {

			UiHelper.showExceptionDialog(context, R.string.backup_file_corrupted, e1);

			return false;

		}


		final TransactionManager transactionManager = new TransactionManager();

		transactionManager.getSession().init();

		File data = Environment.getDataDirectory();

		String packageName = context.getApplicationContext().getPackageName();

		File currentDB = new File(data, "/data/" + packageName + "/databases/DSD.db");

		final File destinationFile = new File(backupDir, decFileName);

		boolean copied = false;

		try {

			FileHelper.copyFile(destinationFile, currentDB);

			copied = true;

			FileHelper.deleteFiles("SG-Distribution/backups/tmp", ".*", true);

		} catch (final IOException | BusinessException e) {

			// Once the copy has succeeded, a failure while cleaning tmp is only ignored, and the
			// restore still returns true.
			if (!copied) {

				Log.e("BackupUtils", "can't restore database", e);

				return false;

			}

		}

		return true;

	}



	/**
	 * Returns false when storage is not writable or when restoreDatabase fails.
	 */
	public static boolean restoreBackup(Context context, final String backupFileName) {

		boolean result = false;

		if (Environment.getExternalStorageDirectory().canWrite()) {

			File backupsDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups");

			File tmpDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups/tmp");

			if (!tmpDir.exists()) {

				tmpDir.mkdirs();

			} else {

				try {

					// Clears leftovers so that only this archive's files are present for
					// decryption.
					FileHelper.deleteFiles("SG-Distribution/backups/tmp", ".*", true);

				} catch (final BusinessException e) {

					// Ignore Exception

				}

			}

			final String version = AppUtils.getVersionName(context);

			AppUtils.unzipAll(backupsDir.getAbsolutePath() + PathConstants.SEPARATOR + backupFileName, tmpDir.getAbsolutePath());

			// Uses the current version name as the password, matching the one createBackup used
			// only if that name is unchanged.
			result = restoreDatabase(context, tmpDir.getAbsolutePath(), "DSD.db", "<password-prefix>" + version);

		}

		return result;

	}



	/**
	 * Returns null when storage is not writable, the zip has no .metadata entry, or reading it
	 * fails.
	 */
	public static BackupMetadata readBackupMetadata(final File f, final Activity activity) {

		BackupMetadata result = null;

		if (Environment.getExternalStorageDirectory().canWrite()) {

			File tmpDir = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/backups/tmp");

			if (!tmpDir.exists()) {

				tmpDir.mkdirs();

			} else {

				try {

					FileHelper.deleteFiles("SG-Distribution/backups/tmp", ".*", true);

				} catch (final BusinessException e) {

					// Ignore Exception

				}

			}

			final File metadata = AppUtils.unzipEntry(activity, f.getAbsolutePath(), ".metadata", tmpDir.getAbsolutePath());

			if (metadata != null) {

				String data;

				try {

					data = AppUtils.readFileToString(metadata).trim();

					if (data == null) {

						return null;

					}

					result = new BackupMetadata(data);

				} catch (final IOException e) {

					return null;

				}

				// Replaces the stored location with the relative backups path and the archive's
				// real name, so a renamed archive is still found under its current name.
				result.setDirectory("SG-Distribution/backups");

				result.setFileName(f.getName());

			}

		}

		return result;

	}



}
