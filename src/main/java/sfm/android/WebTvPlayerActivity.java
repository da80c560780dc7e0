/*
 * Plays a web TV stream full screen in a VideoView, taking the stream address from the url extra
 * of the launching intent. onCreate sets up the window and the view, then handleIntent wires a
 * MediaController and starts playback; onNewIntent repeats this for a new stream on the same
 * activity. When the user leaves, the activity asks for picture-in-picture on API 24 and up, and
 * onPause keeps playback running only while in that mode.
 */
package sfm.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class WebTvPlayerActivity extends AppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    String url;
    MyApp app;

    /**
     * Does nothing when the url extra is missing or the view is not yet found, so it must run
     * after findViewById in onCreate.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        if (url != null && videoView != null) {
            app.analyticsLogScreen("TV: " + url);
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(url));
            // Playback starts 200 ms after the URI is set, posted on a Handler of the current
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.start();
                }
            }, 200);
        }
    }

    /**
     * Toggles the view to GONE and straight back to VISIBLE, making it leave and rejoin the
     * layout.
     */
    public void clearCurrentFrame() {
        videoView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_tv_player);
        app = (MyApp) getApplication();
        videoView = findViewById(R.id.webtv_video_view);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleIntent, which reads getIntent, sees the new url.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below API 24 there is no picture-in-picture, so the video is always paused there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isInPictureInPictureMode = isInPictureInPictureMode();
            if (!isInPictureInPictureMode) {
                videoView.pause();
            }
        }else{
            videoView.pause();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onUserLeaveHint() {
        // Picture-in-picture only exists from API 24 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enterPictureInPictureMode();
        }
    }
}
