/*
 * Static helpers that zip and unzip files and hand attachments to an email app, convert digits
 * between Persian, Arabic-Indic and Latin forms, format decimal and price strings, and build
 * per-product price and stock descriptions from records fetched through ServiceLocator's product
 * service. sendFileByEmail and sendZipByEmail prepare attachment paths and pass them to sendEmail,
 * which either launches startEmailIntent directly or shows a dialog whose choice reaches it
 * through onEmailAppChosen. setItemPrices first asks getProductsListType which mode to use, and
 * that call may rewrite a stored setting. setProgressState writes the values that
 * isProgressShowing and getProgressMessageId read back from the same preference file, while the
 * sync dates live in the default shared preferences.
 */
package app.util;

import app.model2.MeasureRecord;
import app.model2.Product2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.LongSparseArray;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.logging.XmlLogger;
import app.network.RequestParams;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.state.ReadinessChecks;
import app.ui.helpers.FileHelper;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.LoginException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kotlin.collections.CollectionsKt;

public class AppUtils {

    /**
     * Name of the private preference file shared by setProgressState, isProgressShowing and
     * getProgressMessageId; the two progress keys below are stored only in this file.
     */
    public static String basePrefsName = "BASE_ACTIVITY_PREFS_TAG";
    public static String progressShowingKey = "progressIsShowingTAG";
    public static String progressMessageIdKey = "progressMessageId";
    /**
     * The two date keys are stored in the default shared preferences, not in the basePrefsName
     * file, so clearing one store leaves the other intact.
     */
    public static String lastBaseDataDateKey = "lastBaseDataDate";
    public static String lastCustomerDataDateKey = "lastCustomerDataDate";

    /**
     * Matches a run of Latin or Persian digits that contains a slash, either digits first
     * ("12/17", "3/") or slashes first ("/5"); wrapBidiDigits wraps each whole match in
     * directional marks.
     */
    private static final Pattern persianSlashDigitsPattern = Pattern.compile(
            "([0-9\u06f0-\u06f9]+/[/0-9\u06f0-\u06f9]*)|(/+[0-9\u06f0-\u06f9]+[/0-9\u06f0-\u06f9]*)"
    );

    /**
     * Matches runs of spaces that sit between two digits, allowing an LRO, RLO or PDF mark on
     * either side; the lookarounds keep the digits and marks out of the match, so only the spaces
     * are replaced.
     */
    private static final Pattern bidiSpacingPattern = Pattern.compile(
            "(?<=[0-9\u06f0-\u06f9][\u202d\u202e\u202c]?) +(?=[\u202d\u202e\u202c]?[0-9\u06f0-\u06f9])"
    );

