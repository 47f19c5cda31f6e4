package app.logging;

import app.model2.DateRange;

import android.os.Environment;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads date ranges stored one per line as Base64 text, each decoded line holding two bracketed
 * timestamps.
 */
public class DateRangeStore {

    private static final DateRangeStore INSTANCE = new DateRangeStore();

    public static DateRangeStore getInstance() {
        return INSTANCE;
    }

    @Nullable
    private File getLogFile() {
        // The file is created empty if absent, so a first read returns an empty list rather than
        // null.
        File file = new File(Environment.getExternalStorageDirectory(), ".system1341");
        try {
            if (!file.exists()) {
                if (file.createNewFile()) {
                    return file;
                }
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private List<String> readLines() {
        List<String> lines = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            File file = getLogFile();
            if (file != null) {
                bufferedReader = new BufferedReader(new FileReader(file));
                String currentLine;
                while ((currentLine = bufferedReader.readLine()) != null) {
                    lines.add(currentLine);
                }
                return lines;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means the file could not be created or read, which is different from an empty file.
        return null;
    }

    public void clearFile() {
        File file = getLogFile();
        if (file != null) {
            file.delete();
        }
    }

    @Nullable
    public List<DateRange> readDateRanges() {
        File file = getLogFile();
        List<DateRange> dateRanges = null;
        if (file != null) {
            try {
                List<String> lines = readLines();
                if (lines == null) {
                    return null;
                }
                dateRanges = new ArrayList<>();
                for (String line : lines) {
                    // Invalid Base64 makes decode throw IllegalArgumentException, which is not
                    // caught here.
                    byte[] data = Base64.decode(line, Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    String startRange = "";
                    String endRange = "";

                    // each decoded line holds the start and end timestamps in square brackets
                    Pattern pattern = Pattern.compile("(?<=\\[)(.*?)(?=\\])");
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.find()) {
                        // The first bracketed value is the start and the second is the end; lines
                        // with fewer than two values are skipped.
                        startRange = matcher.group();
                    }
                    if (matcher.find()) {
                        endRange = matcher.group();
                    }
                    if (!startRange.isEmpty() && !endRange.isEmpty()) {
                        try {
                            // Timestamps use yyyyMMdd_HHmmss, for example 20240131_235959. A
                            // malformed value throws a RuntimeException and discards every range
                            // parsed so far.
                            Date startDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).parse(startRange);
                            Date endDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).parse(endRange);

                            DateRange dateRange = new DateRange(startDate, endDate);
                            dateRanges.add(dateRange);
                        } catch (ParseException e) {
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                }
                return dateRanges;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dateRanges;
    }
}
