/*
 * Runs the app's main screen, which holds a drawer menu loaded through MyApp, a stack of content
 * fragments inside mainPanel, a page header with a favourite star, a bottom banner ad and a
 * live-radio button. Menu, header and in-page clicks all lead to openMenu, which picks a fragment
 * class from the menu item's type string and hands it to pushFragment. The fragmentStack field
 * keeps fragment tags in display order, and onBackPressed unwinds it. showFragment is the shared
 * end point that refreshes the header, the pull-to-refresh control and the screen analytics. Radio
 * playback goes through a MediaBrowserCompat connection to BackgroundAudioService, and its state
 * lives in mCurrentState and waitingToPlay, which the button icon and snackbars read.
 */
package sfm.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.gloman.backgroundstreaming.BackgroundAudioService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import sfm.android.adapters.MenuExpandableListAdapter;
import sfm.android.fragments.ArticleFragment;
import sfm.android.fragments.ArticleListFragment;
import sfm.android.fragments.AuthorsFragment;
import sfm.android.fragments.BaseFragment;
import sfm.android.fragments.ContactFragment;
import sfm.android.fragments.FragmentInteractionListener;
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
import sfm.android.model.AdUnit;
import sfm.android.model.Article;
import sfm.android.model.Newspaper;
import sfm.android.model.SMenu;
import sfm.android.model.ScheduleItem;
import sfm.android.model.WebTvItem;
import sfm.android.util.Util;
import sfm.android.widgets.AnimatedExpandableListView;
import sfm.android.widgets.ClearableDatePickerDialog;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the navigation listener and fragment interaction listener, and is the single click
 * handler that onClick switches over by view id.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentInteractionListener, View.OnClickListener {
    final Context context = this;
    /**
     * Static, so it is shared by every instance in the process. It only grows, and each new
     * fragment gets its incremented value as its tag ("1", "2", ...), which keeps tags unique
     * within the process.
     */
    static int fragmentCounter = 0;
    ViewGroup pageTitleLayout;
    TextView pageTitleText;
    ImageView pageTitleIcon;
    ImageView pageTitleEmblem;
    EditText searchText;
    ViewGroup searchBox;
    ViewGroup headNav;
    ImageView pageStarButton;
    ImageView navStarButton;
    private AppBarLayout appBarLayout;
    /**
     * The two values mCurrentState can take. Every playback state other than STATE_PLAYING from
     * the session, such as buffering or stopped, is folded into STATE_PAUSED.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;
    /**
     * Starts at 0, which is STATE_PAUSED. It changes in switchToPlayMode, in switchToStopMode and
     * in the controller callback when the session reports a new playback state.
     */
    private int mCurrentState;
    //media browser
    private MediaBrowserCompat mMediaBrowserCompat;
    //media controller
    private MediaControllerCompat mMediaControllerCompat;
    /**
     * Created once in onResume and unregistered in onPause, so it only receives connectivity
     * broadcasts while the activity is in the foreground.
     */
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Set by the first back press on a lone home page, so that a second press exits. pushFragment
     * and several drawer actions reset it, so the exit prompt only applies to two back presses in
     * a row.
     */
    private boolean isPressBackAgainToExitVisible;
    FragmentManager fragmentManager;
    ViewGroup mainPanel;
    AnimatedExpandableListView menuList;
    /**
     * True from showWaiting until hideWaiting. The delayed runnable in showWaiting reads it to
     * decide whether the spinner should still appear.
     */
    boolean isWaiting = false;
    private AdView adView;
    FloatingActionButton liveRadioButton;
    private PhotoView fullScreenImage;
    /**
     * Holds fragment tags, with the visible fragment on top. showFragment moves a tag to the top,
     * removeFragment takes one out, and keepOnlyTheLatestFragments trims the oldest entry at index
     * 0.
     */
    Stack<String> fragmentStack = new Stack<String>();
    /**
     * The one pending close-then-act listener from closeDrawerThen. It is kept here so that a
     * newer request can remove an older one before it fires.
     */
    DrawerLayout.DrawerListener drawerListener;
    private WebView fullScreenWebImage;
    private SwipeRefreshLayout refreshLayout;
    DrawerLayout drawerLayout;

    ImageView networkErrorIcon;

    private Tracker tracker;
    /**
     * Non-null only while a NewspapersFragment is the fragment shown last. The date picker opened
     * from the header emblem and the dated header title both read it.
     */
    private NewspapersFragment newspapersFragment;

    private MyApp myApp;

    /**
     * Set once a menu list has been built. The first drawer listener in onCreate keeps retrying
     * loadMainMenu on each drawer open or close until this becomes true.
     */
    private boolean isMainMenuLoaded = false;

    /**
     * True while a play request is waiting for the media browser to connect or for its controller
     * to be attached. updateRadioDisplay counts it as playing, so the button shows the stop icon
     * right away.
     */
    private boolean waitingToPlay = false;


    /**
     * Runs after mMediaBrowserCompat.connect() succeeds. It wires up the media controller and
     * starts the stream, and only after this can the transport controls be used.
     */
    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback = new MediaBrowserCompat.ConnectionCallback(){
        @Override
        public void onConnected() {
            super.onConnected();

            try {
                // The session token exists only once the browser has connected, which is why the
                // controller is built here and not in switchToPlayMode.
                mMediaControllerCompat = new MediaControllerCompat(MainActivity.this,mMediaBrowserCompat.getSessionToken());
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);

                // Attaching the controller to the activity is what later lets switchToPlayMode,
                // switchToStopMode and onDestroy find it through getMediaController.
                MediaControllerCompat.setMediaController(MainActivity.this,mMediaControllerCompat);

                // The metadata travels under the "metadata" key in the extras of playFromUri, so
                // the service can show a title and artwork for the stream.
                Bundle mediaMetaData = new Bundle();
                mediaMetaData.putParcelable("metadata",buildMediaSessionMetadata());

                // The stream address comes from MyApp at connection time, so a URL set earlier
                // through setRadioUrl takes effect on the first connection.
                Uri uri=Uri.parse(myApp.getRadioUrl());
                MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().playFromUri(uri, mediaMetaData);
                // A pending request is completed here. switchToPlayMode now finds a browser and a
                // controller, so it sends play() and sets mCurrentState, and then the pending flag
                // is cleared.
                if (waitingToPlay) {
                    switchToPlayMode();
                    waitingToPlay = false;
                }
            } catch (RemoteException e) {
                Log.e(getPackageName(),e.toString());
            }
        }

        // Clearing the browser reference makes switchToPlayMode create and connect a new one next
        // time. Clearing waitingToPlay and redrawing silently puts the button back to the live
        // icon without a snackbar.
        @Override
        public void onConnectionFailed() {
            // the next play request makes a new browser
            mMediaBrowserCompat = null;
            waitingToPlay = false;
            updateRadioDisplaySilently();
        }

    };

    /**
     * Builds the fixed session metadata for the live stream: launcher and logo images decoded from
     * resources, a fixed Greek display title, the subtitle "LIVE", and track 1 of 1.
     */
    private MediaMetadataCompat buildMediaSessionMetadata(){
        //put metadata
        MediaMetadataCompat.Builder mediaMetaDataBuilder = new MediaMetadataCompat.Builder();
        // Each call decodes the bitmaps from resources again; the result is only built once per
        // connection, in onConnected.
        mediaMetaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        mediaMetaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(),R.mipmap.logo_tran));
        mediaMetaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        mediaMetaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,"Ακούτε RadioOne 94.6" );
        mediaMetaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,"LIVE" );
        mediaMetaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,1);
        mediaMetaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,1);

        return mediaMetaDataBuilder.build();
    }

    /**
     * An inner receiver that holds an explicit activity reference and forwards connectivity
     * broadcasts to updateUiForNetworkAvailability.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        MainActivity activity;

        public NetworkStateReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Util.log("Network connectivity change");
            // Only broadcasts that carry extras update the network icon; a broadcast without
            // extras is only logged.
            if(intent.getExtras()!=null) {
                activity.updateUiForNetworkAvailability();
            }
        }
    }

    /**
     * Mirrors the session's playback state into mCurrentState and updates the button icon without
     * a snackbar, so stops caused by the service itself also show on the button.
     */
    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback(){
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // A null state leaves mCurrentState and the icon as they were.
            if (state == null)
            {
                return;
            }

            if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                mCurrentState=STATE_PAUSED;
            } else {
                mCurrentState=STATE_PLAYING;
            }

            updateRadioDisplaySilently();
        }
    };

    /**
     * Used by pushFragment to reuse a fragment instance that the manager already holds, found by
     * its tag. It returns false for a fragment that was never added, so the caller adds it
     * instead.
     */
    private boolean bringFragmentToFront(BaseFragment fragment) {
        if (isFragmentInManager(fragment)) {
            hideAllFragments();
            showFragment(fragment);
            return true;
        }
        return false;
    }

    /**
     * Handles an intent whose action is "open_article_action" and whose extras carry a Parcelable
     * "article": it opens that article on top of the current screen. Any other intent is ignored.
     */
    private void checkForPushNotificationClicks() {
        String action = getIntent().getAction();
        Bundle data = getIntent().getExtras();
        // The nested null checks let intents without an action or without extras, such as a normal
        // launcher start, pass through untouched.
        if (action != null)
            if (action.equals("open_article_action")){
                if (data != null) {
                    if (data.getParcelable("article")!=null) {
                        onArticleClick((Article) data.getParcelable("article"));
                    }
                }
            }
    }

    private Fragment findFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Returns the fragment for the tag on top of fragmentStack, or null when the stack is empty or
     * the manager no longer holds that tag.
     */
    private Fragment getFragmentOnTop() {
        if (fragmentStack != null && !fragmentStack.empty())
            return findFragmentByTag(fragmentStack.peek());
        return null;
    }

    /**
     * Walks the FragmentManager's back-stack entries, not fragmentStack, and hides the fragment
     * whose tag equals each entry's name.
     */
    private void hideAllFragments() {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            hideFragment(findFragmentByTag(fragmentManager.getBackStackEntryAt(i).getName()));
        }
    }

    /**
     * Null is accepted, so callers can pass lookups that may fail, such as getFragmentOnTop on an
     * empty stack.
     */
    private void hideFragment(@Nullable Fragment fragment) {
        if (fragment == null) return;

        // onPause is called by hand because hiding a fragment does not pause it. showFragment
        // makes the matching onResume call.
        fragment.onPause();
        try {
            // commit throws IllegalStateException once the activity state has been saved. The
            // exception is printed and the hide is skipped, while the onPause above has already
            // run.
            fragmentManager.beginTransaction().hide(fragment).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies a fragment only by its tag. A fragment whose tag is null or no longer registered
     * counts as absent.
     */
    private boolean isFragmentInManager(Fragment fragment) {
        if (fragment == null) return false;
        return findFragmentByTag(fragment.getTag()) != null;
    }

    private boolean isSearchBoxVisible() {
        return searchBox.getVisibility()==View.VISIBLE;
    }

    /**
     * Trims fragmentStack back toward MyApp.getMaxScreenStackSize() by removing the oldest entry
     * at index 0 from the manager and the stack. At most one entry goes per call. For example,
     * with a limit of 5 and 6 tags, the bottom tag is removed and 5 remain.
     */
    private void keepOnlyTheLatestFragments() {
        if (fragmentStack!=null)
            if (fragmentStack.size()>MyApp.getMaxScreenStackSize()) {
                Fragment fragment=findFragmentByTag(fragmentStack.get(0));
                if (fragment!=null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                    fragmentStack.remove(0);
                }
            }
    }

    /**
     * Builds a filtered copy of the main menu for the search box and shows it with every group
     * expanded. Favourite entries are dropped, top-level items whose names match are kept, and
     * groups are kept with only their matching sub-items.
     */
    private void limitMenu(final String subKey) {
        myApp.getMainMenu(new MyApp.OnLoadListener() {
                       @Override
                       public void onLoad(Object object) {
                           // The listener hands over an untyped object, and this cast assumes
                           // getMainMenu delivers a List of SMenu.
                           List<SMenu> oldMenu = (List<SMenu>) object;
                           List<SMenu> newMenu=new ArrayList<SMenu>();
                           for (SMenu aMainMenuItem:oldMenu) {

                               // Work happens on a copy, so narrowing its sub-list below leaves
                               // the cached menu in MyApp unchanged.
                               SMenu menuItem=aMainMenuItem.copy();

                               if (aMainMenuItem.isFavorite()) continue;

                               // A top-level item that matches is added with its copied sub-list.
                               // If some of its sub-items also match, the block below narrows that
                               // same copy to the matches.
                               if (matchesSearchText(aMainMenuItem.getName(),subKey)) {
                                   newMenu.add(menuItem);
                               }

                               // getHasSubs is a string flag, so it is compared with "true" and
                               // not tested as a boolean.
                               if (aMainMenuItem.getHasSubs().equals("true"))
                                   if (aMainMenuItem.getSubs()!=null) {
                                       List<SMenu> newSubs=new ArrayList<SMenu>();
                                    for(SMenu subMenu:aMainMenuItem.getSubs()) {
                                        if (matchesSearchText(subMenu.getName(),subKey)) {
                                            newSubs.add(subMenu);
                                        }
                                    }
                                       // A group that does not match by name still appears when
                                       // any of its sub-items match. For example, searching a team
                                       // name shows the parent group with only that team beneath
                                       // it.
                                       if (!newSubs.isEmpty()) {
                                           menuItem.setHasSubs("true");
                                           menuItem.setSubs(newSubs);
                                           // The contains check stops a group whose own name and
                                           // whose sub-items both matched from being added twice.
                                           if (!newMenu.contains(menuItem))
                                           newMenu.add(menuItem);
                                       }
                                }
                           }
                           // Passing true expands every group, so sub-item matches are visible
                           // without tapping.
                           setupMainMenu(newMenu, true);
                           isMainMenuLoaded=true;
                       }

                @Override
                public void onFailure() {

                }
        });
    }

    /**
     * Loads the full main menu and rebuilds the drawer list. It also opens the drawer once on
     * first use, then saves a preference so later loads leave the drawer closed.
     */
    private void loadMainMenu() {
        myApp.getMainMenu(new MyApp.OnLoadListener() {
                          @Override
                          public void onLoad(Object object) {
                              setupMainMenu((List<SMenu>) object);

                              if (drawerLayout != null) {
                                  // A missing preference counts as "true", so on a fresh install
                                  // the drawer opens the first time the menu loads.
                                  if (Util.readPref("openMenuAtStart") == null || Util.readPref("openMenuAtStart").equals("true")) {
                                      drawerLayout.openDrawer(GravityCompat.START, true);
                                      Util.savePref("openMenuAtStart", "false");
                                  }
                              }
                                isMainMenuLoaded=true;
                          }

                          @Override
                          public void onFailure() {

                          }
        });
    }

    /**
     * Removes the fragment from the manager and its tag from fragmentStack. It does nothing when
     * the fragment is null or not found by its tag.
     */
    private void removeFragment(@Nullable Fragment fragment) {
        if (isFragmentInManager(fragment)) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentStack.remove(fragment.getTag());
        }
    }

    /**
     * Shows or hides the search box without touching the soft keyboard; onRestoreInstanceState
     * uses this form.
     */
    private void setSearchBoxVisible(boolean isVisible) {
        setSearchBoxVisible(isVisible,false);
    }

    /**
     * Builds the drawer list with groups collapsed; the expanded form is only used for search
     * results.
     */
    private void setupMainMenu(List<SMenu> menu) {
        setupMainMenu(menu,false);
    }

    /**
     * Makes the fragment the visible page. It hides the others, resumes this one, and updates the
     * refresh control, the header, the analytics screen name and fragmentStack. Null is ignored.
     */
    private void showFragment(@Nullable Fragment fragment) {
        if (fragment == null) return;
        hideAllFragments();

        fragmentManager.beginTransaction().show(fragment).commit();

        // The cast assumes every fragment shown here extends BaseFragment, because the refresh
        // control binds the fragment as its listener.
        updateRefreshControl((BaseFragment) fragment);

        // The floating radio button is shown again for each page shown.
        liveRadioButton.show();

        // Records whether the newly visible page is a newspapers page, so that the emblem date
        // picker and the dated title only act on that page.
        if (fragment instanceof NewspapersFragment) {
            newspapersFragment=(NewspapersFragment)fragment;
        } else newspapersFragment=null;

        // The analytics screen name is the item's name with a Greek label that depends on its
        // type: category, author, team, live event, or article with its id. Other types get no
        // label.
        if (fragment instanceof BaseFragment) {

            BaseFragment bFragment = (BaseFragment) fragment;
            SMenu menuItem = bFragment.getTitle();
            updatePageHeader(menuItem);
            if (menuItem!=null) {if (menuItem.getName() != null) {
                String analyticsItemName = "";

                if (menuItem.getType() != null)
                    if (menuItem.getType().equals("article"))
                        analyticsItemName = "Κατηγορία: ";

                if (menuItem.getType().equals("author"))
                    analyticsItemName = "Αρθρογράφος: ";
                else {
                    if (menuItem.getType().equals("team"))
                        analyticsItemName = "Ομάδα: ";
                    else {
                        if (menuItem.getType().equals("live-event"))
                            analyticsItemName = "Live-event: ";
                        else {
                            if (menuItem.getType().equals("single-article"))
                                analyticsItemName = "Άρθρο: "+menuItem.getId()+" - ";
                        }
                    }
                }

                // For example, an author item named X is logged as "Αρθρογράφος: X".
                analyticsItemName += menuItem.getName();

                myApp.analyticsLogScreen(analyticsItemName);

            }
            }
        }
        // Paired with the manual onPause in hideFragment, so the fragment's resume logic runs each
        // time it comes back into view.
        fragment.onResume();

        // Removing the tag before pushing it again moves an already listed fragment to the top
        // instead of listing it twice.
        fragmentStack.remove(fragment.getTag());
        fragmentStack.push(fragment.getTag());

    }

    /**
     * The first call only creates and connects the media browser and sets waitingToPlay. Playback
     * starts later in onConnected. Once the browser exists, later calls send play() and mark the
     * state as playing; until its controller is attached they keep waitingToPlay set. Without a
     * network this returns silently; toggleRadio shows the toast before it gets here.
     */
    private void switchToPlayMode() {

        // The network check is repeated here because onConnected also calls this method and the
        // network may have dropped since the button was pressed.
        if (!Util.isNetworkAvailable()) {
            return;
        }
        // A browser that does not exist yet is created and connected. No play command is sent yet;
        // onConnected sends it once the connection is ready.
        if (mMediaBrowserCompat==null)
        {
            mMediaBrowserCompat=new MediaBrowserCompat(this, new ComponentName(this,BackgroundAudioService.class), mMediaBrowserCompatConnectionCallback, null);
            mMediaBrowserCompat.connect();

            waitingToPlay = true;
        }
        else
        {

            // The browser exists but has not connected yet, so there are no transport controls.
            // The flag makes onConnected finish the request.
            if (MediaControllerCompat.getMediaController(MainActivity.this) == null) {
                waitingToPlay = true;
                return;
            }

            // The "Live Radio" screen is logged only when moving from paused to playing, not on a
            // repeated play call.
            if (mCurrentState!=STATE_PLAYING) {
                myApp.analyticsLogScreen("Live Radio");
            }

            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().play();
            mCurrentState=STATE_PLAYING;
        }

    }

    /**
     * Reached from toggleRadio only when mCurrentState is STATE_PLAYING. In the shown code that
     * state is set only after a media controller has been attached, so the lookup here has a
     * controller to use.
     */
    private void switchToStopMode() {
        MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().pause();
        mCurrentState=STATE_PAUSED;
    }

    /**
     * Updates the button icon and shows a snackbar confirming the change. It is used after user
     * toggles, while the callbacks use updateRadioDisplaySilently.
     */
    private void updateRadioDisplay() {
        // waitingToPlay counts as playing, so the first tap shows the "now listening" message and
        // the stop icon before the connection has finished.
        boolean isPlaying = mCurrentState == STATE_PLAYING || waitingToPlay;
        if (isPlaying) {
            Snackbar.make(mainPanel, "Ακούτε RadioOne 94.6", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_stop));
        }
        else {
            Snackbar.make(mainPanel, "Σταματήσατε την ακρόαση RadioOne 94.6", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_live));
        }
    }

    /**
     * Sets the button icon from mCurrentState alone, without a snackbar, so state changes from the
     * service or a failed connection update quietly.
     */
    private void updateRadioDisplaySilently() {
        boolean isPlaying = mCurrentState == STATE_PLAYING;
        if (isPlaying) {
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_stop));
        }
        else {
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_live));
        }
    }

    /**
     * Shows the network error icon only while Util reports no connection. Tapping the icon shows a
     * toast.
     */
    private void updateUiForNetworkAvailability() {
        networkErrorIcon.setVisibility(Util.isNetworkAvailable() ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the layout's AdView with a new one configured from the ad unit that MyApp picks for
     * this slot. Callers must keep the returned view, because the old one is destroyed when it is
     * replaced.
     */
    public AdView getReplacedAdViewWithAnalytics(AdView adView, String adSlot){

        // With no view there is nothing to replace; the null goes back to the caller.
        if (adView == null) {
            return adView;
        }

        // Without an ad unit, the view is disabled and hidden. Callers test isEnabled before
        // loadAd, so no request is made for it.
        AdUnit adUnit = myApp.getAdUnitFor(adView, adSlot);
        if (adUnit == null)
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
            return adView;
        }

        // A view that is not attached has no parent to swap it into, so it is returned unchanged
        // and still enabled.
        ViewGroup rootView=(ViewGroup) adView.getParent();

        if (rootView == null)
        {
            return adView;
        }

        // The new view is built in code because its unit id and size come from MyApp at runtime
        // and not from the layout.
        AdView newAdView = new AdView(adView.getContext());
        newAdView.setAdUnitId(adUnit.getAdUnitId());
        newAdView.setAdSize(adUnit.getAdSize());
        // Copying the id and layout params lets the new view take the old one's place in the
        // layout.
        newAdView.setId(adView.getId());
        newAdView.setLayoutParams(adView.getLayoutParams());
        // The view stays hidden until onAdLoaded and is hidden again if loading fails, so an empty
        // banner never takes up space.
        newAdView.setVisibility(View.GONE);

        // Clicks and leaving the app are both logged as analytics events labelled with the ad unit
        // id.
        newAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                myApp.analyticsLogEvent("Navigation controls","Καταγράφηκε κλικ σε διαφήμιση",null,newAdView.getAdUnitId());
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                newAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                myApp.analyticsLogEvent("Navigation controls","Πατήθηκε διαφήμιση",null,newAdView.getAdUnitId());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                newAdView.setVisibility(View.VISIBLE);
            }
        });


        // The index is read before removal so the new view goes back into the same position among
        // its siblings.
        int index = rootView.indexOfChild(adView);

        rootView.removeView(adView);
        // The old view is destroyed only after it is detached, which releases its resources.
        adView.destroy();
        rootView.addView(newAdView, index);

        return newAdView;
    }

    /**
     * Clears the waiting flag and turns the spinner off. The change is posted to the layout's
     * queue so it runs on the UI thread even when called from elsewhere.
     */
    public void hideWaiting() {
        isWaiting=false;
        if (refreshLayout != null)
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    /**
     * Turns a reminder for a schedule item on or off and returns the state the toggle should show:
     * true only when an alarm was set.
     */
    @Override
    public boolean onAlertClick(ScheduleItem item, boolean isTurnOn) {

        if (isTurnOn) {
            // Reminders fire 15 minutes before the item starts. For example, a programme starting
            // at 21:00 gets an alarm at 20:45.
            Calendar startTime = Util.calendarFromScheduleItem(item);
            startTime.add(Calendar.MINUTE, -15);

            // If the reminder time has already passed, nothing is scheduled, the user is told, and
            // false keeps the toggle off.
            if (!Util.isCalendarInTheFuture(startTime)) {
                Util.makeToast(getString(R.string.timeInThePast));
                return  false;
            }

            Date startDate = startTime.getTime();
            // The pattern "dd/MM HH:mm" gives day, month, hour and minute, which appear in the
            // toast and the alarm text.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM HH:mm");
            String strDate = dateFormatter.format(startDate);

            // The item's hashCode is the alarm id, so cancelling the same item later finds the
            // same alarm.
            Util.setAlarm(item.hashCode(), item.getSubtitle() + " ξεκινάει σε 15 λεπτά!", strDate + " : " + item.getChannel(), startDate);

            Util.makeToast(getString(R.string.alarmSetFor) + "\n" + strDate);

            myApp.analyticsLogEvent("In-page controls", "Ορίστηκε υπενθύμιση",item.getChannel()+ " - " + item.getTitle());

            return true;
        } else {
            Util.cancelAlarm(item.hashCode());
            Util.makeToast(getString(R.string.alarmCanceled));

            myApp.analyticsLogEvent("In-page controls", "Αφαιρέθηκε υπενθύμιση",item.getChannel()+ " - " + item.getTitle());

            return false;
        }
    }

    /**
     * Opens an article in an ArticleFragment pushed onto the stack. Push notifications and in-page
     * article links both go through this method.
     */
    @Override
    public void onArticleClick(Article a) {
        // A live-event article is replaced by a fresh Article that carries only its title and
        // content, under the fixed id 999999 and with no bitmap.
        if (a!=null && a.isLiveevent()) {
            Article article = new Article();
            article.setContent(a.getContent());
            article.setTitle(a.getTitle());
            article.setArticleId(999999);
            article.setBitmap(null);
            a=article;
        }


        ArticleFragment frag = ArticleFragment.getInstance(a);

        // If the returned fragment is already in the manager, it is hidden first, and pushFragment
        // then brings it back to the front.
        hideFragment(frag);
        pushFragment(frag);

    }

    @Override
    public void onArticleListClick(SMenu menuItem) {
        openMenu(menuItem);
    }

    /**
     * Changes the item's type to "author" before opening it, so openMenu routes it to
     * ArticleListFragment and the header and analytics treat it as an author page. The caller's
     * object is changed in place.
     */
    @Override
    public void onAuthorListClick(SMenu menuItem) {
        menuItem.setType("author");
        openMenu(menuItem);
    }

    /**
     * Back goes through a fixed order: close the drawer, then close the full-screen web image,
     * then the full-screen photo, and only then pop a page.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            // The web view is also blanked so the previous image does not flash the next time it
            // opens.
            if (fullScreenWebImage.getVisibility() == View.VISIBLE) {
                fullScreenWebImage.setVisibility(View.GONE);
                clearFullScreenWebImage();
            }
            else
            if (fullScreenImage.getVisibility() == View.VISIBLE)
                fullScreenImage.setVisibility(View.GONE);
            else {
                // A lone home page needs two back presses to exit: the first shows a toast, the
                // second ends the app. Any other top page is removed and the page below it is
                // shown.
                if (fragmentStack.size() >= 1) {
                    String topTag = fragmentStack.peek();

                    if (fragmentStack.size() == 1 && findFragmentByTag(topTag) instanceof HomeFragment) {
                        if (isPressBackAgainToExitVisible) {
                            // finishAffinity closes this task's activities, and System.exit then
                            // ends the process.
                            finishAffinity();
                            System.exit(0);
                        } else {
                            Util.makeToast("Επαναλάβετε για να βγείτε από το App");
                            isPressBackAgainToExitVisible = true;
                        }
                    }
                    else {
                        // After the top page is removed, the new top is shown. If nothing is left,
                        // the home page is opened again, so back never leaves a blank screen.
                        removeFragment(findFragmentByTag(topTag));

                        if (!fragmentStack.empty())
                            showFragment(findFragmentByTag(fragmentStack.peek()));
                        else
                            openHomePage();
                    }

                } else super.onBackPressed();
            }
        }
    }

    /**
     * One handler for every view that registers this activity as its listener in onCreate, told
     * apart by view id.
     */
    @Override
    public void onClick(View v) {
        // The page star's tag holds the SMenu that updatePageHeader last showed, which the star
        // and emblem cases act on.
        final SMenu menu=(SMenu)pageStarButton.getTag();
        switch (v.getId()) {
            case R.id.logo:
            // Drawer buttons act only after the drawer has finished closing, so the new page does
            // not appear under the closing animation.
            closeDrawerThen(new OnCloseDrawerListener() {
                @Override
                public void onClose() {
                    openHomePage();
                }
            });
            myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το RadioOne logo στο menu");
            break;
            // Toggles the shown page in favourites. Removing the last favourite also hides the
            // favourites section, and the menu is reloaded so the drawer shows the change.
            case R.id.page_star:
                if (menu == null) return;
                if (pageStarButton.isSelected()) {
                    pageStarButton.setSelected(false);
                    myApp.removeFromFavorites(menu);
                    if (myApp.isFavoritesEmpty()) {
                        myApp.setFavoritesVisible(false);
                    }
                } else {
                    pageStarButton.setSelected(true);
                    myApp.addToFavorites(menu);
                    Util.makeToast(getString(R.string.categoryAddedToFavorites).replace("{1}", menu.getName()));
                    myApp.setFavoritesVisible(true);
                }
                loadMainMenu();
                break;

            // Toggles the favourites section. Turning it on with no favourites is undone, with a
            // toast, so the section is never shown empty.
            case R.id.nav_star:
                v.setSelected(!v.isSelected())
                ;
                if (myApp.isFavoritesEmpty() && v.isSelected()) {
                    v.setSelected(false);
                    Util.makeToast(getString(R.string.favoritesListEmpty));
                }
                myApp.setFavoritesVisible(v.isSelected());
                if (v.isSelected()) myApp.analyticsLogEvent("Navigation controls","Πατήθηκε το Star icon στο menu (on)");
                loadMainMenu();
                break;

            case R.id.nav_home:
            closeDrawerThen(new OnCloseDrawerListener() {
                @Override
                public void onClose() {
                    openHomePage();
                }
            });
            myApp.analyticsLogEvent("Navigation controls","Πατήθηκε το Home icon στο menu");
            break;

            // The search icon and the close button both toggle the search box and the keyboard.
            // The full menu is reloaded so the list starts unfiltered.
            case R.id.nav_search:
            case R.id.search_close:
                setSearchBoxVisible(!isSearchBoxVisible(), true);
                if (isSearchBoxVisible()) {myApp.analyticsLogEvent("Navigation controls","Πατήθηκε το Search icon στο menu (on)");}
                loadMainMenu();

                break;
            case R.id.latestNews:
            case R.id.latestNewsHome:
                // Both buttons build the same latest-news item. Only the drawer button waits for
                // the drawer to close; the home-screen button opens the page at once.
                if (v.getId() == R.id.latestNews) {
                    myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το \"Τελευταίες Ειδήσεις\"");
                    closeDrawerThen(new OnCloseDrawerListener() {
                        @Override
                        public void onClose() {
                            isPressBackAgainToExitVisible=false;
                            SMenu menuItem = new SMenu();
                            menuItem.setId("latest");
                            menuItem.setName("Τελευταίες Ειδήσεις");
                            menuItem.setType("latest");
                            menuItem.setUrl("http://www.radioone.example/json/new/latest/");

                            openMenu(menuItem);
                        }
                    });
                } else {
                    myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το \"Τελευταίες Ειδήσεις\" στο home screen");
                    SMenu menuItem = new SMenu();
                    menuItem.setId("latest");
                    menuItem.setName("Τελευταίες Ειδήσεις");
                    menuItem.setType("latest");
                    menuItem.setUrl("http://www.radioone.example/json/new/latest/");

                    openMenu(menuItem);
                }

            break;
            // The home-screen radio button opens the live radio page, while the floating button
            // below toggles playback directly.
            case R.id.liveRadioHome:
                myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το button του live ραδιοφώνου (on) στο home screen");
                pushFragment(LiveRadioFragment.getInstance(null));
                break;
            case R.id.networkNotAvailable:
                Util.makeToast(getString(R.string.network_not_available));
                break;
            // The newspapers page is looked up in the loaded menu by id, so nothing opens if the
            // menu has no item with that id.
            case R.id.newspapers:
                myApp.analyticsLogEvent("Navigation controls", "\"Πατήθηκε το 'Πρωτοσέλιδα\"");
                closeDrawerThen(new OnCloseDrawerListener() {
                    @Override
                    public void onClose() {
                        isPressBackAgainToExitVisible = false;
                        openMenuItemById("newspapers");
                    }
                });

                break;
            case R.id.fab:
                myApp.analyticsLogEvent("Navigation controls","Πατήθηκε το button του live ραδιοφώνου (on)");

                toggleRadio();
                break;
            case R.id.mainLogo:
                openHomePage();
                myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το κεντρικό RadioOne logo");
                break;
            // On team and author pages the emblem leads back to the full teams or authors list. On
            // the newspapers page it opens a date picker. On any other page it does nothing.
            case R.id.page_title_emblem:
                // A null page falls through to the newspapers check, which returns when no
                // newspapers page is showing.
                if (menu != null)
                    if (menu.getType().equals("team")) {
                        onBackPressed();
                        openMenuItemById("teams");
                        return;
                    }
                    else
                        if (menu.getType().equals("author")) {
                            onBackPressed();
                            openMenuItemById("authors");
                            return;
                        }

                // The picker is only offered while the newspapers page is the visible page.
                NewspapersFragment fragment = newspapersFragment;

                if (fragment==null) return;

                // The picker starts on the page's current date, or on today when the page has
                // none.
                Calendar selectedDate = fragment.getDate();
                if (selectedDate==null) selectedDate=Calendar.getInstance();
                final Calendar initialDate = selectedDate;


                ClearableDatePickerDialog datePickerDialog = new ClearableDatePickerDialog();
                datePickerDialog.initialize(null, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                // Dates after today cannot be chosen.
                datePickerDialog.setMaxDate(Calendar.getInstance());
                // Clearing the date resets the page to today and redraws the header, so the dated
                // title matches.
                datePickerDialog.setOnDateClearedListener(new ClearableDatePickerDialog.OnDateClearedListener() {
                    @Override
                    public void onDateCleared(ClearableDatePickerDialog datePickerDialog) {
                        Calendar newDate = Calendar.getInstance();
                        newspapersFragment.setDate(newDate);

                        updatePageHeader(newspapersFragment.getTitle());
                    }
                });

                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // Picking the date already shown does nothing, so the page does not reload
                        // needlessly.
                        if (initialDate.get(Calendar.YEAR) != year ||
                                initialDate.get(Calendar.MONTH) != month ||
                                initialDate.get(Calendar.DAY_OF_MONTH) != day
                                ) {

                            Calendar newDate = Calendar.getInstance();
                            // The month index from the picker is zero-based, like Calendar.MONTH,
                            // so it can be set directly.
                            newDate.set(year, month, day);
                            newspapersFragment.setDate(newDate);

                            updatePageHeader(newspapersFragment.getTitle());
                        }
                    }
                });
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    /**
     * When the activity handles a configuration change itself, the banner is rebuilt and reloaded,
     * so it gets an ad unit and size chosen for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (adView!=null) {
            // The replaced view has to be stored, because the previous one was destroyed during
            // the swap.
            adView = getReplacedAdViewWithAnalytics(adView, "banner_app_bottom");
            if (adView.isEnabled())
                adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Called by a fragment when its reload finishes, to stop the pull-to-refresh spinner.
     */
    @Override
    public void onContentRefreshed() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the whole screen: window flags, toolbar, banner ad, fragment manager, full-screen
     * viewers, radio button, drawer and its listeners, and menu loading. It then opens the home
     * page and handles any article passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lets content draw behind the status and navigation bars, so the layout itself takes care
        // of the insets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        super.onCreate(savedInstanceState);

        myApp = ((MyApp)getApplication());

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        adView = this.findViewById(R.id.adView);
        // The layout's banner is swapped at once for one set up from MyApp's ad unit before any ad
        // loads.
        adView = getReplacedAdViewWithAnalytics(adView, "banner_app_bottom");

        if (adView.isEnabled())
            adView.loadAd(new AdRequest.Builder().build());

        // On KitKat and earlier, the drawer gets a top margin equal to the status bar height so
        // its content starts below the status bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ViewGroup drawerLayout = findViewById(R.id.drawer_layout);

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) drawerLayout.getLayoutParams();
            mlp.setMargins(0, Util.getStatusBarHeight(), 0, 0);
            drawerLayout.setLayoutParams(mlp);
        }

        // Sets a Greek locale through Util before any page is built.
        Util.setLocale(new Locale("el", "GR"));

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // Clears any back stack the manager restored, because fragmentStack starts empty and pages
        // are rebuilt from the home page.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        refreshLayout = findViewById(R.id.refrestLayout);
        fullScreenImage = findViewById(R.id.fullScreenImage);
        fullScreenWebImage = findViewById(R.id.fullScreenWebImage);
        // A plain WebViewClient keeps loaded URLs inside this view instead of handing them to an
        // outside browser.
        fullScreenWebImage.setWebViewClient(new WebViewClient());

        // The full-screen web view is set up for zooming images: pinch zoom without on-screen
        // buttons, pages fitted to the screen width, and JavaScript enabled.
        final WebSettings webSettings = fullScreenWebImage.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Starts the viewer on a blank black page.
        clearFullScreenWebImage();

        liveRadioButton = findViewById(R.id.fab);

        // mCurrentState is STATE_PAUSED on a new instance, so the live icon is the usual start
        // state.
        liveRadioButton.setImageResource(mCurrentState==STATE_PLAYING?(R.mipmap.live_radio_icon_stop):(R.mipmap.live_radio_icon_live));

        liveRadioButton.setOnClickListener(this);
        networkErrorIcon= findViewById(R.id.networkNotAvailable);
        networkErrorIcon.setOnClickListener(this);


        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        menuList = findViewById(R.id.lvExp);

        pageTitleLayout= findViewById(R.id.page_title);
        pageTitleText= findViewById(R.id.page_title_text);
        pageTitleIcon = findViewById(R.id.page_title_icon);
        pageTitleEmblem = findViewById(R.id.page_title_emblem);
        appBarLayout= findViewById(R.id.appBarLayout);
        mainPanel= findViewById(R.id.mainPanel);
        pageStarButton=findViewById(R.id.page_star);
        searchText= findViewById(R.id.search_text);
        searchBox= findViewById(R.id.search_box);
        headNav = findViewById(R.id.headNav);
        navStarButton=findViewById(R.id.nav_star);

        pageStarButton.setOnClickListener(this);
        pageTitleEmblem.setOnClickListener(this);
        findViewById(R.id.mainLogo).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
        findViewById(R.id.latestNews).setOnClickListener(this);
        findViewById(R.id.newspapers).setOnClickListener(this);
        findViewById(R.id.nav_home).setOnClickListener(this);
        navStarButton.setOnClickListener(this);
        // The favourites star starts in the state saved in MyApp.
        navStarButton.setSelected(myApp.isFavoritesVisible());
        findViewById(R.id.nav_search).setOnClickListener(this);
        findViewById(R.id.search_close).setOnClickListener(this);


        // Tapping the full-screen photo clears the bitmap and closes the viewer, the same result
        // as pressing back.
        fullScreenImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                fullScreenImage.setImageBitmap(null);
                fullScreenImage.setVisibility(View.GONE);
            }
        });

        // Each edit filters the drawer menu, but only while the search box is visible, so setting
        // text programmatically while it is hidden does not filter.
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (isSearchBoxVisible()) {
                    limitMenu(s.toString());
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}});

        menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {

            }
        });


        // Groups without sub-items open their page once the drawer closes; groups with sub-items
        // fall through and expand. The ExpandableListView keeps one group click listener, so the
        // one set in setupMainMenu replaces this one.
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                final SMenu menuItem=(SMenu)view.getTag();
                if (menuItem.getHasSubs().equals("false")) {
                    closeDrawerThen(new OnCloseDrawerListener() {
                        @Override
                        public void onClose() {
                            openMenu(menuItem);
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Sub-items open their page once the drawer has closed; returning true marks the click as
        // handled.
        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View child, int groupPosition, int childPosition,long id) {

                final SMenu menuItem=(SMenu)child.getTag();

                closeDrawerThen(new OnCloseDrawerListener() {
                    @Override
                    public void onClose() {
                        openMenu(menuItem);
                    }
                });

                return true;
            }
        });

        // The menu loads asynchronously. If the first load has not finished, the listener below
        // retries on drawer events.
        loadMainMenu();

        // Retries loading the menu each time the drawer opens or closes until a menu has been
        // built, then removes itself.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (!isMainMenuLoaded) loadMainMenu();else drawerLayout.removeDrawerListener(this);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!isMainMenuLoaded) loadMainMenu();else drawerLayout.removeDrawerListener(this);
            }
        });

        // Hides the soft keyboard when the drawer starts moving while it was open, i.e. as it
        // begins to close, so a search keyboard does not stay over the page.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            boolean drawerOpen = false;
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING && drawerOpen) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
                }
            }
        });

        // The tracker is fetched and stored; the analytics calls in this class go through MyApp.
        tracker = myApp.getDefaultTracker();

        // The home page is pushed first, so an article opened from a notification sits above it
        // and back returns home.
        openHomePage();
        checkForPushNotificationClicks();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The refresh action is only visible when the current page supports pull-to-refresh.
        // updateRefreshControl invalidates the menu so this runs again on every page change.
        MenuItem refreshMenu= menu.findItem(R.id.action_refresh);
        refreshMenu.setVisible(refreshLayout.isEnabled());
        return true;
    }


    /**
     * Pauses the stream if it is playing, then disconnects the browser and destroys the banner, so
     * playback does not go on after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(MainActivity.this);
        if (mediaController != null && mediaController.getPlaybackState() != null
                && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING){
            mediaController.getTransportControls().pause();
        }

        if (mMediaBrowserCompat != null)
            mMediaBrowserCompat.disconnect();
        if (adView != null)
            adView.destroy();
    }

    /**
     * Shows the bitmap in the full-screen zoomable photo view. The image view argument is not
     * used.
     */
    @Override
    public void onImageClick(Bitmap bitmap, final ImageView imageView) {
        fullScreenImage.setImageBitmap(bitmap);
        fullScreenImage.setVisibility(View.VISIBLE);
    }

    /**
     * Only closes the drawer; the menu list's own listeners handle navigation.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets checkForPushNotificationClicks read the new extras when
        // the activity is already running.
        setIntent(intent);
        checkForPushNotificationClicks();
    }

     /**
      * A newspaper front page opens in the same full-screen photo viewer as other images.
      */
     @Override
    public void onNewspaperClick(Newspaper newspaper, ImageView imageView) {
        Bitmap bitmap=newspaper.getBitmap();
        onImageClick(bitmap, imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // The top fragment is cast to BaseFragment so its onRefresh can be called; with an
            // empty stack nothing is refreshed.
            BaseFragment fragment= (BaseFragment) getFragmentOnTop();

            if (fragment!=null)
                fragment.onRefresh();

            // The event is labelled with the page name. When there is no top fragment, title or
            // name, the NullPointerException is caught and the event is logged without a label.
            try {myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το refresh button",null,(fragment.getTitle()).getName());
            } catch (NullPointerException e) {myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το refresh button");}
            return true;
        }

        if (id == R.id.action_settings) {
            myApp.analyticsLogEvent("Navigation controls", "Πατήθηκε το settings button");

            Intent intent = new Intent(this, SettingsActivity.class);
            // Opens the settings screen directly on the notification preferences, with no header
            // list.
            intent.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.NotificationPreferenceFragment.class.getName());
            intent.putExtra( PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(intent);


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending toasts are cancelled so they do not show over other apps after the activity
        // leaves the foreground.
        Util.cancelAllToasts();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored.
        try {
            if (networkStateReceiver != null)
                unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {}

    }

    /**
     * Restores the search box, its text and cursor from the keys written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This comes first because showing the box clears the text; the saved text is set
        // afterwards so it is not wiped.
        setSearchBoxVisible(savedInstanceState.getBoolean("isSearchVisible"));
        searchText.setText(savedInstanceState.getCharSequence("searchText"));

        int selectionStart= savedInstanceState.getInt("searchTextSelectionStart");
        int selectionEnd= savedInstanceState.getInt("searchTextSelectionEnd");

        // The selection is set after the text so both offsets fall within the restored text.
        searchText.setSelection(selectionStart,selectionEnd);
    }

    @Override
    public void onResume() {
        super.onResume();


        // The icon is redrawn from mCurrentState in case the playback state changed while the
        // activity was in the background.
        if (mCurrentState==STATE_PLAYING) {
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_stop));
        }
        else {
            liveRadioButton.setImageResource((R.mipmap.live_radio_icon_live));

        }

        // Unregistering first means repeated onResume calls leave only one registration of the
        // receiver.
        try {
            if (networkStateReceiver != null)
                unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {}

        if (networkStateReceiver == null) networkStateReceiver = new NetworkStateReceiver(this);

            // Registered for the platform's connectivity-change broadcast, which the receiver
            // turns into a network icon update.
            registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Saves the search box's visibility, text and cursor range so onRestoreInstanceState can put
     * the search back as it was.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSearchVisible", isSearchBoxVisible());
        outState.putCharSequence("searchText", searchText.getText());

        outState.putInt("searchTextSelectionStart", searchText.getSelectionStart());
        outState.putInt("searchTextSelectionEnd", searchText.getSelectionEnd());
    }

    /**
     * Loads the image URL in the full-screen web view, which allows zooming images that exist only
     * as web addresses.
     */
    @Override
    public void onWebImageClick(String url) {
        fullScreenWebImage.loadUrl(url);
        fullScreenWebImage.setVisibility(View.VISIBLE);
    }

    /**
     * Web TV items play in a separate activity, which gets the item's URL as its "url" extra.
     */
    @Override
    public void onWebTvClick(WebTvItem webTvItem) {

        String url=webTvItem.getUrl();



        Intent intent = new Intent(this, WebTvPlayerActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Only starts playback and does nothing when already playing, unlike toggleRadio, which also
     * stops.
     */
    @Override
    public void playRadio() {
        if (mCurrentState!=STATE_PLAYING) {
            toggleRadio();
        }
    }

    /**
     * Stores the stream URL in MyApp, where onConnected reads it when playback starts.
     */
    @Override
    public void setRadioUrl(String url) {
        myApp.setRadioUrl(url);
    }

    /**
     * Shows the refresh spinner only if loading is still going on after a delay of one second. For
     * example, a load that calls hideWaiting after 400 ms never shows the spinner.
     */
    public void showWaiting() {
        // If no wait is active, any spinner left over from earlier is turned off before the new
        // wait starts.
        if (!isWaiting)
            hideWaiting();

        isWaiting=true;
        // The Handler is tied to the calling thread's looper; the delayed check runs on that
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is set only when it is not already spinning. If the wait ended
                // before the delay ran out, the spinner is turned off instead.
                if (isWaiting) {
                    if (refreshLayout != null)
                        if (!refreshLayout.isRefreshing())
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(true);
                                }
                            });
                } else {
                    hideWaiting();
                }
            }
        }, 1000);
    }

    /**
     * Starts or stops the stream depending on mCurrentState, then confirms the change with a
     * snackbar and a new icon.
     */
    @Override
    public void toggleRadio() {

        boolean isPlaying = mCurrentState == STATE_PLAYING;

        // Starting needs a network, so a toast explains the refusal and no state or icon changes.
        if (!isPlaying) {
            if (!Util.isNetworkAvailable()) {
                Util.makeToast(getString(R.string.network_not_available));
                return;
            }

            switchToPlayMode();
        } else {
            switchToStopMode();
        }

        // Runs after either branch, including a first play that only set waitingToPlay, which the
        // display counts as playing.
        updateRadioDisplay();
    }

    /**
     * Switches between the search box and the header navigation; they take turns in the same spot.
     * The second flag also opens or closes the soft keyboard.
     */
    private void setSearchBoxVisible(boolean isVisible, boolean isKeyboardOpen) {
        if (isVisible) {
            searchBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden row's space, so the header does not
            // change height when switching.
            headNav.setVisibility(View.INVISIBLE);
            // Opening the box always starts with an empty query.
            searchText.setText("");
            searchText.requestFocus();
            if (isKeyboardOpen) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        else  {
            searchBox.setVisibility(View.INVISIBLE);
            headNav.setVisibility(View.VISIBLE);
            if (isKeyboardOpen) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Attaches a new adapter for the given menu and rebinds the group click handler. It also syncs
     * the favourites star and marks the menu as loaded.
     */
    private void setupMainMenu(final List<SMenu> menu, final boolean expandAll) {
        final MenuExpandableListAdapter adapter = new MenuExpandableListAdapter(context, menu){
            @Override
            public void OnIndicatorClick(int position) {
                // The position is taken as an index into the menu list passed to this method.
                if (menu.get(position).isFavorite()) {
                    myApp.removeFromFavorites(menu.get(position));
                    if (myApp.isFavoritesEmpty()) {
                        myApp.setFavoritesVisible(false);
                    }

                    // The page header is redrawn so its star loses its selected state if the
                    // current page was the favourite just removed.
                    if ((MainActivity.this).getFragmentOnTop()!=null) {
                        updatePageHeader(((BaseFragment) (MainActivity.this).getFragmentOnTop()).getTitle());
                    }

                    loadMainMenu();
                } else {
                    // Expanding and collapsing happen only here, because the group click listener
                    // below opens the item instead.
                    if (menuList.isGroupExpanded(position)) {
                        menuList.collapseGroupWithAnimation(position);
                    } else {
                        menuList.expandGroupWithAnimation(position);
                    }
                }
            }

            @Override
            public void OnTextClick() {
            }
        };
        menuList.setAdapter(adapter);

        // Search results are shown fully expanded so matching sub-items can be seen.
        if (expandAll) {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++)
                menuList.expandGroup(i);
        }

        // Replaces the group listener set in onCreate: every group row now opens its own page
        // after the drawer closes, whether or not it has sub-items.
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                final SMenu menuItem=(SMenu)view.getTag();
                closeDrawerThen(new OnCloseDrawerListener() {
                    @Override
                    public void onClose() {
                        openMenu(menuItem);
                    }
                });
                return true;
            }
        });

        navStarButton.setSelected(myApp.isFavoritesVisible());

        isMainMenuLoaded=true;
    }

    /**
     * Redraws the header above the content from a menu item: title text, icon, emblem and
     * favourite star. The item is stored in the star's tag for the click handlers and for the
     * async emblem check.
     */
    void updatePageHeader(SMenu menuItem) {
        pageTitleText.setText("");
        pageTitleIcon.setImageBitmap(null);
        pageTitleEmblem.setImageBitmap(null);
        pageTitleText.setVisibility(View.GONE);
        pageTitleIcon.setVisibility(View.GONE);
        pageTitleEmblem.setVisibility(View.GONE);
        pageTitleLayout.setVisibility(View.VISIBLE);
        pageStarButton.setVisibility(View.VISIBLE);
        pageTitleEmblem.setAdjustViewBounds(true);
        // Storing the item comes before the null check, so a null item also clears the tag and the
        // star click then does nothing.
        pageStarButton.setTag(menuItem);

        // With no item the whole header row is hidden.
        if (menuItem == null) {
            pageTitleLayout.setVisibility(View.GONE);
            return;
        }

        // The star shows whether this item is currently a favourite in MyApp.
        pageStarButton.setSelected(myApp.isInFavorites(menuItem));

        // These page types hide the title row. The rest of the method still fills its views, so
        // only the row's visibility changes.
        if (menuItem.getType().equals("home-page"))
            pageTitleLayout.setVisibility(View.GONE);
        else if (menuItem.getType().equals("latest"))
            pageTitleLayout.setVisibility(View.GONE);
        else if (menuItem.getType().equals("single-article"))
            pageTitleLayout.setVisibility(View.GONE);
        else if (menuItem.getType().equals("live-event"))
            pageTitleLayout.setVisibility(View.GONE);

        // Icon and emblem bitmaps already cached on the item are shown right away without loading.
        if (menuItem.getIconBitmap()!=null) {
            pageTitleIcon.setImageBitmap(menuItem.getIconBitmap());
            pageTitleIcon.setVisibility(View.VISIBLE);
        }

        // The emblem comes from a cached bitmap, or else from downloading the item's small image
        // URL. When neither exists, a missing or empty name hides the row.
        if (menuItem.getEmblemBitmap()!=null) {
            pageTitleEmblem.setImageBitmap(menuItem.getEmblemBitmap());
            pageTitleEmblem.setVisibility(View.VISIBLE);
        } else if (menuItem.getImageSmall() != null && !menuItem.getImageSmall().isEmpty()) {
                        // The emblem is cleared before loading so the previous page's picture does
                        // not stay visible while the new one downloads.
                        pageTitleEmblem.setImageDrawable(null);
                        // The download result is stored on the item so later visits show it
                        // without loading again.
                        MyApp.loadUrlBitmap(menuItem.getImageSmall(), new MyApp.OnLoadListener() {
                            @Override
                            public void onLoad(Object object) {
                                final Bitmap bitmap = (Bitmap) object;
                                if (bitmap != null) {
                                    menuItem.setEmblemBitmap(bitmap);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // only while the header still shows this page
                                            if (pageStarButton.getTag() != menuItem) return;
                                            pageTitleEmblem.setImageBitmap(bitmap);
                                            pageTitleEmblem.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
        } else {
               // With no emblem source and no name there is nothing to show, so the row is hidden.
               if (menuItem.getName()==null) {
                   pageTitleLayout.setVisibility(View.GONE);
               } else {
                   if (menuItem.getName().isEmpty()) {
                       pageTitleLayout.setVisibility(View.GONE);
                   }
               }
        }

        // The title is the item's name. On a newspapers page the selected date is added as
        // day/month/year.
        if (menuItem.getName() != null) {
            if (!menuItem.getName().isEmpty()) {
                String strPageTitleText = menuItem.getName();

                if (menuItem.getType().equals("newspapers")) {
                    NewspapersFragment fragment = newspapersFragment;
                    if (fragment!=null) {
                        Calendar calendar=fragment.getDate();
                        // Calendar.MONTH is zero-based, so 1 is added. For example, day 5 of the
                        // third month has a MONTH value of 2 and appears as "5/3/" followed by the
                        // year.
                        strPageTitleText += " "+calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);
                    }
                }

                pageTitleText.setText(strPageTitleText);
                pageTitleText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tells whether a menu name contains the search text after both go through the same steps:
     * Util.deAccent, lower case, then Util.toGreeklish.
     */
    boolean matchesSearchText(String sentence, String searchText) {
        sentence=Util.deAccent(sentence).toLowerCase();
        searchText=Util.deAccent(searchText).toLowerCase();

        // Both sides get the same conversion, so a query typed in either script can match a name
        // stored in the other.
        sentence=Util.toGreeklish(sentence);
        searchText=Util.toGreeklish(searchText);

        // A plain substring test, so a query can match any part of the name, not only its start.
        if (sentence.contains(searchText)) return true;
        return false;
    }

    /**
     * Closes the drawer and runs the action once it has closed. Only the latest pending action is
     * kept.
     */
    void closeDrawerThen(final OnCloseDrawerListener onCloseDrawerListener) {
        drawerLayout.closeDrawer(GravityCompat.START);

        // A previous action that has not fired yet is dropped, so fast taps on several menu rows
        // open only the last one.
        if (drawerListener!=null) drawerLayout.removeDrawerListener(drawerListener);

        drawerListener=new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The listener removes itself before running the action, so it fires only once.
                drawerLayout.removeDrawerListener(this);
                onCloseDrawerListener.onClose();
            }
        };
        drawerLayout.addDrawerListener(drawerListener);
    }

    /**
     * Makes the fragment the visible page. A fragment the manager already holds is brought to the
     * front; a new one is added under a new numeric tag. The stack is trimmed afterwards.
     */
    void pushFragment(BaseFragment fragment) {
        isPressBackAgainToExitVisible=false;

        Util.log("Fragment tag to add ="+fragment.getTag());
        // The page being left is hidden and paused, unless it is the same fragment being pushed
        // again.
        Fragment topFragment = getFragmentOnTop();
        if (fragment != topFragment)
            hideFragment(topFragment);

        boolean fragmentExists = bringFragmentToFront(fragment);
        if (!fragmentExists) {
            // Tags come from the static counter, so the first page added gets "1", the next "2",
            // and so on.
            fragmentCounter++;
            String tag = "" + fragmentCounter;
            fragmentManager.beginTransaction().add(mainPanel.getId(), fragment, tag).commit();
            fragmentStack.add(tag);
            // The instance is kept across configuration changes.
            fragment.setRetainInstance(true);
            showFragment(fragment);
        }

        // Trimming happens after the push, so the newly added page is never the one removed.
        keepOnlyTheLatestFragments();
    }

    /**
     * Opens the menu item with this id from MyApp's loaded menu; unknown ids do nothing.
     */
    void openMenuItemById(String menuId) {
        SMenu menuItem=myApp.getItemFromId(menuId);
        if (menuItem!=null) {
            openMenu(menuItem);
        }
    }

    /**
     * Picks a fragment class from the item's type string and pushes it. Types not listed open
     * nothing.
     */
    boolean openMenu(SMenu menuItem) {
        if (fullScreenImage!=null)
            if (fullScreenImage.isEnabled()){fullScreenImage.setVisibility(View.GONE);
            }

        // A null item is ignored; the full-screen photo has already been hidden.
        if (menuItem==null) return false;

        // A favourite entry is swapped for the item with the same id from the main menu, so the
        // page opens with the main menu's data. The favourite is kept if no such item is found.
        if (menuItem.isFavorite()) {
            SMenu menuItemTemp=myApp.getItemFromId(menuItem.getId());
            if (menuItemTemp!=null) menuItem=menuItemTemp;
        }


        // Category, team and author items all share ArticleListFragment; the type only changes
        // their header and analytics label.
        if (menuItem.getType().equals("article") || menuItem.getType().equals("team") || menuItem.getType().equals("author"))
            pushFragment(ArticleListFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("latest"))
            pushFragment(LatestArticlesFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("home-page"))
                pushFragment(HomeFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("teams"))
                pushFragment(TeamsFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("authors"))
                pushFragment(AuthorsFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("newspapers")) {
            // The newspapers page gets a calendar-arrow emblem, which is the header button that
            // opens the date picker in onClick.
            menuItem.setEmblemBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.calendar_down_arrow));
            pushFragment(NewspapersFragment.getInstance(menuItem));
        }
        else if (menuItem.getType().equals("score"))
            pushFragment(StandingsFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("webtv"))
            pushFragment(WebTvFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("program"))
            pushFragment(ScheduleFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("live_events"))
            pushFragment(LiveEventsFragment.getInstance(menuItem));
        else if (menuItem.getType().equals("cms") || menuItem.getType().equals("terms"))
            pushFragment(TermsFragment.getInstance(menuItem));
        else if ( menuItem.getType().equals("contact"))
            pushFragment(ContactFragment.getInstance(menuItem));

        return false;
    }

    /**
     * Builds a home-page menu item in code, not from the loaded menu, so home can open before the
     * menu arrives.
     */
    void openHomePage() {
        SMenu homePageItem=new SMenu();
        homePageItem.setId("home-page");
        homePageItem.setType("home-page");
        homePageItem.setName("Αρχική");
        // The home icon is set as the emblem, but updatePageHeader hides the title row for the
        // home-page type.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.home);
        homePageItem.setEmblemBitmap(bitmap);
        openMenu(homePageItem);
    }

    /**
     * Turns pull-to-refresh on only for fragments that support it and makes the fragment the
     * refresh listener; otherwise it turns it off and clears the listener.
     */
    void updateRefreshControl(@Nullable BaseFragment fragment) {
        if (refreshLayout != null) {
            if (fragment != null && fragment.isRefreshEnabled()) {
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(fragment);
            } else {
                refreshLayout.setEnabled(false);
                refreshLayout.setOnRefreshListener(null);
            }
        }
        // Rebuilding the options menu shows or hides the refresh action to match the refresh
        // control.
        invalidateOptionsMenu();
    }

    /**
     * Callback that closeDrawerThen runs once the drawer has finished closing.
     */
    interface OnCloseDrawerListener {
        public void onClose();
    }

    /**
     * Loads a blank page on a black background so the viewer shows nothing from the last image
     * when it opens again.
     */
    void clearFullScreenWebImage() {
        fullScreenWebImage.loadUrl("about:blank");
        fullScreenWebImage.setBackgroundColor(Color.BLACK);
    }
}
