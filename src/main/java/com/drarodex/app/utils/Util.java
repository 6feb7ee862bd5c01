/*
 * Groups stateless helpers used across the app: minute counts become texts that carry a sign, wrap
 * at midnight and give an empty text for negative (unset) values; dates format in GMT; share
 * targets are found through the package manager; and files are copied with both streams closed at
 * the end. No call depends on an earlier one.
 */
package com.drarodex.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.model.PInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for durations, times of day, dates, files and small UI tasks. Durations and
 * times of day are counted in minutes.
 */
public class Util {

    /**
     * Tag under which Log writes its debug lines.
     */
    private static final String TAG = "MyOvertime";

    private static final String FAQ_URL = "https://www.example.com/myovertime/faq";
    private static final String SUPPORT_URL = "https://www.example.com/myovertime/support";
    private static final String PRIVACY_URL = "https://www.example.com/myovertime/privacy";
    /**
     * Completed with the app's package name in getSTLink.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private Util() {
    }

    public static void Log(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void showShortToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
     */
    public static int convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /**
     * Not rounded, so a pixel count that does not match the density gives a fractional dp.
     */
    public static float convertPixelsToDp(int px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.density;
    }

    /**
     * Example: 90 gives 1.5.
     */
    public static float convertMinToHour(int minutes) {
        return minutes / 60f;
    }

    /**
     * [hours, minutes] of a minute count. A negative count (unset) gives [0, 0].
     */
    public static int[] getHourMinute(int minutes) {
        if (minutes < 0) {
            return new int[]{0, 0};
        }
        // Example: 125 gives [2, 5].
        return new int[]{minutes / 60, minutes % 60};
    }

    public static int getHoursToMinute(int hour, int minute) {
        return hour * 60 + minute;
    }

    /**
     * Always uses the hours-and-minutes styles, never decimal hours.
     */
    public static String convertPeriodToString(long minutes, int totalValueFormat) {
        return convertPeriodToString(minutes, false, totalValueFormat);
    }

    /**
     * Signed duration text. highFormat (time style 2) gives decimal hours with two decimals, e.g.
     * -90 gives "-1.50". Otherwise totalValueFormat 1 gives "-1h 30m" and any other value (0 is the
     * default) gives "-1:30".
     */
    public static String convertPeriodToString(long minutes, boolean highFormat, int totalValueFormat) {
        // The sign is split off so hours and minutes are built from the absolute value; otherwise
        // -90 would show as -1 and -30 minutes.
        String sign = minutes < 0 ? "-" : "";
        long period = Math.abs(minutes);
        if (highFormat) {
            return sign + String.format(Locale.US, "%.2f", period / 60.0);
        }
        long hours = period / 60;
        long mins = period % 60;
        if (totalValueFormat == 1) {
            // Example: 65 gives "1h 05m"; minutes are always two digits.
            return sign + hours + "h " + String.format(Locale.US, "%02dm", mins);
        }
        return sign + hours + ":" + String.format(Locale.US, "%02d", mins);
    }

    /**
     * Minute of the day as "HH:mm". 1440 shows as "00:00"; a negative (unset) time gives "".
     */
    public static String getTimeString(int minuteOfDay) {
        if (minuteOfDay < 0) {
            return "";
        }
        // The modulo lets times that run to or past midnight show as the next day's clock time,
        // e.g. 1500 gives "01:00".
        int time = minuteOfDay % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
    }

    /**
     * Minute of the day as "h:mm AM" / "h:mm PM" with the locale's AM/PM strings; a negative (unset)
     * time gives "".
     */
    public static String getTimeStringIn12HourFormat(int minuteOfDay) {
        if (minuteOfDay < 0) {
            return "";
        }
        int time = minuteOfDay % (24 * 60);
        int hour = time / 60;
        String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
        // Hour 0 and hour 12 both show as 12, so 0 gives "12:00 AM" and 780 gives "1:00 PM".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // The locale's first AM/PM string is used before noon and the second from noon on.
        return String.format(Locale.US, "%d:%02d ", hour12, time % 60) + amPm[hour < 12 ? 0 : 1];
    }

    /**
     * Minute of the day as decimal hours, e.g. 510 gives "8.50"; a negative (unset) time gives "".
     */
    public static String getTimeStringInDecimal(int minuteOfDay) {
        if (minuteOfDay < 0) {
            return "";
        }
        int time = minuteOfDay % (24 * 60);
        // The modulo keeps 1440 at "0.00", matching getTimeString.
        return String.format(Locale.US, "%.2f", time / 60.0);
    }

    /**
     * Multiplier with up to three decimals, e.g. 1.5 gives "1.5" and 1.025 gives "1.025".
     */
    public static String formatHourlyRate(float rate) {
        // The pattern drops trailing zeros; the decimal separator comes from the default locale.
        return new DecimalFormat("0.###").format(rate);
    }

    /**
     * Schedule dates are midnight GMT of the local day, so the formats work in GMT.
     */
    public static DateFormat getDateShortFormat() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        // Without GMT, a midnight-GMT date could show as the previous day in time zones west of
        // GMT.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static DateFormat getLongDateFormat(Context context) {
        DateFormat format = android.text.format.DateFormat.getLongDateFormat(context);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String firstCharterToUpper(String text) {
        // Null and empty texts are returned as they are.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only the first character changes; the rest keeps its case.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String getFirstLetterCapitalized(String text) {
        return firstCharterToUpper(text);
    }

    /**
     * Example: {true, false} with "," gives "true,false"; an empty array gives "".
     */
    public static String join(boolean[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String getFAQLangUrl(Context context) {
        return FAQ_URL;
    }

    public static String getSupportLangUrl(Context context) {
        return SUPPORT_URL;
    }

    public static String getPrivacyLangUrl(Context context) {
        return PRIVACY_URL;
    }

    /**
     * Store page address of whichever package the context belongs to.
     */
    public static String getSTLink(Context context) {
        return PLAY_STORE_URL + context.getPackageName();
    }

    /**
     * The ACTION_SEND_MULTIPLE activity of an installed package, or null when the name is empty or
     * no such activity is installed.
     */
    public static PInfo getPInfo(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);

        PackageManager packageManager = context.getPackageManager();
        // Matches only activities of that package that accept several plain-text items.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
        if (resInfo == null || resInfo.isEmpty()) {
            return null;
        }
        // With several matching activities the first one the package manager returns is used.
        ResolveInfo ri = resInfo.get(0);
        PInfo info = new PInfo();
        info.appname = ri.activityInfo.loadLabel(packageManager).toString();
        info.pname = ri.activityInfo.packageName;
        info.icon = ri.activityInfo.loadIcon(packageManager);
        info.activityName = ri.activityInfo.name;
        return info;
    }

    /**
     * Puts an empty ".nomedia" file in the output folder so the media scanner skips it.
     */
    public static void markHomeDirectoryAsNoMedia() {
        File noMedia = new File(FileUtil.getOutputDirectory(MyOvertimeApplication.get()), ".nomedia");
        try {
            // Returns false without error when the file already exists, so repeated calls change
            // nothing; an IOException is only printed.
            noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out;
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        copyFile(in, out);
    }

    /**
     * Copies all bytes and closes both streams.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            // Reads until read returns -1 and writes only the bytes actually read, so a short last
            // chunk is not padded.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            // Nested finally blocks close the output even when closing the input throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
