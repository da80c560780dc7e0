/*
 * Robolectric tests that drive MainActivity through its controls: the settings menu and its push
 * switch, the bottom ad banner, back navigation through the page stack, the offline icon, and
 * screen tracking. Each test launches the activity through the AppTestBase helpers. It checks the
 * result through Robolectric shadows, the stored preferences, OneSignal's subscription state, the
 * tracker's recorded hits and the latest toast.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sfm.android.fragments.ArticleListFragment;
import sfm.android.fragments.BaseFragment;
import sfm.android.fragments.HomeFragment;

public class AppControlsTest extends AppTestBase {

    @Test
    public void theSettingsActionOpensTheNotificationsPageWhoseSwitchUnsubscribesPush() {
        MainActivity activity = launch();
        // Push starts out subscribed, so the single toggle below must turn it off.
        assertTrue(OneSignal.isSubscribed());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings action must open SettingsActivity straight on the notifications fragment,
        // not on its header list.
        assertEquals(SettingsActivity.NotificationPreferenceFragment.class.getName(), intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // Built from the captured intent, so the fragment extra decides the page, and
        // isValidFragment accepts that page.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        Fragment page = settings.getFragmentManager().getFragments().get(0);
        assertTrue(page instanceof SettingsActivity.NotificationPreferenceFragment);
        SwitchPreference push = (SwitchPreference) ((PreferenceFragment) page).findPreference("push_notifications_enabled");
        assertTrue(push.isChecked());
        // onClick is not public, so it is called by reflection; it toggles the switch as a tap
        // would, which stores the value and runs the change listener.
        ReflectionHelpers.callInstanceMethod(push, "onClick");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_notifications_enabled", true));
        assertFalse(OneSignal.isSubscribed());
    }

    @Test
    public void theBottomBannerCarriesTheAdUnitServedByAdunits() {
        // This is checked before launch, so the request must have been made when the app started.
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/adunits/"));
        MainActivity activity = launch();
        // The banner must carry the id served by adunits, not the one in the default response in
        // Constants.
        assertEquals("ca-app-pub-0000000000000000/2000000002", ((AdView) activity.findViewById(R.id.adView)).getAdUnitId());
    }

    @Test
    public void backShowsThePageBeforeAndOnTheHomePageTheSecondPressExits() {
        MainActivity activity = launch();
        // Two pages are pushed on top of home, so each back press can be checked against the page
        // before it.
        tapMenuEntry(activity, menuEntries(activity).indexOf("Μπάσκετ"));
        tapMenuEntry(activity, menuEntries(activity).indexOf("Βαθμολογίες"));
        activity.onBackPressed();
        settle();
        assertEquals("Μπάσκετ", ((BaseFragment) topPage(activity)).getTitle().getName());
        assertTrue(topPage(activity) instanceof ArticleListFragment);
        activity.onBackPressed();
        settle();
        assertTrue(topPage(activity) instanceof HomeFragment);

        // On home, the first back press only shows the toast and keeps the activity open.
        activity.onBackPressed();
        settle();
        assertEquals("Επαναλάβετε για να βγείτε από το App", latestToast());
        assertFalse(activity.isFinishing());
        // the process's exit is the host's: it is caught here
        SecurityManager host = System.getSecurityManager();
        // The replacement allows every permission check, so it can be installed and later
        // replaced, but it turns exit into an exception so that the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Restored in finally, so later tests run with the original security manager.
            System.setSecurityManager(host);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheNetworkDownTheOfflineIconShowsAndATapOnItGivesTheToast() {
        MainActivity activity = launch();
        View offline = activity.findViewById(R.id.networkNotAvailable);
        assertEquals(View.GONE, offline.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed before the broadcast, so the app finds no connection when
        // it handles it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        settle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        settle();
        assertEquals(app.getString(R.string.network_not_available), latestToast());
    }

    @Test
    public void openingACategoryLogsItsScreenToTheTracker() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Μπάσκετ"));
        boolean logged = false;
        for (Map<String, String> hit : app.getDefaultTracker().getHits()) {
            // A hit counts only if it is a screen view (&t) with this category's screen name
            // (&cd); |= stays true once any hit matches.
            logged |= "screenview".equals(hit.get("&t")) && "Android ~ Κατηγορία: Μπάσκετ".equals(hit.get("&cd"));
        }
        assertTrue(logged);
    }
}
