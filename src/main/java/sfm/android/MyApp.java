/*
 * Application subclass that sets up process-wide services once in onCreate and holds state that
 * screens share through it: the fetched menu, the persisted favorites, the ad unit table, the
 * radio stream URL and a playing flag. Startup runs in a fixed order: the static context is
 * stored, analytics is created, and the Retrofit service is built on a cached OkHttp client. Ads,
 * radio info, initial data (or offline favorites) and push notifications follow. Every call
 * through apiService passes an application interceptor that answers from the disk cache while the
 * entry is under a minute old, and a network interceptor that rewrites response cache headers so
 * OkHttp stores them. Images go through a second client with its own, larger cache. Loads report
 * back through OnLoadListener, either at once or from a network callback.
 */
package sfm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sfm.android.model.AdUnit;
import sfm.android.model.AdUnits;
import sfm.android.model.Article;
import sfm.android.model.ContactDetailsItem;
import sfm.android.model.MainPageArrayItem;
import sfm.android.model.RadioInfo;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

/**
 * Crash reports use ACRA's dialog mode: after a crash the user sees a dialog built from these
 * string resources and can add a comment before the report is sent.
 */
@ReportsCrashes(
        formUri = "",
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = R.string.acra_dialog_comment_prompt,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogOkToast = R.string.acra_dialog_ok_toast,
        resDialogText = R.string.acra_dialog_text,
        resDialogTitle = R.string.acra_dialog_title
)
public class MyApp extends MultiDexApplication {
    public static final boolean enableErrorReporting = false;
    public static final boolean enableLog = false;
    /**
     * Set at the start of onCreate; provideApiClient and provideImageClient read it for the cache
     * directory, so neither can run before onCreate.
     */
    static Context appContext;
    public SportFmEndpointInterface apiService;
    /**
     * Ad unit configuration keyed by unit name. It is filled first from bundled defaults, then
     * overwritten entry by entry from the server, and never cleared.
     */
    public Map<String, AdUnit> adUnitsMap;
    public boolean splashScreenShown;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    /**
     * Both clients are built lazily once and shared process-wide; each owns the disk cache held in
     * the matching Cache field.
     */
    private static OkHttpClient apiHttpClient;
    private static OkHttpClient imageHttpClient;
    private InputStream imageInputStream;
    /**
     * Null until the first successful menu fetch; once set, getMainMenu answers from it without
     * another request.
     */
    private List<SMenu> mainMenu;
    /**
     * Holds flat copies of menu items, without sub-items, marked as favorite. They are kept in
     * insertion order and persisted as JSON strings.
     */
    private List<SMenu> favorites;
    private static Cache imageCache;
    private static Cache apiCache;
    private boolean isPlaying = false;
    private String streamingUrl;
    /**
     * Loaded from the preference in onCreate; when false, getMainMenu returns the menu without
     * favorites prepended.
     */
    private boolean favoritesVisible;
    /**
     * Each flag is set when its startup request in fetchInitialData finishes, whether it succeeded
     * or failed.
     */
    private boolean isExecutedGetMainMenu;
    private boolean isExecutedGetContactDetails;
    private boolean isExecutedGetMainPage;
    private ProgressDialog progressDialog;
    private String latestDump;
    private long lastNetworkNotAvailableMessageTime;
    private boolean loginToasted;

    /**
     * Callback for asynchronous loads.
     */
    public interface OnLoadListener {
        /**
         * Receives a List of SMenu from getMainMenu or a Bitmap from loadUrlBitmap, so callers
         * cast according to the method they called.
         */
        void onLoad(Object item);

        void onFailure();
    }

    /**
     * Gets the app context.
     *
     * @return the app context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Checks if is small memory device.
     *
     * @return true, if is small memory device
     */
    public static boolean isSmallMemoryDevice() {
        // Decided once in onCreate from the available memory Util reports (below 400); reads false
        // before onCreate has run.
        return smallMemoryDevice;
    }

    /**
     * Gets the max screen stack size.
     *
     * @return the max screen stack size
     */
    public static int getMaxScreenStackSize() {
        // Example: a small-memory device gets 2, any other device gets 5.
        return isSmallMemoryDevice() ? 2 : 5;
    }

    /**
     * Gets the max articles pages.
     *
     * @return the max articles pages
     */
    public static int getMaxArticlesPages() {
        // The live memory check runs on each call and overrides the device class: under 120 the
        // result is always 1 page, otherwise 2 or 5 as in getMaxScreenStackSize.
        if (Util.getAvailableMemory() < 120) return 1;
        return isSmallMemoryDevice() ? 2 : 5;
    }

