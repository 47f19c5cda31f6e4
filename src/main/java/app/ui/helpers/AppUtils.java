/*
 * Static helpers for the sales screens, grouped loosely: device checks (developer options,
 * test-keys builds, su binaries, emulator hints), feature and setting lookups through
 * ServiceLocator, file save, list, delete and copy under external storage, order-line flagging,
 * customer-state permission checks that show a dialog when they fail, and scheduling or restarting
 * through AlarmManager. The class keeps no state of its own. Each method reads only its arguments,
 * the Android environment, or the settings and feature services reached through ServiceLocator.
 * Paths passed as directoryPath are resolved under Environment.getExternalStorageDirectory(). The
 * save and delete helpers check canWrite on that directory before touching it.
 */
package app.ui.helpers;

import app.model2.Customer2;
import app.model2.Document2;
import app.model2.Invoice;
import app.model2.AbstractDocument;
import app.model2.ProductDetail;
import model.SalesDocItem;
import app.norrilia.DiscountType;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.state.ReadinessChecks;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.CheckStoppingAppService;
import com.sg.norsalor.messaging.MessagingService;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class AppUtils {
	public static boolean isDevelopmentSettingsEnabled(Context context) {
		// Reads the setting with a default of 0, so a missing value counts as disabled and any
		// nonzero value counts as enabled.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
	}

	public static boolean isDeviceSuspicious(Context context) {
		// The || short-circuits from left to right, so hasSuCommand, which spawns a process, runs
		// only when the build-tag and file probes and nothing before it have matched.
		return (isTestBuild() || hasSuFiles() || hasSuCommand() || isEmulator(context));
	}

	public static boolean isTrackingDisabled() {
	    SettingsService service = ServiceLocator.getSettingsService();
	    boolean result = false;
	    try {
	        // A BusinessException from the lookup is swallowed, so a missing or unreadable setting
	        // makes this method return false.
	        result = service.getSettingBoolean("DO_NOT_USE_TRACKING_FACTOR");
        } catch (BusinessException e) {
	        //ignore exception
        }
        return result;
	}

	/** Whether the corporation has the container (LanriMex) module. */
	public static boolean t() {
		return isFeatureOneEnabled();
	}

	/** Whether the corporation is licensed for the pharma distribution module. */
	public static boolean u() {
		return isFeatureTwoEnabled();
	}

	/** Whether the corporation works with tracking factors. */
	public static boolean w() {
		return isFeatureFourEnabled();
	}

	private static boolean isEmulator(Context context) {
		final String androidId = app.util.AppUtils.getAndroidId(context);
		final String product = Build.PRODUCT;
		// A device counts as an emulator when Build.PRODUCT is exactly sdk or google_sdk, or when
		// no Android id could be read; any other product name with an id present passes.
		return "sdk".equals(product) || "google_sdk".equals(product) || androidId == null;
	}

	public static boolean isImageMimeType(String mimeType) {
		if (mimeType == null)
			return false;
		// The match is case-insensitive against exactly five types, so IMAGE/PNG matches while
		// image/webp or image/svg+xml return false.
		return (mimeType.equalsIgnoreCase("image/bmp") || mimeType.equalsIgnoreCase("image/gif")
				|| mimeType.equalsIgnoreCase("image/jpeg") || mimeType.equalsIgnoreCase("image/png") || mimeType
				.equalsIgnoreCase("image/tiff"));
	}

	public static boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
		final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running entry. Matching is by fully qualified class
		// name. On recent Android versions this list holds only the caller's own services.
		for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void playSound(Context context, int fileId) {
		final AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
		final MediaPlayer mp = MediaPlayer.create(context, fileId, attributes, 0);
		// The player releases itself once playback ends, so callers need not keep or free a
		// reference.
		mp.setOnCompletionListener(MediaPlayer::release);
		mp.start();
	}

	/**
	 * Writes the bytes to messages/attachments/fileName inside the app's folder on external
	 * storage. The directory tree is created on first use, and an existing file of the same name
	 * is deleted first so the new content replaces it. Any failure while writing is printed and
	 * rethrown as a BusinessException with the same message as the unwritable-storage case.
	 */
	public static void saveAttachmentFile(byte[] bytes, String fileName) throws BusinessException {
		if (!Environment.getExternalStorageDirectory().canWrite()) {
			throw new BusinessException("can't write on External Storage", null);
		}
		File fl = new File(Environment.getExternalStorageDirectory(), "AcmeTrade/messages/attachments"
				+ File.separator);
		if (!fl.exists()) {
			fl.mkdirs();
		}
		// Example: fileName a.pdf resolves to the external storage root plus the attachments
		// folder plus /a.pdf.
		fl = new File(fl.getAbsolutePath() + "/" + fileName);
		if (fl.exists()) {
			fl.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(fl)) {
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("can't write on External Storage", null);
		}
	}

	@SneakyThrows
	public static void saveReportFile(byte[] bytes, String fileName) {
		if (!Environment.getExternalStorageDirectory().canWrite()) {
			throw new BusinessException("can't write on External Storage", null);
		}
		File fl = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/reports" + File.separator);
		if (!fl.exists()) {
			fl.mkdirs();
		}
		fl = new File(fl.getAbsolutePath() + File.separator + fileName);
		if (fl.exists()) {
			fl.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(fl)) {
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("can't write on External Storage", null);
		}
	}

	/**
	 * Keeps only the lines whose active flag is null or true and marks each kept line in place
	 * with setForInvoice: true for Invoice, false for SalesDocItem. It returns them in a new list,
	 * and inactive lines are left out and untouched. Any other class throws before the list is
	 * read, even when orderLines is null. A null list gives an empty result.
	 */
	public static List<AbstractDocument> setTypeFlags(Class<?> type, List<AbstractDocument> orderLines) {

		List<AbstractDocument> result = new ArrayList<>();
		boolean forInvoice;

		if (type == Invoice.class) {
			forInvoice = true;
		} else if (type == SalesDocItem.class) {
			forInvoice = false;
		} else {
			throw new RuntimeException("Class is not supported");
		}

		if (orderLines != null)
			for (AbstractDocument orderLine : orderLines) {
				if (orderLine.getActive() == null || orderLine.getActive()) {
					orderLine.setForInvoice(forInvoice);
					result.add(orderLine);
				}
			}
		return result;
	}

	/**
	 * Uses the same active filter as setTypeFlags and stamps counterIndex, which may be null, on
	 * each kept line in place. A null list gives an empty result.
	 */
	public static List<AbstractDocument> setCounterValues(List<AbstractDocument> orderLines, Integer counterIndex) {

		List<AbstractDocument> result = new ArrayList<>();
		if (orderLines != null)
			for (AbstractDocument orderLine : orderLines) {
				if (orderLine.getActive() == null || orderLine.getActive()) {
					orderLine.setCounterIndex(counterIndex);
					result.add(orderLine);
				}
			}
		return result;
	}

	public static void startStoppingAppCheck(Context context) {
		context.startService(new Intent(context, CheckStoppingAppService.class));
	}

	public static void scheduleMessaging(Context context) {
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent i = new Intent(context.getApplicationContext(), MessagingService.class);
		// Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
		// Setting an alarm with it replaces any earlier alarm for that intent rather than adding a
		// second one.
		PendingIntent pI = PendingIntent.getService(context.getApplicationContext(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final Long interval = ServiceLocator.getSettingsService().getSettingLong("UpdateMessageInterval");
		// A null or non-positive interval schedules nothing and leaves any alarm set by an earlier
		// call in place.
		if (interval != null && interval > 0) {
			// The setting is in minutes and the first run is due now. For example, 15 becomes
			// 15*60*1000 = 900000 ms between runs. ELAPSED_REALTIME does not wake a sleeping
			// device, so runs may be delayed until it wakes.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval * 60 * 1000, pI);
		}
	}

	/**
	 * Returns the members of firstSet that are absent from secondArray, in the set's iteration
	 * order. For example, {1,2,3} against [2] gives 1 and 3. Each contains call scans the list, so
	 * the cost grows with the product of both sizes.
	 */
	public static ArrayList<Long> difference(Set<Long> firstSet, ArrayList<Long> secondArray) {
		ArrayList<Long> result = new ArrayList<>();
		for (Long item : firstSet) {
			if (!secondArray.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Two nulls are equivalent and one null is not. After that, each of the five key/value slots
	 * is compared only when detail1 has that slot's ref set, and slots with a null ref on detail1
	 * are skipped whatever detail2 holds. The result can therefore differ when the arguments are
	 * swapped. Example: detail1 with only ref2 set and equal key2 and value2 is equivalent to a
	 * detail2 whose other slots all differ.
	 */
	public static boolean areEquivalent(ProductDetail detail1, ProductDetail detail2) {
		boolean areEqual = false;
		boolean isSubUnitRefsEquivalent = true;
		boolean isUnitRefsEquivalent = true;
		boolean isExtUnitRefsEquivalent = true;
		boolean isWeightUnitRefsEquivalent = true;
		boolean isVolUnitRefsEquivalent = true;

		if (detail1 == null && detail2 == null) {
			return true;
		}
		if (detail1 == null || detail2 == null) {
			return false;
		}
		if (detail1.getRef1() != null) {
			if (!detail1.getKey1().equals(detail2.getKey1())
					|| !detail1.getValue1().equals(detail2.getValue1())) {
				isSubUnitRefsEquivalent = false;
			}
		}
		if (detail1.getRef2() != null) {
			if (!detail1.getKey2().equals(detail2.getKey2())
					|| !detail1.getValue2().equals(detail2.getValue2())) {
				isUnitRefsEquivalent = false;
			}
		}
		if (detail1.getRef3() != null) {
			if (!detail1.getKey3().equals(detail2.getKey3())
					|| !detail1.getValue3().equals(detail2.getValue3())) {
				isExtUnitRefsEquivalent = false;
			}
		}
		if (detail1.getRef4() != null) {
			if (!detail1.getKey4().equals(detail2.getKey4())
					|| !detail1.getValue4().equals(detail2.getValue4())) {
				isWeightUnitRefsEquivalent = false;
			}
		}
		if (detail1.getRef5() != null) {
			if (!detail1.getKey5().equals(detail2.getKey5())
					|| !detail1.getValue5().equals(detail2.getValue5())) {
				isVolUnitRefsEquivalent = false;
			}
		}

		if (isSubUnitRefsEquivalent && isUnitRefsEquivalent && isExtUnitRefsEquivalent && isWeightUnitRefsEquivalent
				&& isVolUnitRefsEquivalent) {
			areEqual = true;
		}
		return areEqual;
	}

	/**
	 * Checks the customer state; shows a dialog when the check fails.
	 * 
	 * @param context
	 *            Context in which shows Dialog.
	 * @param pCustomer
	 *            Customer to check.
	 * @return false if the user may not register documents for pending customers and the customer has not flag 1.
	 */
	private static boolean checkAndShowDialog(Context context, Customer2 pCustomer,
			DialogInterface.OnDismissListener pOnDismissListener) {
		// The flag test runs before the permission, so a flagged customer passes without a dialog.
		// When neither holds, the dialog is shown with pOnDismissListener, letting the caller
		// react once it closes, and false is returned.
		boolean canRegisterDocumentForPendingCustomers = ReadinessChecks.canRegisterDocumentForPendingCustomers();
		// A customer with a flag whose code is "1" passes regardless of that permission.
		boolean hasFlag1 = pCustomer.getFlagId() != null && pCustomer.getFlag().getCode().equals("1");
		if (hasFlag1) {
			return true;
		} else if (canRegisterDocumentForPendingCustomers) {
			return true;
		} else {
			UiHelper.showDialogWithDismissById(context, 2131887413, 2131887407,
					pOnDismissListener);
			return false;
		}
	}

	/**
	 * Checks that the user may save requests for COA customers; shows a dialog when not.
	 * 
	 * @param context
	 *            Context to show dialog for user.
	 * @return false if the user may not save requests for COA customers.
	 */
	private static boolean checkAndShowModeDialog(Context context, DialogInterface.OnDismissListener pOnDismissListener) {
		// Unlike checkAndShowError, this failure dialog carries a dismiss listener for the caller.
		boolean canSaveRequestForCoaCustomers = ReadinessChecks.canSaveRequestForCoaCustomers();
		if (canSaveRequestForCoaCustomers) {
			return true;
		} else {
			UiHelper.showDialogWithDismissById(context, 2131886888, 2131887406,
					pOnDismissListener);
			return false;
		}
	}

	/**
	 * Runs the COA customers check for status type 5 and the customer check otherwise.
	 * 
	 * @param context
	 *            Instance to show Dialog when necessary.
	 * @param pCustomer
	 *            Customer to check.
	 * @return false if the selected check fails.
	 */
	public static boolean checkStatus(Context context, Customer2 pCustomer, DialogInterface.OnDismissListener pOnDismissListener) {
		// Status type 5 uses the COA customers check; 2 and every other type use the customer check.
		if (pCustomer.getState().longValue() == 5L) {
			// getState is unboxed here, so a customer with no state throws NullPointerException.
			return checkAndShowModeDialog(context, pOnDismissListener);
		} else if (pCustomer.getState().longValue() == 2L) {
			return checkAndShowDialog(context, pCustomer, pOnDismissListener);
		} else {
			return checkAndShowDialog(context, pCustomer, pOnDismissListener);
		}
	}

	/**
	 * Checks that the user may save requests for COA customers.<br>
	 * If not, shows an error.
	 * 
	 * @param context
	 * @return true if the user may save requests for COA customers
	 */
	public static boolean checkAndShowError(Context context) {
		// Same permission as checkAndShowModeDialog, but a failure shows an error dialog with no
		// dismiss callback.
		boolean canSaveRequestForCoaCustomers = ReadinessChecks.canSaveRequestForCoaCustomers();
		if (canSaveRequestForCoaCustomers) {
			return canSaveRequestForCoaCustomers;
		} else {
			UiHelper.showErrorDialog(context, 2131886888, 2131889178);
			return false;
		}
	}

	public static boolean isAlive(Activity activity) {
		if (activity == null) {
			return false;
		}
		// A non-null activity counts as alive until onDestroy has run. Finishing but not yet
		// destroyed activities still return true.
		return !activity.isDestroyed();
	}

	/**
	 * check the pattern exists in some directory on external storage
	 * 
	 * @param directoryPath
	 *            directory to check
	 * @param pattern
	 *            file name or a pattern to check (notice: must match the whole
	 *            filename)
	 * @param usePattern
	 *            use true for pattern check
	 * @return true if file exists
	 */
	public static boolean fileExists(String directoryPath, final String pattern, boolean usePattern) {
		File fl = new File(Environment.getExternalStorageDirectory(), directoryPath);
		if (!fl.exists()) {
			return false;
		}
		if (usePattern) {
			// The pattern is a regular expression that must match the whole name through
			// String.matches. For example, report_.*\.pdf matches report_1.pdf but not
			// old_report_1.pdf.
			File[] files = fl.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(pattern);
				}
			});
			// listFiles returns null when the path is not a readable directory, which counts as no
			// match.
			return files != null && files.length > 0;
		} else {
			// In plain mode the pattern is used as a literal file name inside the directory.
			fl = new File(fl.getAbsolutePath() + "/" + pattern);
			return fl.exists();
		}
	}

	private static boolean isTestBuild() {
		final String tags = Build.TAGS;
		// Release builds signed with release keys carry no test-keys tag, so only builds whose
		// tags include it return true.
		return tags != null && tags.contains("test-keys");
	}

	private static boolean hasSuFiles() {
		final String[] rootFilesPaths = {"/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su", "/su/bin/su"};
		// Stops at the first path that exists, so each probe costs one file-system lookup.
		for (String path : rootFilesPaths) {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasSuCommand() {
		Process process = null;
		try {
			// Any line printed by which means su was found on the search path. Any exception,
			// including a missing which binary, is treated as not found. The finally block
			// destroys the child process on every path.
			process = Runtime.getRuntime().exec(new String[] {"/system/xbin/which", "su"});
			final BufferedReader in = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			return in.readLine() != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	public static void copyFile(File src, File dst) throws IOException {

		// Missing parent directories and the destination file are created before copying.
		if (!dst.getParentFile().exists())
			dst.getParentFile().mkdirs();
		if (!dst.exists())
			dst.createNewFile();
		FileChannel inChannel = null, outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			// Opening a FileOutputStream truncates dst, so bytes from a longer earlier file do not
			// remain after the copy.
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies inChannel.size() bytes starting at position 0 of the destination.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * delete a file form an external storage
	 * 
	 * @param directoryPath
	 *            location of file
	 * @param fileName
	 *            the filename
	 * @throws BusinessException
	 */
	public static void deleteFile(String directoryPath, String fileName) throws BusinessException {
		// Does nothing when storage is not writable or when the directory or file is missing. It
		// throws only when an existing file fails to delete.
		if (Environment.getExternalStorageDirectory().canWrite()) {
			File fl = new File(Environment.getExternalStorageDirectory(), directoryPath);
			if (fl.exists()) {
				fl = new File(fl.getAbsolutePath() + "/" + fileName);
				if (fl.exists()) {
					if (!fl.delete()) {
						throw new BusinessException("can't remove on External Storage", null);
					}
				}
			}
		}
	}

	/**
	 * delete files that match a pattern or a file
	 * 
	 * @param directoryPath
	 *            location of files
	 * @param pattern
	 *            pattern to match delete files, or the name of the file
	 * @param usePattern
	 *            use true to delete any files that match the pattern
	 * @throws BusinessException
	 */
	public static void deleteFiles(String directoryPath, String pattern, boolean usePattern) throws BusinessException {
		if (Environment.getExternalStorageDirectory().canWrite()) {
			File fl = new File(Environment.getExternalStorageDirectory(), directoryPath);
			if (fl.exists()) {
				if (usePattern) {
					File[] files = fl.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.matches(pattern);
						}
					});
					// Deletion follows the listing order and stops at the first failure, leaving
					// later matches in place.
					for (File file : files) {
						if (!file.delete()) {
							throw new BusinessException("can't remove on External Storage", null);
						}
					}
				} else {
					// In plain mode the pattern is treated as a literal file name, the same as in
					// deleteFile.
					fl = new File(fl.getAbsolutePath() + "/" + pattern);
					if (fl.exists()) {
						if (!fl.delete()) {
							throw new BusinessException("can't remove on External Storage", null);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when context is null, when the package has no launch intent, or when a step
	 * throws.
	 */
	public static boolean restartApp(Context context) {
		boolean success = false;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same id,
						// so the alarm carries this intent.
						PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
								mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// The alarm fires one second after exit on the wall clock and relaunches
						// the app in a new process. It must be set before System.exit, since no
						// code after exit runs.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
						System.exit(0);
						success = true;
					}
				}
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Null-safe value equality: two nulls are equal, one null is not, and otherwise the values are
	 * compared. For example, two distinct Long objects holding 500 are equal here, where == would
	 * compare references.
	 */
	public static boolean longEquals(Long l1, Long l2) {
		if (l1 != null && l2 == null) {
			return false;
		}
		if (l1 == null && l2 != null) {
			return false;
		}
		if (l1 != null && l2 != null) {
			return Long.compare(l1, l2) == 0;
		}
		return true;
	}

	public static AbstractDocument findFeeItem(SalesDocItem item) {
		if (item.getOrderLines() != null) {
			for (final AbstractDocument orderLine : item.getOrderLines()) {
				// Returns the first line whose item type is FEE, in any letter case. It returns
				// null when there are no lines or no match.
				if (orderLine.getItemType() != null && orderLine.getItemType().equalsIgnoreCase("FEE")) {
					return orderLine;
				}
			}
		}
		return null;
	}

	public static String decodeBase64(String base64) {
		// DEFAULT flags accept standard Base64 with line breaks. The decoded bytes are read as
		// UTF-8, and malformed input makes Base64.decode throw IllegalArgumentException.
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return text;
	}

	/**
	 * Like fileExists but returns the files: an empty array when nothing matches, also when
	 * pattern mode cannot list.
	 */
	public static File[] listMatchingFiles(String directoryPath, final String pattern, boolean usePattern) {
		File fl = new File(Environment.getExternalStorageDirectory(), directoryPath);
		if (!fl.exists()) {
			return new File[] {};
		}
		if (usePattern) {
			File[] files = fl.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(pattern);
				}
			});
			return files != null ? files : new File[] {};
		} else {
			fl = new File(fl.getAbsolutePath() + "/" + pattern);
			return fl.exists() ? new File[] {fl} : new File[] {};
		}
	}

	public static DiscountType getDiscountType(SalesDocItem drataNoItem, SalesDocItem parentItem,
			List<AbstractDocument> consignmentDiscounts) {
		// When drataNoItem is given, only its lines are searched and consignmentDiscounts is
		// ignored. Otherwise consignmentDiscounts is searched.
		if (drataNoItem != null) {
			for (AbstractDocument orderLine : drataNoItem.getOrderLines()) {
				if (orderLine.isDiscount() && orderLine.getReferenceId().equals(parentItem.getItemId())) {

					// The first discount line referring to the parent's item id decides the
					// result: AMOUNT when its code equals AMOUNT's code, PERCENTAGE for any other
					// code. Without a match the method falls through to null.
					return orderLine.getDiscountTypeCode() == DiscountType.AMOUNT.getTypeCode()
							? DiscountType.AMOUNT
							: DiscountType.PERCENTAGE;
				}
			}
		} else if (consignmentDiscounts != null) {
			for (AbstractDocument orderLine : consignmentDiscounts) {
				if (orderLine.isDiscount() && orderLine.getReferenceId().equals(parentItem.getItemId())) {
					return orderLine.getDiscountTypeCode() == DiscountType.AMOUNT.getTypeCode()
							? DiscountType.AMOUNT
							: DiscountType.PERCENTAGE;
				}
			}
		}
		return null;
	}

	public static boolean isFeatureOneEnabled() {
		// Each feature check asks the feature settings from ServiceLocator on every call, so
		// nothing is cached here.
		return ServiceLocator.getFeatureSettings().isFeatureOneEnabled();
	}

	public static boolean isFeatureTwoEnabled() {
		return ServiceLocator.getFeatureSettings().isFeatureTwoEnabled();
	}

	public static boolean isFeatureThreeEnabled() {
		return ServiceLocator.getFeatureSettings().isFeatureThreeEnabled();
	}

	public static boolean isFeatureFourEnabled() {
		return ServiceLocator.getFeatureSettings().isFeatureFourEnabled();
	}

	public static boolean isFeatureFiveEnabled() {
		return ServiceLocator.getFeatureSettings().isFeatureFiveEnabled();
	}

	public static boolean hasFlagOne(Customer2 customer) {
		// The same flag test that checkAndShowDialog uses. getFlag is read only when getFlagId is
		// non-null.
		return customer.getFlagId() != null && customer.getFlag().getCode().equals("1");
	}
	public static boolean hasFlagOneOrZero(Customer2 customer) {
		// Also accepts a flag whose code is 0.
		return customer.getFlagId() != null && (customer.getFlag().getCode().equals("1") || customer.getFlag().getCode().equals("0"));
	}
}
