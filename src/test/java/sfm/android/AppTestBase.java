package sfm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import gr.gloman.backgroundstreaming.BackgroundAudioService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import sfm.android.fragments.ArticleListFragment;
import sfm.android.fragments.AuthorsFragment;
import sfm.android.fragments.ContactFragment;
import sfm.android.fragments.HomeFragment;
import sfm.android.fragments.LatestArticlesFragment;
import sfm.android.fragments.LiveEventsFragment;
import sfm.android.fragments.LiveRadioFragment;
import sfm.android.fragments.NewspapersFragment;
import sfm.android.fragments.ScheduleFragment;
import sfm.android.fragments.StandingsFragment;
import sfm.android.fragments.TeamsFragment;
import sfm.android.fragments.TermsFragment;
import sfm.android.fragments.WebTvFragment;
import sfm.android.util.Util;
import sfm.standin.ApiStandIn;

/**
 * Robolectric's host part for the tests: the API stand-in reached through the JVM's proxy
 * settings, a device with memory, a fresh process for each test (the static state that a process
 * death clears), and waiting for the network and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static ApiStandIn api;
    protected MyApp app;
    private ActivityController<MainActivity> controller;
    protected BackgroundAudioService radioService;

    @BeforeClass
    public static void startApi() throws Exception {
        if (api == null) {
            api = new ApiStandIn(Paths.get("stubs/api/data"), 0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
    }

    @Before
    public void setUpDevice() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Util's context was taken by the process's first app; in a fresh process it is this one.
        ReflectionHelpers.setStaticField(Util.class, "appContext", app);
        ReflectionHelpers.setStaticField(Util.class, "res", app.getResources());
        ReflectionHelpers.setStaticField(Util.class, "config", app.getResources().getConfiguration());
        ReflectionHelpers.setField(app, "favoritesVisible", "true".equals(Util.readPref("favoritesVisible")));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // the app measured the memory at its start, before the device had any
        ReflectionHelpers.setStaticField(MyApp.class, "smallMemoryDevice", Util.getAvailableMemory() < 400L);
        settle();
    }

    /** Clears what a process death clears: the app's clients and the pages kept as singletons. */
    @After
    public void endProcess() {
        for (String field : new String[]{"apiHttpClient", "imageHttpClient", "apiCache", "imageCache", "sTracker", "sAnalytics"}) {
            ReflectionHelpers.setStaticField(MyApp.class, field, null);
        }
        for (Class<?> page : new Class<?>[]{HomeFragment.class, LatestArticlesFragment.class, TeamsFragment.class, AuthorsFragment.class,
                NewspapersFragment.class, StandingsFragment.class, WebTvFragment.class, ScheduleFragment.class, LiveRadioFragment.class,
                TermsFragment.class, ContactFragment.class}) {
            ReflectionHelpers.setStaticField(page, "instance", null);
        }
        ReflectionHelpers.<List<?>>getStaticField(ArticleListFragment.class, "instances").clear();
        ReflectionHelpers.<List<?>>getStaticField(LiveEventsFragment.class, "instances").clear();
        ReflectionHelpers.<List<?>>getStaticField(Util.class, "toasts").clear();
    }

    private volatile String failingUrlPart;
    private volatile int failingStatus;
    private okhttp3.OkHttpClient failingClient;

    /**
     * From now on the station answers the app's API calls whose URL holds urlPart half a second
     * late: with its real answer for status 200, with that HTTP status for another, or not at all
     * for 0 (the connection drops). null ends that.
     */
    protected void stationAnswersLate(String urlPart, int status) {
        failingStatus = status;
        failingUrlPart = urlPart;
        if (app.provideApiClient() == failingClient) return;
        failingClient = app.provideApiClient().newBuilder().addInterceptor(new okhttp3.Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                String part = failingUrlPart;
                if (part == null || !chain.request().url().toString().contains(part)) return chain.proceed(chain.request());
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
                if (failingStatus == 200) return chain.proceed(chain.request());
                if (failingStatus == 0) throw new java.io.IOException("connection reset");
                return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                        .code(failingStatus).message("Error").body(okhttp3.ResponseBody.create(null, "error")).build();
            }
        }).build();
        ReflectionHelpers.setStaticField(MyApp.class, "apiHttpClient", failingClient);
        app.initApiService();
    }

    /** Runs the main looper until no call of the app is left in flight. */
    protected void settle() {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (noCallInFlight()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (noCallInFlight()) return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app's calls did not finish");
    }

    private boolean noCallInFlight() {
        return app.provideApiClient().dispatcher().runningCallsCount() == 0
                && MyApp.provideImageClient().dispatcher().runningCallsCount() == 0;
    }

    /** Starts MainActivity as the launcher does, with BackgroundAudioService bound for its media browser. */
    protected MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        ComponentName service = new ComponentName(app, BackgroundAudioService.class);
        radioService = Robolectric.setupService(BackgroundAudioService.class);
        IBinder binder = radioService.onBind(new Intent("android.media.browse.MediaBrowserService").setComponent(service));
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder);
        MainActivity activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Lets animations run to their end, drawing the screen each frame as a device does (the drawer's slide goes on in draw). */
    protected void animate(android.app.Activity activity) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 90; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    /** Opens the drawer and taps its entry at a position of the menu list, as shown. */
    protected void tapMenuEntry(MainActivity activity, int position) {
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START);
        animate(activity);
        android.widget.ExpandableListView menu = activity.findViewById(R.id.lvExp);
        layOut(menu);
        View entry = menu.getChildAt(position - menu.getFirstVisiblePosition());
        menu.performItemClick(entry, position, menu.getItemIdAtPosition(position));
        animate(activity);
    }

    /** @return the entries of the drawer's menu list as shown, sub-items of expanded groups included */
    protected static List<String> menuEntries(MainActivity activity) {
        android.widget.ExpandableListView menu = activity.findViewById(R.id.lvExp);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) entries.add(String.valueOf(menu.getItemAtPosition(i)));
        return entries;
    }

    protected static androidx.fragment.app.Fragment topPage(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.fragmentStack.peek());
    }

    protected static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The user leaves MainActivity. */
    protected void close() {
        controller.pause().stop().destroy();
        settle();
    }

    protected void closeDrawer(MainActivity activity) {
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(androidx.core.view.GravityCompat.START, false);
    }

    /** Hands an Intent to the running MainActivity, as singleTop does. */
    protected void deliver(Intent intent) {
        controller.newIntent(intent);
        settle();
    }

    /** The user leaves the app, its process dies and the launcher starts it again: only the preferences are left. */
    protected MainActivity restart() {
        close();
        ReflectionHelpers.setField(app, "mainMenu", null);
        ReflectionHelpers.setField(app, "favorites", null);
        endProcess();
        app.onCreate();
        settle();
        return launch();
    }

    /** @return the texts of every TextView under a view, depth first */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Lays a list out on a screen of 480x800 so that its rows exist. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The user scrolls a list from its top down to its end. */
    protected static void scrollDown(RecyclerView list) {
        list.scrollToPosition(0);
        layOut(list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
    }

    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }
}
