/*
 * Static helpers for an Android app covering fade animations, toasts, one-shot alarms, shared
 * preferences, relative date text, bitmap loading and small string utilities. The app context and
 * resources come from MyApp once, when the class loads, and most methods reuse that context.
 * setAlarm, isAlarmSet and cancelAlarm each build the same intent (action = package name + alert
 * number, target MyAlarmReceiver, request code 0), so the system matches them to the same
 * PendingIntent. Every makeToast overload ends in the three-argument version, which records each
 * toast in a shared list that clearOldToasts prunes and cancelAllToasts empties. loadBitmapFromUrl
 * installs MyResponseCache as the process-wide default cache only for one fetch.
 */
package sfm.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.MalformedURLException;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import sfm.android.MyAlarmReceiver;
import sfm.android.MyApp;
import sfm.android.model.ScheduleItem;

/**
 * Apart from three static nested classes, the two AsyncTask subclasses are inner classes, so
 * creating one needs an enclosing Util instance.
 */
public class Util {
    private static final String TAG = "SPORTFM";

    /**
     * Resolved during class initialisation, so MyApp must already hold its context when Util is
     * first touched.
     */
    private static Resources res = MyApp.getAppContext().getResources();
    private static Configuration config = res.getConfiguration();
    /**
     * Holds the last intent that setAlarm scheduled; setAlarm is the only place that writes it.
     */
    private static Intent oldIntent;
    /**
     * Toasts shown by makeToast. They are added on the main thread inside the posted runnable,
     * pruned by clearOldToasts and emptied by cancelAllToasts.
     */
    static List<Toast> toasts = new ArrayList<>();
    /**
     * Captured once at class load; methods that use this field never see a later change to MyApp's
     * context.
     */
    static Context appContext = MyApp.getAppContext();

    /**
     * Uses a default fade of 1000 ms.
     */
    public static void alphaHideView(View v) {
        alphaHideView(v, 1000);
    }

    public static void alphaShowView(View view) {
        alphaShowView(view, 1000);
    }

