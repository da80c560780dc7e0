/*
 * Robolectric tests of live radio playback. They cover the floating button starting and pausing
 * the stream, and the live radio page showing the programme and starting playback. They also cover
 * a double tap before the service is reached, an error from the station, and a tap with no
 * network. Player state is read from radioService's mediaPlayer field, and the button state from
 * the resource its icon was created from.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import sfm.android.fragments.LiveRadioFragment;
import sfm.android.model.RadioInfo;

public class RadioTest extends AppTestBase {

    private static final String STREAM = "http://stream.radio.example/live.mp3";

    @Before
    public void streamPlays() {
        // Registers STREAM with the media player shadow, with a duration of 3600000 ms and 0 ms
        // preparation delay. Without this the shadow has no info for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    private ShadowMediaPlayer player() {
        // mediaPlayer is read by reflection, so renaming that field in the service breaks these
        // tests.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(radioService, "mediaPlayer"));
    }

    private static int icon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePlayButtonPlaysTheStreamThatLiveRadioGaveAndASecondTapPausesIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        settle();
        // The data source must be the stream URL from the live radio answer.
        assertEquals(DataSource.toDataSource(STREAM), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(R.mipmap.live_radio_icon_stop, icon(activity));

        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(R.mipmap.live_radio_icon_live, icon(activity));
    }

    @Test
    public void theLiveRadioTileShowsTheProgrammeAndStartsPlaying() {
        MainActivity activity = launch();
        activity.findViewById(R.id.liveRadioHome).performClick();
        settle();
        LiveRadioFragment page = (LiveRadioFragment) topPage(activity);
        WebView programme = page.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(programme).getLastLoadDataWithBaseURL().data.contains("<p>12:00 Αθλητική επικαιρότητα</p>"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // Builds a RadioInfo from JSON so the page can be pushed with given data. The same WebView
        // must then be visible and show the new programme.
        RadioInfo given = new Gson().fromJson("{\"url\": \"" + STREAM + "\", \"program\": \"<p>20:00 Βραδινή ζώνη</p>\"}", RadioInfo.class);
        activity.pushFragment(LiveRadioFragment.getInstance(given));
        settle();
        assertEquals(View.VISIBLE, programme.getVisibility());
        assertTrue(shadowOf(programme).getLastLoadDataWithBaseURL().data.contains("<p>20:00 Βραδινή ζώνη</p>"));
    }

    @Test
    public void aSecondTapBeforeTheServiceIsReachedStillPlays() {
        MainActivity activity = launch();
        // Two taps with no settling between them: the second lands before the service is reached,
        // yet the player must end up started and not paused.
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(R.mipmap.live_radio_icon_stop, icon(activity));
    }

    @Test
    public void anErrorFromTheStationLeavesTheLiveRadioPageEmpty() {
        MainActivity activity = launch();
        // stationAnswersLate is given live_radio and 500 before the page opens. The page must then
        // keep its WebView GONE.
        stationAnswersLate("live_radio", 500);
        activity.findViewById(R.id.liveRadioHome).performClick();
        settle();
        LiveRadioFragment page = (LiveRadioFragment) topPage(activity);
        assertEquals(View.GONE, page.getView().findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void withNoNetworkATapGivesTheToastAndNothingPlays() {
        MainActivity activity = launch();
        // Clearing the active network info makes the app see no connection. The player stays IDLE
        // and the icon keeps its live state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(app.getString(R.string.network_not_available), latestToast());
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
        assertEquals(R.mipmap.live_radio_icon_live, icon(activity));
    }
}