    private static boolean smallMemoryDevice;
    /**
     * Handles taps on push notifications by reading "article_id" from the payload's extra data,
     * fetching that article and opening it in MainActivity. A payload without extra data is
     * ignored. A missing key makes get throw JSONException, which leaves the id null.
     */
    OneSignal.NotificationOpenedHandler notificationOpenedHandler = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            JSONObject data = result.notification.payload.additionalData;
            if (data == null) return;
            String id;
            try {
                id = (String) data.get("article_id");
            } catch (JSONException e) {
                e.printStackTrace();
                id = null;
            }
            final String articleId = id;
            // The article is fetched before any screen opens, so nothing is shown if the request
            // fails or the body is null.
            apiService.getArticle(articleId).enqueue(new Callback<Article>() {
                @Override
                public void onResponse(Call<Article> call, Response<Article> response) {
                    Article article = response.body();
                    if (article != null) {
                        Intent intent = new Intent(appContext, MainActivity.class);
                        intent.putExtra("article", article);
                        intent.setAction("open_article_action");
                        // NEW_TASK is needed because the intent is started from the Application
                        // context rather than from an Activity. SINGLE_TOP lets a MainActivity
                        // already at the top receive the intent instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Call<Article> call, Throwable t) {
                    Util.log("Failed opening article with id = " + articleId);
                }
            });
        }
    };

    /**
     * Returns mainMenu itself when there is nothing to prepend, otherwise a new list with
     * favorites first, so mainMenu is never modified. Example: favorites [A] and menu [X, Y] give
     * [A, X, Y].
     */
    private List<SMenu> appendFavoritesToMainMenu() {
        if (favorites == null || favorites.isEmpty() || !favoritesVisible)
            return mainMenu;
        List<SMenu> favoritesWithMenu = new ArrayList<>();
        favoritesWithMenu.addAll(favorites);
        favoritesWithMenu.addAll(mainMenu);
        return favoritesWithMenu;
    }

    private void deleteTempSharedFiles() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sportfm_shared_" + System.currentTimeMillis() + ".jpg");
        try {
            File dir = file.getParentFile();
            if (dir.isDirectory()) {
                for (File f : dir.listFiles()) {
                    if (f.getAbsolutePath().contains("sportfm_shared_")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog notify.
     *
     * @param title   the title
     * @param message the message
     * @param url     the url
     * @param span    the span
     * @return true, if successful
     */
    public static boolean dialogNotify(String title, String message, String url, int span) {
        // Static helper that shows a message with a tappable link; it returns false without
        // showing anything when Util has no current activity.
        final Activity activity = Util.getActivity();
        if (activity == null) return false;
        // A null url becomes empty, so the span set below covers zero characters at the end of the
        // body.
        if (url == null) url = "";
        final String linkUrl = url;
        String body = message + "\n" + linkUrl;
        SpannableString spannableString = new SpannableString(body);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent showPageIntent = new Intent(Intent.ACTION_VIEW);
                showPageIntent.setData(Uri.parse(linkUrl));
                showPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Any failure to launch a viewer, such as no app handling the URL, is
                    // swallowed so the dialog stays usable.
                    activity.startActivity(showPageIntent);
                } catch (Exception ignored) {
                }
            }
        };
        spannableString.setSpan(clickableSpan, body.lastIndexOf(linkUrl), body.lastIndexOf(linkUrl) + linkUrl.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The link movement method is set after show(), because the message view exists only once
        // the dialog is shown; without it the span would not react to taps.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(spannableString).setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    private void fetchAdUnits() {
        // The server list is applied on top of the defaults set in initAds; a failed request
        // leaves the defaults in place.
        apiService.getAdUnits().enqueue(new Callback<AdUnits>() {
            @Override
            public void onResponse(Call<AdUnits> call, Response<AdUnits> response) {
                AdUnits adUnits = response.body();
                updateAdUnitsConfiguration(adUnits);
                Util.log(adUnits.toString());
            }

            @Override
            public void onFailure(Call<AdUnits> call, Throwable t) {
                Util.log("Failed to parse adUnitsMap");
            }
        });
    }

    /**
     * Loads each top-level menu icon through the image client and attaches the bitmap to its item
     * when it arrives. Items with invalid icon URLs get no bitmap and no callback, and sub-menu
     * icons are not loaded here.
     */
    private void fetchMenuIcons() {
        if (mainMenu == null) return;
        for (final SMenu menu : mainMenu) {
            MyApp.loadUrlBitmap(menu.getIcon(), new OnLoadListener() {
                @Override
                public void onLoad(Object item) {
                    if (item != null)
                        menu.setIconBitmap((Bitmap) item);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    private static okhttp3.Response getCachedResponse(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .removeHeader("Pragma")
                .build();
        okhttp3.Response forcedCacheResponse = chain.proceed(request);
        return forcedCacheResponse.newBuilder().build();
    }

    /**
     * Adds no-cache (FORCE_NETWORK) to the request. Because this runs inside a network
     * interceptor, which sits past OkHttp's cache, the header only changes what the server
     * receives.
     */
    private static okhttp3.Response getNetworkResponse(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        return chain.proceed(request);
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Bundled default units are applied synchronously first, so getAdUnit has entries before
        // the server list arrives; fetchAdUnits then overwrites them by name.
        updateAdUnitsConfiguration(new Gson().fromJson(Constants.DEFAULT_ADUNITS_RESPONSE, AdUnits.class));
        fetchAdUnits();
    }

    private void initAnalytics() {
        // Must run before the first getDefaultTracker call, which dereferences sAnalytics.
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Pushes that arrive while the app is in the foreground are shown as system notifications, and
     * taps on them go to notificationOpenedHandler.
     */
    private void initPushNotifications() {
        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(notificationOpenedHandler)
                .init();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The subscription follows the stored preference and defaults to enabled when the user
        // never set it; the chosen state is also reported as a startup analytics event.
        boolean pushNotificationsEnabled = sharedPrefs.getBoolean("push_notifications_enabled", true);
        enablePush(pushNotificationsEnabled);
        analyticsLogEvent("Εκκίνηση εφαρμογής", "Τα Push Notifications είναι", pushNotificationsEnabled ? "Ενεργά" : "Μη Ενεργά");
    }

    private void initRadio() {
        // Only the first RadioInfo is used, and only when its URL is longer than one character;
        // setRadioUrl also rejects invalid URLs, so the stored stream changes only for a usable
        // value.
        apiService.getRadioInfo().enqueue(new Callback<List<RadioInfo>>() {
            @Override
            public void onResponse(Call<List<RadioInfo>> call, Response<List<RadioInfo>> response) {
                List<RadioInfo> items = response.body();
                if (items != null && items.size() > 0) {
                    RadioInfo radioInfo = items.get(0);
                    if (radioInfo.getUrl() != null && radioInfo.getUrl().length() > 1) {
                        setRadioUrl(radioInfo.getUrl());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<RadioInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * Checks if is ad unit id valid.
     *
     * @param adView the ad view
     * @return true, if is ad unit id valid
     */
    public static boolean isAdUnitIdValid(AdView adView) {
        // Delegates to the String overload, so a view whose id has 5 characters or fewer counts as
        // invalid.
        if (adView == null) return false;
        return isAdUnitIdValid(adView.getAdUnitId());
    }

    /**
     * Checks if is content cached.
     *
     * @param response the response
     * @return true, if is content cached
     */
    public static boolean isContentCached(okhttp3.Response response) {
        // True only when OkHttp attached a cache response; the synthetic 504 from an
        // only-if-cached miss has none.
        if (response == null) return false;
        return response.cacheResponse() != null;
    }

    /**
     * Checks if is content from network.
     *
     * @param response the response
     * @return true, if is content from network
     */
    public static boolean isContentFromNetwork(okhttp3.Response response) {
        // A conditional hit that carries both a cache and a network response also counts as
        // network-sourced here.
        if (response == null) return false;
        // a network interceptor sees the raw network response, which links to neither
        return response.networkResponse() != null || response.cacheResponse() == null;
    }

    /**
     * Checks if is content staled.
     *
     * @param staleCheckResponse the stale check response
     * @return true, if is content staled
     */
    public static boolean isContentStaled(okhttp3.Response staleCheckResponse) {
        // A null response counts as stale so callers fall through to the network.
        if (staleCheckResponse == null) return true;
        // Age is measured from when OkHttp received the underlying response: the cached copy if
        // there is one, else the network response, else the response itself.
        if (staleCheckResponse.cacheResponse() != null) {
            staleCheckResponse = staleCheckResponse.cacheResponse();
            Util.log("Detected cache response");
        } else if (staleCheckResponse.networkResponse() != null) {
            staleCheckResponse = staleCheckResponse.networkResponse();
            Util.log("Detected network response");
        } else {
            Util.log("Detected a response");
        }
        Date currentDate = new Date();
        long diff = currentDate.getTime() - staleCheckResponse.receivedResponseAtMillis();
        float ageMinutes = diff / 1000F / 60F;
        // Anything older than one minute is stale. Example: received 90 s ago gives a diff of
        // 90000 ms, which is 1.5 minutes and so stale; 45 s gives 0.75 minutes and so fresh.
        boolean staled = ageMinutes > 1;
        Util.log("Seconds in cache " + diff / 1000 + " for " + staleCheckResponse);
        return staled;
    }

    /**
     * List cached urls.
     */
    public static void listCachedUrls() {
        // Debug aid that logs every URL in the API cache; it does nothing before provideApiClient
        // has created the cache.
        if (apiCache == null) {
            Util.log("Cached: apiCache is null");
            return;
        }
        Iterator<String> cacheUrls = null;
        try {
            cacheUrls = apiCache.urls();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cacheUrls == null) {
            return;
        }
        while (cacheUrls.hasNext()) {
            String url = cacheUrls.next();
            Util.log("Cached:" + url);
        }
    }

    /**
     * Load URL bitmap.
     *
     * @param url          the url
     * @param loadListener the load listener
     */
    public static void loadUrlBitmap(String url, final OnLoadListener loadListener) {
        // An invalid URL returns without calling the listener at all, so the caller gets neither
        // onLoad nor onFailure.
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        Request request = new Request.Builder().url(url).build();
        // OkHttp runs these callbacks on its own background thread, so listeners must switch to
        // the UI thread before touching views.
        MyApp.provideImageClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call request, IOException e) {
                System.out.println("request failed: " + e.getMessage());
                if (loadListener != null) {
                    loadListener.onFailure();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                BufferedInputStream is = new BufferedInputStream(response.body().byteStream());
                Bitmap bitmap = null;
                try {
                    // BitmapFactory returns null for data it cannot decode; that case is handled
                    // below as a failure, the same as an exception.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadListener != null) {
                        loadListener.onFailure();
                    }
                    return;
                }
                response.body().close();
                if (bitmap != null) {
                    if (loadListener != null) {
                        loadListener.onLoad(bitmap);
                    }
                } else {
                    if (loadListener != null) {
                        loadListener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Provide image client.
     *
     * @return the ok http client
     */
    public static OkHttpClient provideImageClient() {
        // Built once and reused. The cache size is chosen at that moment from the memory Util
        // reports as available for caching: under 500 gives a 30 MiB cache, otherwise 60 MiB.
        if (imageHttpClient != null) return imageHttpClient;
        Util.log("Available for caching:" + Util.getAvailableForCachingMemory());
        if (Util.getAvailableForCachingMemory() < 500L) {
            imageCache = new Cache(
                    new File(appContext.getCacheDir(), "http-imageCache"),
                    30 * 1024 * 1024); //Size in Bytes
        } else {
            imageCache = new Cache(
                    new File(appContext.getCacheDir(), "http-imageCache"),
                    60 * 1024 * 1024); //Size in Bytes
        }
        // Max-age and max-stale are both 14 days (20160 minutes), so images are served from disk
        // for two weeks without a new request.
        imageHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(provideNetworkInterceptor(14 * 24 * 60, 14 * 24 * 60))
                .cache(imageCache)
                .retryOnConnectionFailure(true)
                .build();
        return imageHttpClient;
    }

    /**
     * Provide network interceptor.
     *
     * @param cacheMinutes the cache minutes
     * @param staleMinutes  the stale minutes
     * @return the interceptor
     */
    public static Interceptor provideNetworkInterceptor(final int cacheMinutes, final int staleMinutes) {
        // The interceptor runs after OkHttp's cache layer, only on requests that actually reach
        // the network. It rewrites responses so OkHttp stores them with the given lifetimes,
        // whatever the server sent.
        return new Interceptor() {

            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Util.log("Network interceptor " + "url=" + chain.request().url());
                okhttp3.Response originalResponse = getNetworkResponse(chain);

                if (isContentFromNetwork(originalResponse)) {
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxAge(cacheMinutes, TimeUnit.MINUTES)
                            .maxStale(staleMinutes, TimeUnit.MINUTES)
                            .build();
                    originalResponse = originalResponse.newBuilder()
                            .removeHeader("Expires")
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", cacheControl.toString() + ", public")
                            .build();
                }
                // Called only for its log of the response age.
                isContentStaled(originalResponse);
                return originalResponse;
            }
        };

    }

    /**
     * Favorites are stored as JSON strings joined by "\nnew\n", and unparseable entries are
     * skipped. When the main menu is loaded, each entry is replaced by a fresh copy of the
     * matching menu item so its data follows the current menu; otherwise the stored copy is kept.
     */
    private void readFavorites() {
        String favoritesStr = Util.readPref("favorites");
        List<SMenu> favorites = new ArrayList<>();
        if (favoritesStr != null) {
            for (String favoriteStr : Util.splitStr(favoritesStr, "\nnew\n")) {
                SMenu menu = SMenu.fromJson(favoriteStr);
                if (menu == null) continue;
                // we replace loaded menu with mainMenu version
                SMenu mainMenu = getItemFromId(menu.getId());
                if (mainMenu != null) {
                    menu = mainMenu.copyBasicData();
                }
                menu.setFavorite(true);
                favorites.add(menu);
            }
        }
        Integer size = 0;
        // An empty result leaves the field as it was rather than setting an empty list.
        if (!favorites.isEmpty()) {
            this.favorites = favorites;
            size = favorites.size();
        }
        analyticsLogEvent("Εκκίνηση εφαρμογής", "Οι Προσωπικές Επιλογές είναι", favoritesVisible ? "Ορατές" : "Μη Ορατές", size.toString());
    }

    /**
     * Writes the whole list each time, in the same "\nnew\n"-joined form that readFavorites
     * parses; favorites must be non-null.
     */
    private void saveFavorites() {
        List<String> favoritesStrList = new ArrayList<>();
        for (SMenu menu : favorites) {
            favoritesStrList.add(menu.toJson());
        }
        Util.savePref("favorites", Util.mergeStr(favoritesStrList, "\nnew\n"));
    }

    // changes the dialog title color through reflection
    public static void setTextColor(DialogInterface alertDialog, int color) {
        // Reaches into AlertDialog's private mAlert controller and its mTitleView field. If the
        // platform class lacks those fields, the exception is swallowed and the title keeps its
        // color.
        try {
            Field mAlert = alertDialog.getClass().getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView mTitleTextView = (TextView) mTitleView.get(mAlertController);
            mTitleTextView.setTextColor(color);
            ViewGroup topViewGroup = (ViewGroup)
                    ((ViewGroup) mTitleTextView.getParent()).getParent();
            for (int i = 0; i < topViewGroup.getChildCount(); i++) {
                Object child = topViewGroup.getChildAt(i);
                if (child instanceof TextView) {
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Maps each unit's type string to an AdSize; an unrecognized type leaves the size as
     * delivered, and getAdUnitFor later fills a missing size from the AdView. Units are stored by
     * name, so a later unit with the same name replaces an earlier one.
     */
    private void updateAdUnitsConfiguration(AdUnits adUnits) {
        if (adUnitsMap == null)
            adUnitsMap = new HashMap<>();
        List<AdUnit> units = adUnits.getAdUnits();
        if (units != null) {
            for (AdUnit unit : units) {
                if (unit.getType().equals("BANNER"))
                    unit.setAdSize(AdSize.BANNER);
                else if (unit.getType().equals("LARGE_BANNER"))
                    unit.setAdSize(AdSize.LARGE_BANNER);
                else if (unit.getType().equals("MEDIUM_RECTANGLE"))
                    unit.setAdSize(AdSize.MEDIUM_RECTANGLE);
                else if (unit.getType().equals("FULL_BANNER"))
                    unit.setAdSize(AdSize.FULL_BANNER);
                else if (unit.getType().equals("LEADERBOARD"))
                    unit.setAdSize(AdSize.LEADERBOARD);
                else if (unit.getType().equals("SMART_BANNER"))
                    unit.setAdSize(AdSize.SMART_BANNER);
                adUnitsMap.put(unit.getName(), unit);
            }
        }
    }

    /**
     * Adds the to favorites.
     *
     * @param menu the menu
     */
    public void addToFavorites(SMenu menu) {
        // Removing first makes re-adding move the item to the end instead of duplicating it, and
        // the copy has no sub-items. Both steps persist, so the preference is written twice.
        if (favorites == null) favorites = new ArrayList<>();
        removeFromFavorites(menu, true); // reset if already there
        SMenu menuCopy = menu.copyBasicData(); // without hierarchy
        menuCopy.setFavorite(true);
        favorites.add(menuCopy);
        saveFavorites();
        analyticsLogEvent("Navigation controls", "Προστέθηκε στις Προσωπικές Επιλογές", menuCopy.getName());
    }

    /**
     * Analytics log event.
     *
     * @param category the category
     * @param action   the action
     */
    public void analyticsLogEvent(String category, String action) {
        analyticsLogEvent(category, action, null, null);
    }

    /**
     * Analytics log screen.
     *
     * @param screenName the screen name
     */
    public void analyticsLogScreen(String screenName) {
        if (getDefaultTracker() == null) return;
        Util.log("Analytics screen: Android ~ " + screenName);
        // Screen names get an "Android ~ " prefix; the name set on the shared tracker stays on it
        // for later hits until it is changed.
        getDefaultTracker().setScreenName("Android ~ " + screenName);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Clear latest dump.
     */
    public void clearLatestDump() {
        // Resets to empty rather than null, so getLatestDump returns a string after a clear.
        latestDump = "";
    }

    /**
     * Enable push.
     *
     * @param enabled the enabled
     */
    public void enablePush(boolean enabled) {
        // Changes only the push service subscription and does not write the push preference;
        // initPushNotifications reads that preference at startup.
        OneSignal.setSubscription(enabled);
    }

    /**
     * Gets the ad unit.
     *
     * @param name the name
     * @return the ad unit
     */
    public AdUnit getAdUnit(String name) {
        // adUnitsMap is created in initAds, so this must not be called before onCreate.
        return adUnitsMap.get(name);
    }

    /**
     * Gets the ad unit.
     *
     * @param adView the ad view
     * @param name   the name
     * @return the ad unit
     */
    public AdUnit getAdUnitFor(AdView adView, String name) {
        // An unknown name falls back to a unit built from the AdView's own id and size. The result
        // is null when the id has 5 characters or fewer or isEnabled() is false; otherwise a
        // missing size is taken from the view.
        AdUnit unit = getAdUnit(name);
        if (unit == null) {
            unit = new AdUnit();
            unit.setAdSize(adView.getAdSize());
            unit.setAdUnitId(adView.getAdUnitId());
        }
        if (!isAdUnitIdValid(unit.getAdUnitId()) || !unit.isEnabled()) {
            unit = null;
        } else {
            if (unit.getAdSize() == null) {
                unit.setAdSize(adView.getAdSize());
            }
        }
        return unit;
    }

    /**
     * Gets the default tracker.
     *
     * @return the default tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized so that concurrent first calls create a single tracker; initAnalytics must
        // have run first.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Gets the item from id.
     *
     * @param id the id
     * @return the item from id
     */
    public SMenu getItemFromId(String id) {
        // Searches top-level items and, for items whose hasSubs string is "true", their direct
        // sub-items, returning the first id match. A top-level item marked favorite is skipped. id
        // must be non-null, and the result is null before the menu loads.
        if (mainMenu == null) return null;
        for (SMenu menu : mainMenu) {
            if (id.equals(menu.getId())) {
                if (!menu.isFavorite()) {
                    return menu;
                }
            }
            if (menu.getHasSubs().equals("true") && menu.getSubs() != null) {
                for (SMenu submenu : menu.getSubs()) {
                    if (id.equals(submenu.getId()))
                        return submenu;
                }
            }
        }
        return null;
    }

    /**
     * Gets the latest dump.
     *
     * @return the latest dump
     */
    public String getLatestDump() {
        return latestDump;
    }

    /**
     * Gets the main menu.
     *
     * @param loadListener the load listener
     */
    public void getMainMenu(@Nullable final OnLoadListener loadListener) {
        // A loaded menu is answered at once on the caller's thread. Otherwise the request is made
        // and the listener is called from Retrofit's callback, which on Android runs on the main
        // thread.
        if (mainMenu != null) {
            if (loadListener != null) {
                loadListener.onLoad(appendFavoritesToMainMenu());
            }
            return;
        }
        apiService.getMenu().enqueue(new Callback<List<SMenu>>() {
            @Override
            public void onResponse(Call<List<SMenu>> call, Response<List<SMenu>> response) {
                if (response == null || response.body() == null) {
                    if (loadListener != null) {
                        loadListener.onFailure();
                    }
                    return;
                }
                // The menu is stored even without a listener, so later calls answer from memory.
                mainMenu = response.body();
                if (loadListener == null) return;
                if (mainMenu != null) {
                    List<SMenu> menu = appendFavoritesToMainMenu();
                    loadListener.onLoad(menu);
                } else {
                    loadListener.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<SMenu>> call, Throwable t) {
                Util.log("Error while fetching menu");
                if (loadListener != null) {
                    loadListener.onFailure();
                }
            }
        });
    }

    /**
     * Gets the radio url.
     *
     * @return the radio url
     */
    public String getRadioUrl() {
        // Falls back to the built-in stream URL when no server URL was ever stored; the returned
        // value is also kept in streamingUrl.
        String radioUrl = Util.readPref("radioUrl");
        if (radioUrl == null) {
            radioUrl = "http://stream.radio.example:80/live";
        }
        streamingUrl = radioUrl;
        return streamingUrl;
    }

    /**
     * Inits the api service.
     */
    public void initApiService() {
        // Must run after appContext is set, because provideApiClient creates its cache under the
        // app cache directory; Gson maps JSON bodies to the model classes.
        apiService = new Retrofit.Builder().client(
                provideApiClient())
                .baseUrl("http://www.radio.example/json/new/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SportFmEndpointInterface.class);
    }

    /**
     * Checks if is favorites empty.
     *
     * @return true, if is favorites empty
     */
    public boolean isFavoritesEmpty() {
        // True for both a null list and an empty one.
        return favorites == null || favorites.size() < 1;
    }

    /**
     * Checks if is favorites visible.
     *
     * @return true, if is favorites visible
     */
    public boolean isFavoritesVisible() {
        return favoritesVisible;
    }

    /**
     * Checks if is in favorites.
     *
     * @param menu the menu
     * @return true, if is in favorites
     */
    public boolean isInFavorites(SMenu menu) {
        if (favorites == null || menu == null) return false;
        for (SMenu favMenu : favorites) {
            // Matching is by id only, so a favorite copy and its source menu item count as the
            // same entry.
            if (favMenu != null && favMenu.getId() != null &&
                    favMenu.getId().equals(menu.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if is playing.
     *
     * @return true, if is playing
     */
    public boolean isPlaying() {
        // Losing the network clears the flag as a side effect: the first call while offline
        // reports false, and the flag stays false until setPlaying(true).
        if (!Util.isNetworkAvailable()) {
            setPlaying(false);
        }
        return isPlaying;
    }

    @Override
    public void onCreate() {
        // The order of the steps matters. appContext comes before anything that builds a client,
        // initAnalytics before the first analytics call, and initApiService before the ad, radio
        // and data requests that use apiService.
        super.onCreate();
        appContext = this;
        Util.log("///////////////////////////////////////////////////////////////////////////////////////");
        // Captured once here; getMaxScreenStackSize and getMaxArticlesPages read it.
        smallMemoryDevice = Util.getAvailableMemory() < 400L;
        initAnalytics();
        analyticsLogScreen("Application Launched");
        // Only the exact string "true" turns favorites on; a missing preference means hidden.
        favoritesVisible = Util.readPref("favoritesVisible") != null && Util.readPref("favoritesVisible").equals("true");
        initApiService();
        initAds();
        initRadio();
        if (Util.isNetworkAvailable()) {
            // Clears the cached menu entries so the startup menu request misses the cache and goes
            // to the network.
            removeIdFromCache("menu");
            fetchInitialData();
        } else {
            // While offline the menu is not requested, so favorites are read from storage without
            // menu data to refresh them.
            readFavorites();
        }
        initPushNotifications();
        updateDebugInfo();
    }

    public OkHttpClient provideApiClient() {
        // Lazily built singleton with a 1 MiB cache. The application interceptor wraps the whole
        // call, including the cache, while the network interceptor sees only real network traffic.
        if (apiHttpClient != null) return apiHttpClient;
        apiCache = new Cache(
                new File(appContext.getCacheDir(), "http-apiCache"),
                1024 * 1024); //Size in Bytes
        apiHttpClient = new OkHttpClient.Builder()
                .addInterceptor(provideApplicationInterceptor(7 * 24 * 60))
                .addNetworkInterceptor(provideNetworkInterceptor(1, 7 * 24 * 60))
                .cache(apiCache)
                .retryOnConnectionFailure(true)
                .build();
        return apiHttpClient;
    }

    /**
     * Serves a cached response if one younger than a minute exists. Otherwise, when online, it
     * closes that response and repeats the request normally; when offline, the stale response or
     * synthetic miss is returned as it is.
     */
    public Interceptor provideApplicationInterceptor(int cacheMinutes) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Util.log("Application  interceptor " + "url=" + chain.request().url());
                okhttp3.Response cachedResponse = getCachedResponse(chain);
                // fall back to the network when nothing fresh is cached
                if (cachedResponse == null || !isContentCached(cachedResponse) || isContentStaled(cachedResponse)) {
                    if (Util.isNetworkAvailable()) {
                        // The first response is closed before proceeding again so its body and
                        // cache stream are released.
                        if (cachedResponse != null) cachedResponse.close();
                        // The original request is replayed, so the cache can refresh the entry and
                        // the network interceptor restamps its headers.
                        cachedResponse = chain.proceed(chain.request());
                    } else {
                        Util.log("Network status: " + (Util.isNetworkAvailable() ? "present" : "not-available"));
                    }
                }
                Util.log(cachedResponse.toString());
                return cachedResponse;
            }
        };
    }

    /**
     * Refresh in cache.
     *
     * @param sourceUrl the source url
     */
    public void refreshInCache(String sourceUrl) {
        // Fire-and-forget request whose outcome is ignored; because it goes through the API
        // client, its response passes the same interceptors and cache.
        Call<Void> call = apiService.refreshUrl(sourceUrl);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Removes the from favorites.
     *
     * @param menu the menu
     */
    public void removeFromFavorites(SMenu menu) {
        // The public form also logs an analytics event; addToFavorites uses the internal form to
        // skip it.
        removeFromFavorites(menu, false);
    }

    /**
     * Removes the id from cache.
     *
     * @param sourceUrl the source url
     */
    public void removeIdFromCache(String sourceUrl) {
        // While offline the cache is kept, since it is then the only source of data, and a toast
        // explains why nothing happened.
        if (!Util.isNetworkAvailable()) {
            Util.makeToast(getString(R.string.network_not_available));
            return;
        }
        // Example: "menu" matches URLs containing "category=menu" or "menu/". Iterator.remove on
        // Cache.urls() evicts the matching entry from the disk cache.
        String categoryParameter = "category=" + sourceUrl;
        String pathSegment = sourceUrl + "/";
        Iterator<String> cacheUrls = null;
        if (apiCache != null) {
            try {
                cacheUrls = apiCache.urls();
                if (cacheUrls == null) return;
                while (cacheUrls.hasNext()) {
                    String url = cacheUrls.next();
                    if (url.contains(categoryParameter) || url.contains(pathSegment)) {
                        cacheUrls.remove();
                        Util.log("removed from apiCache:" + url);
                    }
                }
                cacheUrls = apiCache.urls();
                if (cacheUrls == null) return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the favorites visible.
     *
     * @param favoritesVisible the new favorites visible
     */
    public void setFavoritesVisible(boolean favoritesVisible) {
        // Persisted as "true" or "false", the form that onCreate checks.
        this.favoritesVisible = favoritesVisible;
        Util.savePref("favoritesVisible", favoritesVisible ? "true" : "false");
    }

    /**
     * Sets the playing.
     *
     * @param isPlaying the new playing
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Sets the radio url.
     *
     * @param streamingUrl the new radio url
     */
    public void setRadioUrl(String streamingUrl) {
        // Invalid URLs are dropped silently. A saved URL reaches streamingUrl only when
        // getRadioUrl next reads it back.
        if (streamingUrl == null || !URLUtil.isValidUrl(streamingUrl)) return;
        Util.savePref("radioUrl", streamingUrl);
    }

    /**
     * Checks if is ad unit id valid.
     *
     * @param adUnitId the ad unit id
     * @return true, if is ad unit id valid
     */
    public static boolean isAdUnitIdValid(String adUnitId) {
        // Example: "abcde" (5 characters) is invalid and "abcdef" is valid; the content itself is
        // not checked.
        return adUnitId != null && adUnitId.length() > 5;
    }

    public void analyticsLogEvent(String category, String action, String subject) {
        analyticsLogEvent(category, action, subject, null);
    }

    public void removeFromFavorites(SMenu menu, boolean internal) {
        // Only the first entry with the same id is removed, and the loop stops right after the
        // removal, which avoids a ConcurrentModificationException from iterating a changed list.
        // The list is saved even when nothing matched.
        for (SMenu favMenu : favorites) {
            if (favMenu.getId().equals(menu.getId())) {
                favorites.remove(favMenu);
                break;
            }
        }
        saveFavorites();
        if (!internal)
            analyticsLogEvent("Navigation controls", "Αφαιρέθηκε από τις Προσωπικές Επιλογές", menu.getName());
    }

    public void analyticsLogEvent(String category, String action, String subject, String eventLabel) {
        if (getDefaultTracker() == null) return;
        // A subject is quoted into the action: action Added with subject News gives Added "News".
        // The category gets the "Android ~ " prefix, and the label is set only when given.
        if (subject != null) {
            action = action + " \"" + subject + "\"";
        }
        Util.log("Analytics Event: Android ~ " + category + ", " + action + (eventLabel != null ? ", " + eventLabel : ""));
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("Android ~ " + category).setAction(action);
        if (eventLabel != null) {
            eventBuilder.setLabel(eventLabel);
        }
        getDefaultTracker()
                .send(eventBuilder.build());
    }

    /**
     * Starts three requests in parallel, and each sets its completion flag on success or failure.
     * Favorites are re-read and menu icons loaded only after the menu arrives, because both depend
     * on mainMenu. The contact and home page bodies are not used here, but those calls go through
     * the API client, so their responses can land in the cache for later reads.
     */
    void fetchInitialData() {
        getMainMenu(new OnLoadListener() {
            @Override
            public void onLoad(Object item) {
                readFavorites();
                isExecutedGetMainMenu = true;
                fetchMenuIcons();
            }

            @Override
            public void onFailure() {
                isExecutedGetMainMenu = true;
            }
        });
        apiService.getContactDetails().enqueue(new Callback<List<ContactDetailsItem>>() {
            @Override
            public void onResponse(Call<List<ContactDetailsItem>> call, Response<List<ContactDetailsItem>> response) {
                isExecutedGetContactDetails = true;
            }

            @Override
            public void onFailure(Call<List<ContactDetailsItem>> call, Throwable t) {
                isExecutedGetContactDetails = true;
            }
        });
        apiService.getHomePage(18).enqueue(new Callback<List<MainPageArrayItem>>() {
            @Override
            public void onResponse(Call<List<MainPageArrayItem>> call, Response<List<MainPageArrayItem>> response) {
                isExecutedGetMainPage = true;
            }

            @Override
            public void onFailure(Call<List<MainPageArrayItem>> call, Throwable t) {
                isExecutedGetMainPage = true;
            }
        });
    }

    public boolean isContentStaled(Response staleCheckResponse) {
        // Unlike the okhttp overload, a missing raw response counts as not stale here.
        if (staleCheckResponse.raw() == null) {
            return false;
        }
        return isContentStaled(staleCheckResponse.raw());
    }

    private void updateDebugInfo() {
    }
}