    /**
     * Parses the item's "HH:mm" time and copies the hour and minute onto a calendar for the
     * current day. Seconds and milliseconds keep their current values. For example, "18:30" gives
     * today at 18:30. Returns null when the text does not parse.
     */
    public static Calendar calendarFromScheduleItem(ScheduleItem item) {
        String hourminute = item.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date d = sdf.parse(hourminute);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, d.getHours());
            cal.set(Calendar.MINUTE, d.getMinutes());
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the intent exactly as setAlarm does, with the same action, component and request
     * code 0, so getBroadcast returns the matching PendingIntent; extras play no part in the
     * match. Cancelling the PendingIntent as well as the alarm lets isAlarmSet report false
     * afterwards.
     */
    public static void cancelAlarm(int alertNumber) {
        Context appContext = MyApp.getAppContext();
        String packageName = appContext.getPackageName();
        Intent intent = new Intent(packageName + alertNumber);
        intent.setClass(appContext, MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Walks from the end, so removing an element never shifts the indices still to be visited.
     */
    public static void cancelAllToasts() {
        if (toasts != null)
            for (int i = toasts.size() - 1; i >= 0; i--) {
                Toast toast = toasts.get(i);
                toast.cancel();
                toasts.remove(toast);
            }
    }

    /**
     * Returns true only when the view's current drawable shares its ConstantState object with a
     * freshly loaded copy of the resource. The comparison is by reference, not by pixels. Returns
     * false for a null context, a null view or a view without a drawable. On API 21 and later the
     * resource is loaded with the context theme.
     */
    @SuppressLint("NewApi")
    public static boolean checkImageResource(Context ctx, ImageView imageView, int imageResource) {
        boolean result = false;
        if (ctx != null && imageView != null && imageView.getDrawable() != null) {
            Drawable.ConstantState constantState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                constantState = ctx.getResources().getDrawable(imageResource, ctx.getTheme()).getConstantState();
            } else {
                constantState = ctx.getResources().getDrawable(imageResource).getConstantState();
            }

            if (imageView.getDrawable().getConstantState() == constantState) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only an exception thrown while touching the toast's view removes the toast; the isShown
     * result itself is ignored.
     */
    private static void clearOldToasts() {
        if (toasts != null)
            for (int i = 0; i < toasts.size(); i++) {
                Toast toast = toasts.get(i);
                try {
                    toast.getView().isShown();
                } catch (Exception e) {
                    toasts.remove(toast);
                }
            }
    }

    /**
     * Splits date2 minus date1 into whole units, from DAYS down to NANOSECONDS, because the
     * TimeUnit enum order is reversed. Each unit takes the whole part of what remains. Example:
     * 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, with micro and nano 0. The
     * finer units are always 0 because the input is in whole milliseconds. A negative difference
     * gives non-positive parts, because convert truncates toward zero. LinkedHashMap keeps this
     * largest-first order for callers.
     */
    public static Map<TimeUnit, Long> computeDateDiff(Date date1, Date date2) {
        long diffInMillies = date2.getTime() - date1.getTime();
        List<TimeUnit> units = new ArrayList<>(EnumSet.allOf(TimeUnit.class));
        Collections.reverse(units);
        Map<TimeUnit, Long> result = new LinkedHashMap<>();
        long milliesRest = diffInMillies;
        for (TimeUnit unit : units) {
            long diff = unit.convert(milliesRest, TimeUnit.MILLISECONDS);
            long diffInMilliesForUnit = unit.toMillis(diff);
            milliesRest = milliesRest - diffInMilliesForUnit;
            result.put(unit, diff);
        }
        return result;
    }

    /**
     * NFD decomposition splits an accented character into its base letter plus combining marks,
     * and the regex then deletes the marks, so "é" becomes "e". Characters with no decomposition
     * pass through unchanged.
     */
    public static String deAccent(String str) {
        String normalize = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(normalize).replaceAll("");
    }

    /**
     * Multiplies by the display density and adds 0.5 so that the int cast rounds to nearest. For
     * example, 3 dp at density 1.5 gives 4.5 + 0.5, which is 5 px. Returns 0 when MyApp has no
     * context.
     */
    public static int dpInPx(int dp) {
        Context context = MyApp.getAppContext();
        if (context == null) return 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * Reads ActivityThread's internal activity map by reflection and returns the activity of the
     * first record whose paused flag is false. If several are unpaused, the map's iteration order
     * decides which one is returned. Any reflective failure is caught and yields null.
     */
    public static Activity getActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Free space of the volume holding the app's external files directory, integer-divided to
     * whole MiB, so anything below 1 MiB reads as 0.
     */
    public static long getAvailableExternalStorageSize() {
        String sdCardPath = appContext.getExternalFilesDir(null).toString();
        File sfmFolder = new File(sdCardPath);
        long freeSpace = sfmFolder.getFreeSpace();
        return freeSpace / (1024 * 1024); // roughly...
    }

    /**
     * Free space of the volume holding the app's cache directory, truncated to whole MiB.
     */
    public static long getAvailableForCachingMemory() {
        File folder = new File(appContext.getCacheDir().toString());
        long freeSpace = folder.getFreeSpace();
        return freeSpace / (1024 * 1024); // roughly...
    }

    /**
     * Free space of the volume holding the app's internal files directory, truncated to whole MiB.
     */
    public static long getAvailableInternalStorageSize() {
        File sfmFolder = new File(appContext.getFilesDir().getAbsoluteFile().toString());
        long freeSpace = sfmFolder.getFreeSpace();
        return freeSpace / (1024 * 1024); // roughly...
    }

    /**
     * System-wide available RAM as reported by ActivityManager, truncated to whole MiB.
     */
    public static long getAvailableMemory() {
        Context context = MyApp.getAppContext();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / (1024 * 1024);
        return availableMegs;
    }

    /**
     * Maps content-language number 1 to "el" and every other number to "en".
     */
    public static String getContentLanguageElEn(Context ctx) {
        String language = "el";
        if (getContentLanguageNumber(ctx) != 1) {
            language = "en";
        }
        return language;
    }

    /**
     * Same rule as getContentLanguageElEn, but returns "gr" instead of "el" for number 1.
     */
    public static String getContentLanguageGrEn(Context ctx) {
        String language = "gr";
        if (getContentLanguageNumber(ctx) != 1) {
            language = "en";
        }
        return language;
    }

    /**
     * The "language" preference is stored as a numeric string; when it is missing, the device
     * locale decides through getDefaultContentLanguageNumber. A non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    public static int getContentLanguageNumber(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = preferences.getString("language", getDefaultContentLanguageNumber());
        return Integer.parseInt(string);
    }

    /**
     * "1" when the device language is "el", otherwise "2"; getContentLanguageNumber parses this
     * string.
     */
    public static String getDefaultContentLanguageNumber() {
        String currentLang = Locale.getDefault().getLanguage();
        String language;
        if (currentLang.equals("el")) {
            language = "1";
        } else
            language = "2";
        return language;
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 into the public Downloads directory under a
     * millisecond-timestamp name and returns a file Uri. Returns null on any IOException.
     */
    public static Uri getLocalJpgUri(Bitmap icon) {
        Uri bmpUri = null;
        try {
            String fileName = "sportfm_shared_" + System.currentTimeMillis() + ".jpg";
            String downloadSubDir = Environment.DIRECTORY_DOWNLOADS;
            File file = new File(Environment.getExternalStoragePublicDirectory(downloadSubDir), fileName);
            FileOutputStream out = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Builds 10 characters from the 62-character alphabet. nextFloat lies in [0, 1), so the index
     * always falls in 0..61.
     */
    public static String getSaltString() {
        String SALTCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    /**
     * Looks up the platform dimension by name; returns 0 when the identifier is not found.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves actionBarSize against the given context's theme; getDimension falls back to 0 when
     * the attribute is absent. recycle must follow the read, because the TypedArray cannot be used
     * afterwards.
     */
    public static int getToolbarHeight(Context context) {
        // Calculate ActionBar height
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Tries "dd/MM/yyyy HH:mm" first and "yyyy-MM-dd HH:mm" second, both read in the EET zone. If
     * neither parses, the input string is returned unchanged instead of a relative time.
     */
    public static String howLongAgo(String s) {
        String duration = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("EET"));
        Date pubDate;
        try {
            pubDate = sdf.parse(s);
            duration = howLongAgo(pubDate);
        } catch (ParseException e) {
            e.printStackTrace();

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("EET"));
            try {
                pubDate = sdf.parse(s);
                duration = howLongAgo(pubDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
                duration = s;
            }
        }

        return duration;
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null unless a PendingIntent with the same action,
     * component and request code already exists, so nothing is created by the check itself.
     */
    public static boolean isAlarmSet(int alertNumber) {
        String packageName = appContext.getPackageName();
        Intent intent = new Intent(packageName + alertNumber);
        intent.setClass(appContext, MyAlarmReceiver.class);
        return (PendingIntent.getBroadcast(appContext, 0,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null);
    }

    /**
     * True only when the calendar's instant is strictly later than now, compared to the
     * millisecond.
     */
    public static boolean isCalendarInTheFuture(Calendar cal) {
        return cal.getTime().after(new Date());
    }

    /**
     * False when there is no active network or when it is not yet connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Compares raw pixels, not dp, against 320. widthPixels follows the current orientation.
     */
    public static boolean isScreenLargerThan320px(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        return screenWidth > 320;
    }

    /**
     * Returns null for a malformed URL, an IOException, or data that BitmapFactory cannot decode.
     * Setting the default ResponseCache changes process-wide state, so the finally block always
     * resets it to null.
     */
    public static Bitmap loadBitmapFromUrl(Context context, String bmpUrl, boolean withCache) {
        Bitmap b;
        URL url;
        try {
            url = new URL(bmpUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        b = null;
        try {
            URLConnection urlConnection = url.openConnection();
            File httpCacheDir = context.getCacheDir();
            // Installing the cache before getContent lets the connection consult
            // MyResponseCache.get and store the body through put.
            ResponseCache.setDefault(new MyResponseCache(httpCacheDir));
            urlConnection.setUseCaches(true);
            if (!withCache) {
                // MyResponseCache.get sees this header and returns null, forcing a network fetch;
                // put still writes the fresh body to the cache file.
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
            }
            InputStream in = (InputStream) urlConnection.getContent();
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ResponseCache.setDefault(null);
        }
        if (b != null && b instanceof Bitmap) {
            return b;
        } else {
            return null;
        }
    }

    public static void log(String text) {
    }

    /**
     * Error-level logcat output under the class's fixed TAG.
     */
    public static void logE(String text) {
        Log.e(TAG, text);
    }

    /**
     * Resolves the string through the application context, then uses the default gravity.
     */
    public static void makeToast(int resourceId) {
        makeToast(appContext, appContext.getString(resourceId));
    }

    /**
     * Puts the separator only between elements, so ["a","b","c"] with "," gives "a,b,c". A null or
     * empty list gives "".
     */
    public static String mergeStr(List<String> list, String separator) {
        if (list != null && list.size() > 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                result.append(list.get(i));
                if (i < list.size() - 1) {
                    result.append(separator);
                }
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Returns the index of the nth occurrence, counting from 1. Each search starts one character
     * after the previous match, so overlapping matches count: ("aaa", "aa", 2) gives 1. Returns -1
     * when there are fewer than n matches. Any n of 1 or less returns the first match.
     */
    public static int ordinalIndexOf(String str, String substr, int n) {
        int pos = str.indexOf(substr);
        while (--n > 0 && pos != -1)
            pos = str.indexOf(substr, pos + 1);
        return pos;
    }

    /**
     * Replaces only the nth non-overlapping occurrence, counting from 1, because each search
     * resumes after the previous match. For example, ("a-b-c", "-", "+", 2) gives "a-b+c". With
     * fewer than n matches, or n of 0 or less, the loop ends at -1 and s comes back unchanged.
     */
    public static String ordinalReplace(String s, String stringToFind, String replacement, int n) {
        int pos1, pos2 = 0, count = 0;
        while (true) {
            pos1 = s.indexOf(stringToFind, pos2);
            if (pos1 == -1) {
                break;
            } else {
                if (++count == n) break;
                pos2 = pos1 + stringToFind.length();
            }
        }
        if (pos1 != -1)
            s = s.substring(0, pos1) + replacement + s.substring(pos1 + stringToFind.length());
        return s;
    }

    /**
     * Null both when the key is absent and when the application context is null.
     */
    public static String readPref(String key) {
        String pref;
        if (appContext != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, null);
        } else {
            pref = null;
        }
        return pref;
    }

    /**
     * apply commits in memory at once and writes to disk asynchronously.
     */
    public static void removePref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key).apply();
    }

    /**
     * Scales so that the longer side becomes max_size and the other side keeps the aspect ratio.
     * For example, 800x600 with max 200 gives 200x150. Square images take the portrait branch.
     * Smaller images are scaled up as well.
     */
    public static Bitmap resizeBitmap(Bitmap b, int max_size) {
        int width = b.getWidth();
        int height = b.getHeight();
        // Treats a zero dimension as 1x1, so the divisions below never divide by zero.
        if (width == 0 || height == 0) {
            width = 1;
            height = 1;
        }
        int newWidth;
        int newHeight;
        if (width > height) {
            // landscape
            newWidth = max_size;
            newHeight = (int) ((float) height * max_size) / width;
        } else {
            // portrait or square
            newWidth = (int) ((float) width * max_size) / height;
            newHeight = max_size;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);
        return scaledBitmap;
    }

    /**
     * Rounds to one decimal place.
     */
    public static double roundUp(double d) {
        return roundUp(d, 1);
    }

    /**
     * Stores the value as a string in the default preferences; apply writes asynchronously.
     */
    public static void savePref(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Does nothing when `when` is null. Otherwise schedules a one-shot RTC_WAKEUP alarm at when's
     * epoch milliseconds. The action includes alertNumber, so alarms with different numbers
     * coexist. Setting again with the same number matches the existing PendingIntent:
     * FLAG_UPDATE_CURRENT refreshes its extras, and AlarmManager replaces the earlier alarm.
     */
    public static void setAlarm(int alertNumber, String title, String text, Date when) {
        if (when != null) {
            String packageName = appContext.getPackageName();
            Context appContext = MyApp.getAppContext();
            Intent intent = new Intent(packageName + alertNumber);
            intent.setClass(appContext, MyAlarmReceiver.class);
            intent.putExtra("alertTitle", title);
            intent.putExtra("alertContent", text);
            intent.putExtra("alertNumber", alertNumber);
            // Lets the broadcast also reach the receiver while the app is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, when.getTime(), pendingIntent);
            oldIntent = intent;
        }
    }

    /**
     * Below Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation with fillAfter
     * holds the view at the requested alpha.
     */
    public static void setAlpha(View v, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final AlphaAnimation animation = new AlphaAnimation(alpha, alpha); //to change visibility
            animation.setDuration(0);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        } else {
            v.setAlpha(alpha);
        }
    }

    /**
     * Changes only the JVM default locale, which getLocale, howLongAgo(Date) and
     * getDefaultContentLanguageNumber read. The Resources configuration is left as is.
     */
    public static void setLocale(@NonNull Locale locale) {
        Locale.setDefault(locale);
    }

    /**
     * Both buttons have empty listeners, so either one just dismisses the dialog. The Material
     * alert theme is used on API 21 and later.
     */
    public static void showDialog(Context ctx, String text) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }
        builder.setTitle("Info")
                .setMessage(text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * "SHA" is SHA-1. Base64.DEFAULT appends a line break.
     */
    public static void showHash() {
        log("---------------------- hash key --------------------------");
        try {
            Context appContext = MyApp.getAppContext();
            String packageName = appContext.getPackageName();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Digests each signing certificate's bytes separately and passes the Base64 text to
            // log. A failure in the lookup or the digest is caught and sent to log.
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                log("hash key:" + new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT)));
            }

        } catch (PackageManager.NameNotFoundException e) {
            log("name not found: " + e.toString());

        } catch (NoSuchAlgorithmException e) {
            log("no such an algorithm:" + e.toString());
        } catch (Exception e) {
            log("exception" + e.toString());
        }
    }

    /**
     * split takes a regular expression, so delimiters such as "." or "|" must be escaped, and
     * trailing empty strings are dropped. The list from Arrays.asList is fixed-size, so add and
     * remove throw.
     */
    public static List<String> splitStr(String str, String delimiter) {
        return Arrays.asList(str.split(delimiter));
    }

    /**
     * Frames the stack trace between "------" lines ending in CRLF. Any failure yields a fixed
     * fallback string.
     */
    public static String stack2string(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return "------\r\n" + sw.toString() + "------\r\n";
        } catch (Exception e2) {
            return "bad stack2string";
        }
    }

    public static String toGreeklish(String text) {
        Map<Character, String> map = new HashMap<>();
        String alpha = "\u03b1"; //a
        map.put(alpha.charAt(0), "a");
        String beta = "\u03b2"; //b
        map.put(beta.charAt(0), "b");
        String gamma = "\u03b3"; //g
        map.put(gamma.charAt(0), "g");
        String delta = "\u03b4"; //d
        map.put(delta.charAt(0), "d");
        String epsilon = "\u03b5"; //e
        map.put(epsilon.charAt(0), "e");
        String zeta = "\u03b6"; //z
        map.put(zeta.charAt(0), "z");
        String yita = "\u03b7"; //i
        map.put(yita.charAt(0), "i");
        String theta = "\u03b8"; //th
        map.put(theta.charAt(0), "th");
        String iota = "\u03b9"; //i
        map.put(iota.charAt(0), "i");
        String kappa = "\u03ba"; //k
        map.put(kappa.charAt(0), "k");
        String lambda = "\u03bb"; //l
        map.put(lambda.charAt(0), "l");
        String mi = "\u03bc"; //m
        map.put(mi.charAt(0), "m");
        String ni = "\u03bd"; //n
        map.put(ni.charAt(0), "n");
        String ksi = "\u03be"; //ks
        map.put(ksi.charAt(0), "ks");
        String omikron = "\u03bf"; //o
        map.put(omikron.charAt(0), "o");
        String pi = "\u03c0"; //p
        map.put(pi.charAt(0), "p");
        String ro = "\u03c1"; //r
        map.put(ro.charAt(0), "r");
        String sigma = "\u03c3"; //s
        map.put(sigma.charAt(0), "s");
        String taf = "\u03c4"; //t
        map.put(taf.charAt(0), "t");
        String ypsilon = "\u03c5"; //y
        map.put(ypsilon.charAt(0), "y");
        String fi = "\u03c6"; //f
        map.put(fi.charAt(0), "f");
        String xi = "\u03c7"; //ch
        map.put(xi.charAt(0), "ch");
        String psi = "\u03c8"; //ps
        map.put(psi.charAt(0), "ps");
        String omega = "\u03c9"; //w
        map.put(omega.charAt(0), "w");
        String letter_final_sigma = "\u03c2"; //s
        map.put(letter_final_sigma.charAt(0), "s");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            Character key = text.charAt(i);
            String value = map.get(key);
            if (value == null) value = key.toString();
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Greedy word wrap. Words stay on the current line while its length, including the joining
     * space, is at most pos; otherwise a newline starts the next line. Example: "aa bb cc" with
     * pos 5 gives "aa bb\ncc". A word longer than pos still sits alone on its own line. Runs of
     * spaces produce empty words that are kept.
     */
    public static String wrapString(String s, int pos) {

        if (s == null) return null;
        String[] words = s.split(" ");
        // Reached only when s consists solely of spaces, since split then returns an empty array.
        if (words.length < 1) {
            return s;
        }
        StringBuilder newtext = new StringBuilder(words[0]);
        int linelen = words[0].length();

        for (int i = 1; i < words.length; i++) {
            if (linelen + 1 + words[i].length() <= pos) {
                newtext.append(" ").append(words[i]);
                linelen += 1 + words[i].length();
            } else {
                newtext.append("\n").append(words[i]);
                linelen = words[i].length();
            }
        }
        return newtext.toString();
    }

    /**
     * Sets the view visible first so that the 1-to-0 fade can be seen. fillAfter holds it
     * transparent until ListenerToHide sets GONE and detaches the animation.
     */
    public static void alphaHideView(View v, int durationMillis) {
        v.setVisibility(View.VISIBLE);
        final AlphaAnimation animation = new AlphaAnimation(1, 0); //to change visibility
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        v.startAnimation(animation);
        animation.setAnimationListener(new ListenerToHide(v));
        v.invalidate();
    }

    /**
     * Fades from 0 to 1. ListenerToShow detaches the finished animation, leaving the view visible
     * at its normal alpha.
     */
    public static void alphaShowView(View v, int durationMillis) {
        v.setVisibility(View.VISIBLE);
        final AlphaAnimation animation = new AlphaAnimation(0, 1); //to change visibility
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        v.startAnimation(animation);
        animation.setAnimationListener(new ListenerToShow(v));
        v.invalidate();
    }

    /**
     * Uses the application context and the default gravity.
     */
    public static void makeToast(String message) {
        makeToast(appContext, message);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, and HALF_UP rounds it to the given
     * places. So 1.04 gives 1.0 at one place, while 1.005, stored just below itself, gives 1.0 at
     * two places.
     */
    public static double roundUp(double value, int places) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static void makeToast(Context ctx, int resourceId) {
        makeToast(ctx, ctx.getString(resourceId), Gravity.NO_GRAVITY);
    }

    public static void makeToast(Context ctx, String message) {
        makeToast(ctx, message, Gravity.NO_GRAVITY);
    }

    public static void makeToast(Context ctx, int resourceId, int gravity) {
        makeToast(ctx, ctx.getString(resourceId), gravity);
    }

    /**
     * Returns silently on a null context or message. Posting to the main looper lets callers use
     * this from any thread. The toast is built on MyApp's context, so ctx serves only for the null
     * check. The text is centred, a tap on it cancels the toast, and the toast sits 20 px from the
     * gravity edge. clearOldToasts runs before each new toast is added to the list.
     */
    public static void makeToast(final Context ctx, final String message, final int gravity) {
        if (ctx == null) return;
        if (message == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                clearOldToasts();
                final Toast toast = Toast.makeText(MyApp.getAppContext(), null, Toast.LENGTH_LONG);
                ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
                // tapping the toast dismisses it
                ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toast.cancel();
                    }
                });
                toast.setText(message);
                toast.setGravity(gravity, 0, 20);
                toast.show();
                toasts.add(toast);
            }
        });
    }

    public static String howLongAgo(Date date) {
        String relativeTime = (String) DateUtils.getRelativeTimeSpanString(date.getTime());
        if (getLocale().getLanguage().equals("el")) {
            String replace = "\u03b1\u03c0\u03cc ";
            relativeTime = relativeTime.replace(replace, "");
        }
        return relativeTime;
    }

    /**
     * Downloads and decodes the first URL off the UI thread, then sets the result on the view in
     * onPostExecute. Any failure yields null, which clears the image.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    /**
     * doInBackground blocks on lockObj for up to delayMilliseconds. cancel and doItNow notify the
     * lock to end the wait early, and shouldDoIt decides in onPostExecute whether the visibility
     * is applied. A delay of 0 makes wait() block until one of them notifies.
     */
    class SetVisibilityDelayedTask extends AsyncTask<Void, Void, Void> {
        private View v;
        private boolean shouldDoIt = true;
        private final Object lockObj = new Object();
        private int visibility;
        private long delayMilliseconds;

        public SetVisibilityDelayedTask(View v, int visibility, long delayMilliseconds) {
            this.v = v;
            this.visibility = visibility;
            this.delayMilliseconds = delayMilliseconds;
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (lockObj) {
                try {
                    lockObj.wait(delayMilliseconds);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        public void cancel() {
            shouldDoIt = false;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        public void doItNow() {
            shouldDoIt = true;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (shouldDoIt) {
                v.setVisibility(visibility);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Keeps one file per URL path in the given directory. Because "/" and "." both become "-",
     * "/img/a.png" maps to "-img-a-png". Host and query play no part in the name, so URLs that
     * share a path share a file.
     */
    static class MyResponseCache extends ResponseCache {
        final File cacheDirectory;

        public MyResponseCache(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
        }

        private String escape(String path) {
            return path.replace("/", "-").replace(".", "-");
        }

        /**
         * Returns null when the request headers carry a no-cache Cache-Control value, or when no
         * file exists for the path; the connection then goes to the network. Otherwise the file is
         * served as the body with null headers.
         */
        @Override
        public CacheResponse get(final URI uri, String requestMethod, Map<String, List<String>> requestHeaders) {
            final File file = new File(cacheDirectory, escape(uri.getPath()));
            if (requestHeaders.size() > 0
                    && requestHeaders.get("Cache-Control") != null
                    && requestHeaders.get("Cache-Control").contains("no-cache")) {
                return null;
            }
            if (file.exists()) {
                return new CacheResponse() {
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        return null;
                    }

                    @Override
                    public InputStream getBody() throws FileNotFoundException {
                        return new FileInputStream(file);
                    }
                };
            }
            return null;
        }

        /**
         * Always offers a request that writes the body to the path's file, overwriting it. On
         * abort the partial file is deleted.
         */
        @Override
        public CacheRequest put(URI uri, URLConnection urlConnection) {
            final File file = new File(cacheDirectory, escape(urlConnection.getURL().getPath()));
            return new CacheRequest() {
                @Override
                public OutputStream getBody() throws FileNotFoundException {
                    return new FileOutputStream(file);
                }

                @Override
                public void abort() {
                    file.delete();
                }
            };
        }
    }

    static class ListenerToHide implements Animation.AnimationListener {
        private View _v;

        public ListenerToHide(View v) {
            _v = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * GONE also removes the view from layout, and detaching the animation clears the held
         * fillAfter state.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            _v.setVisibility(View.GONE);
            _v.setAnimation(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    static class ListenerToShow implements Animation.AnimationListener {
        private View _v;

        public ListenerToShow(View v) {
            _v = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Detaches the finished fade so that the view no longer carries the held animation.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            _v.setAnimation(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