    /**
     * Returns -1 when setProgressState has never stored an id.
     */
    public static int getProgressMessageId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(basePrefsName, Context.MODE_PRIVATE);
        return preferences.getInt(progressMessageIdKey, -1);
    }

    /**
     * Extracts only the first entry whose name equals entryName, ignoring case, to
     * outputDir/entryName and returns that file, or null when no entry matches. An IOException
     * whose message contains "No space" shows a toast and falls through to the final return; any
     * other IOException is rethrown unchecked.
     */
    public static File unzipEntry(Activity activity, String zipFileName, String entryName, String outputDir) {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int length;
        File output = null;
        try (FileInputStream fileInput = new FileInputStream(zipFileName);
             ZipInputStream zipInput = new ZipInputStream(fileInput)) {

            ZipEntry zipEntry = zipInput.getNextEntry();
            while (zipEntry != null) {
                if (zipEntry.getName().equalsIgnoreCase(entryName)) {
                    // The output path uses the entryName argument, not the stored entry name, so
                    // the caller's spelling and case decide the file name.
                    output = new File(outputDir + File.separator + entryName);
                    File outputPath = new File(output.getParent());
                    // Parent folders are created because entryName may contain subfolders, and
                    // FileOutputStream fails when the folder is missing.
                    outputPath.mkdirs();
                    try (FileOutputStream fileOutput = new FileOutputStream(output)) {
                        while ((length = zipInput.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, length);
                        }
                    }
                }
                zipInput.closeEntry();
                zipEntry = zipInput.getNextEntry();
                // Once the matching entry has been written the scan stops, so later entries with
                // the same name are never read.
                if (output != null) {
                    break;
                }
            }

            zipInput.closeEntry();
            zipInput.close();
            fileInput.close();
            return output;
        } catch (IOException ex) {
            String message = ex.getMessage();
            // An IOException carrying no message makes requireNonNull throw a NullPointerException
            // here instead of reaching either branch.
            if (Objects.requireNonNull(message).contains("No space")) {
                UiHelper.showToast(activity, activity.getString(R.string.text_not_enough_space), Toast.LENGTH_LONG);
            } else {
                throw new RuntimeException(ex);
            }
        }
        // Reached only after the out-of-space toast; it returns the partly written file if it was
        // created before the failure, otherwise null.
        return output;
    }

    /**
     * True as soon as any reported network is connected; false when the connectivity service is
     * unavailable or nothing is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo tempNetworkInfo : networkInfos) {
                if (tempNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts the string forms Double.valueOf parses: optional surrounding whitespace or control
     * characters, a sign, NaN, Infinity, decimals with an optional exponent, hex floats and an f
     * or d suffix. For example "-.5e3", "0x1p3" and "7d" pass, while "1,000" and "" fail. A null
     * argument throws.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[\\x00-\\x20]*[+-]?(NaN|Infinity|((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)" +
                "([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|" +
                "(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))" +
                "[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*");
    }

    /**
     * Commas are stripped first, so "1,234" counts as numeric and a string made only of commas
     * counts as empty; a null input throws inside removeCommas.
     */
    public static boolean isEmptyOrNumeric(String input) {
        String temp = removeCommas(input);
        if (temp.isEmpty()) {
            return true;
        }
        return isNumeric(temp);
    }

    /**
     * A limit of -1 disables truncation, so the "..." marker never appears; [1, 2] with "; " gives
     * "1; 2".
     */
    public static <T> String joinWithSeparator(@NonNull Iterable<T> iterableObject, @NonNull String separator) {
        return CollectionsKt.joinToString(iterableObject, separator, "", "", -1, "...", null);
    }

    /**
     * Comparator that buildPriceText uses to pick the record with the smallest value.
     */
    private static int compareByValue(MeasureRecord amount, MeasureRecord other) {
        return amount.getValue().compareTo(other.getValue());
    }

    public static void sendFileByEmail(Context context, String someEmail, String subject, String body, File attach) {
        List<String> files = new ArrayList<>();
        // Zip attachments are sent as a copy renamed to ".zi_". An existing copy is reused, and a
        // failed copy is deleted, so the path may point to a missing file.
        if (attach.getAbsolutePath().endsWith(".zip")) {
            // replace rewrites every ".zip" in the path, not only the suffix; "/data/a.zip"
            // becomes "/data/a.zi_".
            String str = attach.getAbsolutePath().replace(".zip", ".zi_");
            File file = new File(str);
            if (!file.exists()) {
                try {
                    FileHelper.copyZipFile(attach, file);
                } catch (IOException ignored) {
                    file.delete();
                }
            }
            files.add(file.getAbsolutePath());
        } else {
            files.add(attach.getAbsolutePath());
        }

        sendEmail(context, someEmail, subject, body, files);
    }

    /**
     * Zips fileNames into a file named attach under the external storage root and mails it; if
     * zipping fails the trace is printed and no email is started.
     */
    public static void sendZipByEmail(Context context, String someEmail, String subject, String body, List<String> fileNames, String attach) {
        List<String> files = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), attach);
        try {
            zipFiles(fileNames, file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        files.add(file.getAbsolutePath());
        sendEmail(context, someEmail, subject, body, files);
    }

    /**
     * First looks for apps that handle a mailto: URI for the address and, if none do, for apps
     * accepting message/rfc822 multi-send. A single match is used directly; otherwise an app
     * flagged isDefault is used; otherwise a dialog lists every match by label. Any exception is
     * logged instead of thrown.
     */
    public static void sendEmail(final Context context, final String someEmail, String subject, String body, List<String> files) {
        try {
            final PackageManager pm = context.getPackageManager();
            Intent matcher = new Intent(Intent.ACTION_SENDTO);
            matcher.setData(Uri.parse("mailto:" + someEmail));
            List<ResolveInfo> matches = pm.queryIntentActivities(matcher, 0);

            if (matches.isEmpty()) {
                matcher = new Intent(Intent.ACTION_SEND_MULTIPLE);
                matcher.setType("message/rfc822");
                matches = pm.queryIntentActivities(matcher, 0);
            }

            // A final copy is needed because the dialog lambda captures the list, and matches
            // itself is reassigned above.
            final List<ResolveInfo> finalMatches = matches;
            ResolveInfo best = null;
            if (finalMatches.size() == 1) {
                best = finalMatches.get(0);
            } else {
                // If several matches are flagged isDefault, the last one in the list wins.
                for (final ResolveInfo info : finalMatches)
                    if (info.isDefault) best = info;
            }

            if (best != null) {
                startEmailIntent(context, someEmail, subject, body, files, best);
            } else {
                // Labels are built in the same order as finalMatches, so the index the dialog
                // reports selects the matching ResolveInfo; with zero matches the dialog opens
                // with an empty list.
                String[] appsNames = new String[finalMatches.size()];
                for (int i = 0; i < finalMatches.size(); i++) {
                    appsNames[i] = finalMatches.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCustomTitle(UiHelper.createDialogTitleView(context, R.string.tag_select_email_app))
                        .setItems(appsNames, (thisDialog, whichSelected) -> onEmailAppChosen(context, someEmail, subject, body, files, finalMatches, thisDialog, whichSelected));
                alertBuilder.create().show();
            }
        } catch (Exception e) {
            XmlLogger.getLogger().error("", null, e);
        }
    }

    private static void startEmailIntent(Context context, String someEmail, String subject, String body, List<String> files, ResolveInfo best) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{someEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);

            if (files != null && !files.isEmpty()) {
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (String filePath : files) {
                    fileUris.add(Uri.fromFile(new File(filePath)));
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }

            if (best != null) {
                emailIntent.setComponent(new ComponentName(best.activityInfo.packageName,
                        best.activityInfo.name));

                context.startActivity(emailIntent);
            } else {
                context.startActivity(Intent.createChooser(emailIntent, "Select email app..."));
            }
        } catch (Exception e) {
            XmlLogger.getLogger().error("", null, e);
        }
    }

    /**
     * Dialog callback; whichSelected indexes finalMatches because the dialog items were built in
     * that list's order.
     */
    private static void onEmailAppChosen(Context context, String someEmail, String subject, String body, List<String> files, List<ResolveInfo> finalMatches, DialogInterface thisDialog, int whichSelected) {
        startEmailIntent(context, someEmail, subject, body, files, finalMatches.get(whichSelected));
    }

    @NonNull
    public static String truncateWithEllipsis(@NonNull String text, int maxChars) {
        // The ellipsis is added after the cut, so ("abcdef", 3) gives "abc..." with maxChars + 3
        // characters; a negative maxChars throws from substring.
        return text.length() <= maxChars ? text : text.substring(0, maxChars) + "...";
    }

    /**
     * Starts from index -1 and the unknown-error text, then overwrites fields by exception type;
     * any throwable not listed, including null, keeps those defaults.
     */
    public static RequestParams buildErrorInfo(Throwable throwable, Context context) {
        RequestParams errorInfo = new RequestParams(-1, context.getString(R.string.text_unknown_error));

        // APP EXCEPTIONS
        if (throwable instanceof BusinessException) {
            BusinessException exception = (BusinessException) throwable;
            errorInfo.setTitle(exception.getTitle(context));
            errorInfo.setSubtitle(exception.getSubtitle(context));

        } else if (throwable instanceof ServerBizException) {
            ServerBizException exception = (ServerBizException) throwable;
            // For server errors the error code goes into the index field and the sub code into the
            // count field.
            errorInfo.setIndex(exception.getErrorCode());
            errorInfo.setCount(exception.getSubCode());
            errorInfo.setTitle(exception.getMessage());

        } else if (throwable instanceof CommunicationException) {
            CommunicationException exception = (CommunicationException) throwable;
            // For communication and login errors the error code is used as a string resource id,
            // so it must name an existing resource.
            errorInfo.setTitle(context.getString((exception).getErrorCode()));

        } else if (throwable instanceof LoginException) {
            LoginException exception = (LoginException) throwable;
            errorInfo.setTitle(context.getString((exception).getErrorCode()));
        }
        return errorInfo;
    }

    /**
     * Extracts every entry beneath outputDir, creating the folder if needed; any IOException is
     * rethrown unchecked, which can leave earlier entries already written.
     */
    public static void unzipAll(String zipFileName, String outputDir) {
        File dir = new File(outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        try (FileInputStream fileInput = new FileInputStream(zipFileName);
             ZipInputStream zipInput = new ZipInputStream(fileInput)) {

            ZipEntry zipEntry = zipInput.getNextEntry();

            while (zipEntry != null) {
                String filePath = zipEntry.getName();
                // An entry such as "../x" resolves outside dir and is skipped by the check below.
                File output = new File(outputDir + File.separator + filePath);
                // skip entries that would be written outside the target directory
                if (!output.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    zipInput.closeEntry();
                    zipEntry = zipInput.getNextEntry();
                    continue;
                }
                // Directory entries only create folders; they carry no data to copy.
                if (zipEntry.isDirectory()) {
                    output.mkdirs();
                    zipInput.closeEntry();
                    zipEntry = zipInput.getNextEntry();
                    continue;
                }
                // Parent folders are created per file because a file entry may come before, or
                // without, its directory entry.
                new File(output.getParent()).mkdirs();
                try (FileOutputStream fileOutput = new FileOutputStream(output)) {
                    int length;
                    while ((length = zipInput.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, length);
                    }
                }
                zipInput.closeEntry();
                zipEntry = zipInput.getNextEntry();
            }
            zipInput.closeEntry();
            zipInput.close();
            fileInput.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks run in order: null, missing, not a regular file, not writable. FileWriter without
     * append truncates, so existing content is replaced by data.
     */
    public static void writeStringToFile(File file, String data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File should not be null.");
        }
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: " + file);
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException("Should not be a directory: " + file);
        }
        if (!file.canWrite()) {
            throw new IllegalArgumentException("File cannot be written: " + file);
        }
        try (Writer writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
        }
    }

    /**
     * Each line is followed by System.lineSeparator(), so "a\r\nb" without a final newline comes
     * back as "a" + separator + "b" + separator; an empty file gives "".
     */
    public static String readFileToString(File file) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append(System.lineSeparator());
            }
        }
        return builder.toString();
    }

    /**
     * Each source is stored flat under its bare file name, so two sources with the same name in
     * different folders collide, and putNextEntry raises a ZipException for the duplicate. On an
     * open, entry or read failure the partial destination is deleted and the exception rethrown.
     */
    public static void zipFiles(List<String> sourceFiles, File destinationFile) throws IOException {
        int bufferSize = 10 * 1024;
        ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(destinationFile));
        for (String fileName : sourceFiles) {
            File file = new File(fileName);
            ZipEntry entry = new ZipEntry(file.getName());
            FileInputStream fileInput;
            try {
                zipOutput.putNextEntry(entry);
                fileInput = new FileInputStream(file);
            } catch (IOException e) {
                // The destination is deleted before the stream is closed.
                destinationFile.delete();
                zipOutput.close();
                throw e;
            }
            int length;

            try {
                byte[] buffer = new byte[bufferSize];
                while ((length = fileInput.read(buffer)) > 0) {
                    zipOutput.write(buffer, 0, length);
                }
            } catch (IOException e) {
                fileInput.close();
                destinationFile.delete();
                zipOutput.closeEntry();
                zipOutput.close();
                throw e;
            }

            fileInput.close();
            zipOutput.closeEntry();
        }
        zipOutput.close();
    }

    /**
     * Copies the current filters into a one-larger array, because setFilters replaces the whole
     * set; the existing filters keep their order and the new one runs last.
     */
    public static void addInputFilter(EditText editText, InputFilter filter) {
        InputFilter[] oldFilters = editText.getFilters();

        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = filter;

        editText.setFilters(newFilters);
    }

    // Arabic-Indic digits become Latin digits, Arabic yeh and kaf become their Persian forms
    public static String normalizePersianChars(String str) {
        if (str == null) {
            return null;
        }
        char[] charArr = str.toCharArray();

        for (int i = 0; i < str.length(); i++) {
            // Arabic-Indic digits are 1632 to 1641 and subtracting 1584 gives 48 to 57, the codes
            // of '0' to '9'; 1635 becomes 51, i.e. '3'. Every other character is copied unchanged,
            // so the length never changes.
            if (str.charAt(i) >= 1632 && str.charAt(i) <= 1641)
                charArr[i] = (char) (str.charAt(i) - 1584);
            if (str.charAt(i) == 1609)
                charArr[i] = 1740;
            if (str.charAt(i) == 1610)
                charArr[i] = 1740;
            if (str.charAt(i) == 1603)
                charArr[i] = 1705;
        }

        return String.valueOf(charArr);
    }

    public static String buildPriceText(Context context, List<MeasureRecord> quotaRecords, Long currentUserId, @Nullable Long currentPersonId, Long currentProductId) {
        // A null list means no records were found for the product, which gives a different message
        // than an empty list.
        if (quotaRecords == null) {
            return context.getString(R.string.text_quota_unavailable);
        }

        List<MeasureRecord> finalList = new ArrayList<>();

        // Any record explicitly disabled or hidden ends the evaluation at once with the no-quota
        // message, whatever the other records hold.
        for (MeasureRecord record : quotaRecords) {
            if ((record.getEnabled() != null && !record.getEnabled()) || (record.getVisible() != null && !record.getVisible())) {
                return context.getString(R.string.text_no_quota_price);
            }
        }

        // only records of type 4 (or none at all)
        boolean hasMatchableRecord = false;
        for (MeasureRecord record : quotaRecords) {
            if (record.getCount() != 4) {
                hasMatchableRecord = true;
                break;
            }
        }
        if (!hasMatchableRecord) {
            return context.getString(R.string.text_free_quota_price);
        }
        // Each flag is null while no record of its type has decided anything, true after a
        // matching id and false after a non-matching one; any false flag at the end turns the
        // result into the no-quota message.
        Boolean userHasRecord = null, salesOfficeHasRecord = null, priceGroupHasRecord = null;
        for (MeasureRecord quotaRecord : quotaRecords) {
            // Type 1 records are matched on the user id. Once one matches, later type 1 records
            // are skipped, so the flag ends true if any type 1 record matches: for ids [5, 7] and
            // user 7 the first sets false and the second sets true.
            if (quotaRecord.getCount() == 1) {
                if (userHasRecord != null && userHasRecord) {
                    continue;
                }
                if (quotaRecord.getId().equals(currentUserId)) {
                    userHasRecord = true;
                    finalList.add(quotaRecord);
                } else {
                    userHasRecord = false;
                }
            } else if (quotaRecord.getCount() == 2) {
                // Without a person id every type 2 record is kept and its flag stays null, so type
                // 2 never blocks the result.
                if (currentPersonId == null) {
                    finalList.add(quotaRecord);
                } else {
                    // Records with a null id are kept as generic ones while nothing has matched
                    // yet, and they reset the flag to null, so a generic record that follows a
                    // non-matching one cancels that false.
                    if (quotaRecord.getId() == null && (salesOfficeHasRecord == null || !salesOfficeHasRecord)) {
                        finalList.add(quotaRecord);
                        salesOfficeHasRecord = null;
                    } else {
                        // After a match the flag is true and every later type 2 record is ignored,
                        // whether or not its id is null.
                        if (salesOfficeHasRecord == null || !salesOfficeHasRecord) {
                            if (quotaRecord.getId().equals(currentPersonId)) {
                                salesOfficeHasRecord = true;
                                finalList.add(quotaRecord);
                                // a matching record replaces the generic (null id) ones of this type
                                for (Iterator<MeasureRecord> iterator = finalList.iterator(); iterator.hasNext(); ) {
                                    MeasureRecord fl = iterator.next();
                                    if (fl.getCount() == 2 && fl.getId() == null) {
                                        iterator.remove();
                                    }
                                }
                            } else {
                                // A non-matching id sets false, but a later matching or generic
                                // record can still override it, so the outcome depends on record
                                // order.
                                salesOfficeHasRecord = false;
                            }
                        }
                    }
                }
            } else if (quotaRecord.getCount() == 3) {
                // Type 3 follows the type 2 rules against currentProductId, with no shortcut for a
                // null id argument.
                if (quotaRecord.getId() == null && (priceGroupHasRecord == null || !priceGroupHasRecord)) {
                    finalList.add(quotaRecord);
                    priceGroupHasRecord = null;
                } else {
                    if (priceGroupHasRecord == null || !priceGroupHasRecord) {
                        if (quotaRecord.getId().equals(currentProductId)) {
                            priceGroupHasRecord = true;
                            finalList.add(quotaRecord);
                            for (Iterator<MeasureRecord> iterator = finalList.iterator(); iterator.hasNext(); ) {
                                MeasureRecord fl = iterator.next();
                                if (fl.getCount() == 3 && fl.getId() == null) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            priceGroupHasRecord = false;
                        }
                    }
                }
            } else if (quotaRecord.getCount() == 4) {
                // Type 4 records are always candidates and never set a flag.
                finalList.add(quotaRecord);
            }
        }
        if (!finalList.isEmpty()) {
            // Only if no flag is false is the cheapest candidate chosen; for values 12.5 and 9.456
            // with unit "kg" the result is "9.46 kg".
            if ((userHasRecord == null || userHasRecord) && ((salesOfficeHasRecord == null || salesOfficeHasRecord) && (priceGroupHasRecord == null || priceGroupHasRecord))) {
                MeasureRecord record = Collections.min(finalList, AppUtils::compareByValue);
                // English symbols force a dot separator whatever the device locale, and "#.##"
                // rounds half-even to at most two decimals with no grouping.
                DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                return String.format(Locale.getDefault(), "%s %s", df.format(record.getValue()), record.getUnit());
            } else {
                return context.getString(R.string.text_no_quota_price);
            }
        } else {
            return context.getString(R.string.text_no_quota_price);
        }
    }

    /**
     * Digits of any script become their numeric value as a Latin digit ('٣' gives '3'); otherwise
     * sep maps to '.' and neg to '-', checked in that order, and every other character is returned
     * unchanged.
     */
    public static char toLatinChar(char c, Character sep, Character neg) {
        String str = Character.isDigit(c) ? (Character.getNumericValue(c) + "") :
                sep != null
                        && sep == c ? "."
                        : neg != null
                                && neg == c ? "-"
                                : c + "";
        return str.charAt(0);
    }

    /**
     * No decimal separator is mapped here, but the locale's minus sign still becomes '-'.
     */
    public static String toEnglishDigits(String str) {
        return toEnglishNumber(str, null);
    }

    public static String toEnglishNumber(String str, @Nullable Character sep) {
        // The minus sign comes from the default locale's number format; U+2212 is used only if
        // reading it throws.
        DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getInstance()).getDecimalFormatSymbols();
        char neg = '\u2212';
        try {
            neg = symbols.getMinusSign();
        } catch (Exception ignore) {
        }

        if (str == null) {
            return null;
        }

        char[] charArr = str.replace("\u200e", "").toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : charArr) {
            builder.append(toLatinChar(c, sep, neg));
        }
        return builder.toString();
    }

    public static char toPersianDigit(char c) {
        char[] digitsArray = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
        // Parentheses are swapped, so text mirrored for right-to-left display keeps its brackets
        // facing the right way; then only ASCII digits map to Persian digits, e.g. '7' gives '۷'.
        char myChar = ')' == c ? '(' : ('(' == c ? ')' : c);
        return (((myChar >= '0') && (myChar <= '9'))
                ? digitsArray[Character.getNumericValue(myChar)] + ""
                : myChar + "").charAt(0);
    }

    /**
     * Converts character by character through toPersianDigit; null returns null and the length is
     * kept.
     */
    public static String toPersianDigits(String str) {
        if (str == null) {
            return null;
        }
        char[] charArr = str.toCharArray();
        StringBuilder builder = new StringBuilder();

        for (final char c : charArr) {
            builder.append(toPersianDigit(c));
        }
        return builder.toString();
    }

    /**
     * No truncation happens because the limit is -1; [a, b] gives "a, b".
     */
    public static <T> String joinWithComma(Iterable<T> obj) {
        return CollectionsKt.joinToString(obj, ", ", "", "", -1, "...", null);
    }

    /**
     * Every number is preceded by a space and all but the last are followed by a comma: [1, 2, 3]
     * gives " 1, 2, 3" and an empty list gives "". A null element throws when unboxed.
     */
    public static String joinIntegers(List<Integer> countA) {
        StringBuilder iaAuxList = new StringBuilder();

        for (int i = 0; i < countA.size(); i++) {
            if (i == countA.size() - 1) {
                iaAuxList.append(" ");
                iaAuxList.append(countA.get(i).intValue());
            } else {
                iaAuxList.append(" ");
                iaAuxList.append(countA.get(i).intValue());
                iaAuxList.append(",");
            }
        }
        return iaAuxList.toString();
    }

    /**
     * Sets a description on each product according to getProductsListType. "Inventory" and a null
     * type show a name looked up by product amount, "Quota" shows buildPriceText output keyed by
     * product id, and any other type joins both as "name // price". Products missing from the name
     * map get the unavailable text. BusinessException from the service is rethrown unchecked.
     */
    public static void setItemPrices(Context context, List<? extends Product2> finalProductList, Long currentPersonId, Long currentSalesOfficeId,
                                     Long currentPriceGroupId, Long currentProductId) {
        Map<Long, String> productNamesMap;

        // This call can also store a corrected setting, so it runs before any lookup.
        String productsListType = getProductsListType();
        if (productsListType != null) {
            if (productsListType.equals("Inventory")) {
                List<Long> amounts = new ArrayList<>();
                for (Product2 product : finalProductList) {
                    amounts.add(product.getAmount());
                }
                try {
                    // mapSaleNames is used only when both person and sales office are null;
                    // otherwise mapProductNames receives both ids.
                    if (currentPersonId == null && currentSalesOfficeId == null) {
                        productNamesMap = ServiceLocator.getProductService().mapSaleNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId());
                    } else {
                        productNamesMap = ServiceLocator.getProductService().mapProductNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId(), currentPersonId, currentSalesOfficeId);
                    }
                    for (Product2 product : finalProductList) {
                        if (productNamesMap.containsKey(product.getAmount())) {
                            product.setDescription(productNamesMap.get(product.getAmount()));
                        } else {
                            product.setDescription(context.getResources().getString(R.string.text_priceList_is_unavailable));
                        }
                    }
                } catch (BusinessException e) {
                    throw new RuntimeException(e);
                }
            } else if (productsListType.equals("Quota")) {
                List<Long> productIds = new ArrayList<>();
                for (Product2 product2 : finalProductList) {
                    productIds.add(product2.getId());
                }
                try {
                    LongSparseArray<List<MeasureRecord>> quotaListMap = ServiceLocator.getProductService().mapBatchPrices(productIds, SessionManager.getInstance().getCurrentUserId(), currentPriceGroupId, currentProductId, currentPersonId, currentSalesOfficeId);
                    for (Product2 product : finalProductList) {
                        // LongSparseArray.get returns null for an id without records, which
                        // buildPriceText turns into the quota-unavailable text.
                        String price = buildPriceText(context, quotaListMap.get(product.getId()), SessionManager.getInstance().getCurrentUserId(), currentProductId, currentPriceGroupId);
                        product.setDescription(price);
                    }
                } catch (BusinessException e) {
                    throw new RuntimeException(e);
                }
            } else {
                List<Long> amounts = new ArrayList<>();
                List<Long> productIds = new ArrayList<>();
                for (Product2 product : finalProductList) {
                    amounts.add(product.getAmount());
                    productIds.add(product.getId());
                }
                try {
                    if (currentPersonId == null && currentSalesOfficeId == null) {
                        productNamesMap = ServiceLocator.getProductService().mapSaleNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId());
                    } else {
                        productNamesMap = ServiceLocator.getProductService().mapProductNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId(), currentPersonId, currentSalesOfficeId);
                    }
                    LongSparseArray<List<MeasureRecord>> quotaListMap = ServiceLocator.getProductService().mapBatchPrices(productIds, SessionManager.getInstance().getCurrentUserId(), currentPriceGroupId, currentProductId, currentPersonId, currentSalesOfficeId);
                    for (Product2 product : finalProductList) {
                        // Presence in the name map decides the description, so a product with a
                        // price but no name still gets the unavailable text.
                        if (productNamesMap.containsKey(product.getAmount())) {
                            String price = buildPriceText(context, quotaListMap.get(product.getId()), SessionManager.getInstance().getCurrentUserId(), currentProductId, currentPriceGroupId);
                            String inventoryValue = productNamesMap.get(product.getAmount());
                            String description = inventoryValue + " // " + price;
                            product.setDescription(description);
                        } else {
                            product.setDescription(context.getResources().getString(R.string.text_priceList_is_unavailable));
                        }
                    }
                } catch (BusinessException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            List<Long> amounts = new ArrayList<>();
            for (Product2 product : finalProductList) {
                amounts.add(product.getAmount());
            }
            try {
                if (currentPersonId == null && currentSalesOfficeId == null) {
                    productNamesMap = ServiceLocator.getProductService().mapSaleNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId());
                } else {
                    productNamesMap = ServiceLocator.getProductService().mapProductNames(amounts, SessionManager.getInstance().getCurrentSalesOfficeId(), currentPersonId, currentSalesOfficeId);
                }
                for (Product2 product : finalProductList) {
                    if (productNamesMap.containsKey(product.getAmount())) {
                        product.setDescription(productNamesMap.get(product.getAmount()));
                    } else {
                        product.setDescription(context.getResources().getString(R.string.text_priceList_is_unavailable));
                    }
                }
            } catch (BusinessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Null returns null. The slash wrapping runs first, and bidiSpacingPattern tolerates LRO, RLO
     * and PDF marks beside digits, so spaces next to a freshly wrapped date still receive the
     * letter mark.
     */
    public static String wrapBidiDigits(String input) {
        if (input == null) {
            return null;
        }

        // 1. wrap "۱۲/۱۷" etc. in a left-to-right override
        String wrapped = persianSlashDigitsPattern.matcher(input).replaceAll("\u202D$0\u202C");

        // 2. insert ARABIC LETTER MARK (U+061C) before spaces between digits
        return bidiSpacingPattern.matcher(wrapped).replaceAll("\u061C$0");
    }

    /**
     * English symbols give comma grouping and a dot separator whatever the locale, with at most
     * two decimals rounded half-even: 1234567.891 gives "1,234,567.89" and 0.125 gives "0.12".
     * Null gives "".
     */
    public static String formatPrice(Double price) {
        if (price != null) {
            DecimalFormat format = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            return format.format(price);
        }
        return "";
    }

    public static String formatPriceDetailed(Double price) {
        if (price != null) {
            DecimalFormat format = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            // Up to six decimals and no forced zeros, so 1234.5678 gives "1,234.5678" and 5.0
            // gives "5".
            format.setMaximumFractionDigits(6);
            format.setMinimumFractionDigits(0);
            return format.format(price);
        }
        return "";
    }

    /** formatPriceDetailed for an amount the models keep as BigDecimal; a null amount gives "". */
    public static String formatPriceDetailed(java.math.BigDecimal price) {
        // doubleValue keeps only double precision, so amounts with more significant digits than a
        // double holds are rounded before formatting.
        return formatPriceDetailed(price != null ? price.doubleValue() : null);
    }

    public static int generateRandomId() {
        // The generator is seeded with the current millisecond, so two calls in the same
        // millisecond return the same value.
        return new Random(System.currentTimeMillis()).nextInt();
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        String appVersionName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an error dialog is shown and the fixed string "1234" is returned.
            UiHelper.showErrorDialog(context, R.string.text_wait_a_second, R.string.text_an_error_occurred);
            appVersionName = "1234";
        }
        return appVersionName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The alpha byte is masked off and six lowercase hex digits are produced, so opaque red
     * 0xFFFF0000 gives "#ff0000".
     */
    @SuppressLint("ResourceType")
    public static String getColorHex(Activity activity, @IdRes int color) {
        int intColor = ContextCompat.getColor(activity, color);
        return String.format(Locale.ENGLISH, "#%06x", intColor & 0x00FFFFFF);
    }

    /**
     * Ids are joined with bare commas: [1, 2, 3] gives "1,2,3" and an empty list gives ""; null
     * elements are written as "null".
     */
    public static String joinLongIds(List<Long> ids) {
        StringBuilder text = new StringBuilder();

        for (Long aLong : ids) {
            if (text.length() > 0) {
                text.append(",");
            }
            text.append(aLong);
        }
        return text.toString();
    }

    /**
     * The date is stored as text in yyyy/MM/dd form under lastBaseDataDateKey; apply writes
     * asynchronously, and getLastBaseDataDate returns "" until a date is saved.
     */
    public static void saveBaseDataDate(Context context, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String dateString = sdf.format(date);
        editor.putString(lastBaseDataDateKey, dateString);
        editor.apply();
    }

    public static String getLastBaseDataDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(lastBaseDataDateKey, "");
    }

    /**
     * Same storage rules as saveBaseDataDate, under the customer-data key.
     */
    public static void saveCustomerDataDate(Context context, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String dateString = sdf.format(date);
        editor.putString(lastCustomerDataDateKey, dateString);
        editor.apply();
    }

    public static String getLastCustomerDataDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(lastCustomerDataDateKey, "");
    }

    /**
     * Both values are written in one editor and one apply, so readers see them change together.
     */
    public static void setProgressState(Context context, boolean progressIsShowing, int messageId) {
        SharedPreferences prefs = context.getSharedPreferences(basePrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(progressShowingKey, progressIsShowing);
        editor.putInt(progressMessageIdKey, messageId);
        editor.apply();
    }

    public static boolean isProgressShowing(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(basePrefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(progressShowingKey, false);
    }

    /**
     * Builds the allowed list from the readiness checks: "Inventory", "Quota", and
     * "QuotaInventory" only when both are allowed. It then reads the stored choice for the current
     * user. If exactly one type is allowed, or several are and the stored value is not among them,
     * the first allowed type is stored and read back. With nothing allowed the stored value,
     * possibly null, is returned untouched.
     */
    public static String getProductsListType() {
        SettingsService settingsService = ServiceLocator.getSettingsService();
        long currentUserId = SessionManager.getInstance().getCurrentUserId();
        String productsListType;
        List<String> typeList = new ArrayList<>();
        if (ReadinessChecks.canViewInventoryRemaining()) {
            typeList.add("Inventory");
        }
        if (ReadinessChecks.canViewProductsQuota()) {
            typeList.add("Quota");
        }
        if (ReadinessChecks.canViewInventoryRemaining() && ReadinessChecks.canViewProductsQuota()) {
            typeList.add("QuotaInventory");
        }
        productsListType = settingsService.findSettingText("ProductsListInformationType", currentUserId);
        // get(0) cannot fail because this branch needs at least one allowed type; with both checks
        // passing the default becomes "Inventory".
        if (typeList.size() == 1 || (typeList.size() > 1 && !typeList.contains(productsListType))) {
            try {
                settingsService.setSettingWithOwner("ProductsListInformationType", typeList.get(0), currentUserId);
            } catch (BusinessException ignored) {
            }
            productsListType = settingsService.findSettingText("ProductsListInformationType", currentUserId);
        }
        return productsListType;
    }

    /**
     * Null and empty strings are returned as is, and text that isNumeric rejects, such as "1,234",
     * is returned unchanged. Numeric text is parsed as a double and regrouped with up to six
     * decimals: "1234.5" gives "1,234.5".
     */
    public static String formatDecimal(String value) {
        if (value != null) {
            if (value.isEmpty()) {
                return value;
            }
            DecimalFormat format = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            format.setMaximumFractionDigits(6);
            format.setMinimumFractionDigits(0);
            if (isNumeric(value)) {
                value = format.format(Double.parseDouble(toEnglishNumber(value, format.getDecimalFormatSymbols().getDecimalSeparator())));
            }
        }
        return value;
    }

    /**
     * At most scale decimals are allowed, but the minimum is the absolute scale of the parsed
     * value, and raising the minimum above the maximum also raises the maximum. So "1234.50" with
     * scale 1 keeps "1,234.50", while "1234.5" with scale 2 gives "1,234.5"; "1E+3" has scale -3
     * and gives "1,000.000".
     */
    public static String formatDecimalWithScale(String value, int scale) {
        if (value != null) {
            if (value.isEmpty()) {
                return value;
            }
            DecimalFormat format = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            format.setMaximumFractionDigits(scale);
            if (isNumeric(value)) {
                BigDecimal bigDecimal = new BigDecimal(toEnglishNumber(value, format.getDecimalFormatSymbols().getDecimalSeparator()));
                format.setMinimumFractionDigits(Math.abs(bigDecimal.scale()));
                value = format.format(bigDecimal);
            }
        }
        return value;
    }

    /**
     * Writes numeric text without grouping, with at least one integer digit and up to six decimals
     * rounded half-even: "  0012.3400 " gives "12.34", ".5" gives "0.5" and "1.23456789" gives
     * "1.234568". Beyond 22 integer digits only the lowest 22 are shown.
     */
    public static String formatPlainDecimal(String value) {
        if (value != null) {
            if (value.isEmpty()) {
                return value;
            }
            if (isNumeric(value)) {
                BigDecimal decimal;
                try {
                    // BigDecimal rejects some forms that isNumeric accepts, such as "NaN", "0x1p3"
                    // or "2f", and those are returned unchanged.
                    decimal = new BigDecimal(value.trim());
                } catch (NumberFormatException e) {
                    return value;
                }
                DecimalFormat format = new DecimalFormat();
                format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(6);
                format.setMinimumIntegerDigits(1);
                format.setMaximumIntegerDigits(22);
                format.setGroupingUsed(false);
                value = format.format(decimal);
            }
        }
        return value;
    }

    public static String removeCommas(String value) {
        // A null value throws; only ASCII commas are removed.
        return value.replace(",", "");
    }

    /**
     * No grouping and at most two decimals rounded half-even: 2.345 gives "2.34" and 10 gives
     * "10".
     */
    public static String formatBigDecimal(BigDecimal bigDecimal) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return decimalFormat.format(bigDecimal);
    }

    @Nullable
    public static String calculateDiscountPercent(@Nullable String Total, @Nullable String reducedPrice) {
        DecimalFormat format = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        if (Total == null || Total.isEmpty()
                || reducedPrice == null || reducedPrice.isEmpty()) {
            return null;
        }
        double total = Double.parseDouble(toEnglishNumber(Total, format.getDecimalFormatSymbols().getDecimalSeparator()));
        double priceNumber = Double.parseDouble(toEnglishNumber(reducedPrice, format.getDecimalFormatSymbols().getDecimalSeparator()));

        return formatPrice(((total - priceNumber) / total) * 100);
    }
}
