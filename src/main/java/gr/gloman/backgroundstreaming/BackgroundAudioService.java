/*
 * Wraps one MediaPlayer in a MediaSessionCompat so that a media browser client can play a stream.
 * onCreate builds both and publishes the session token. onPlayFromUri resets the player, sets the
 * new source and starts an asynchronous prepare, and onPrepared then starts playback. The prepared
 * flag, shared by the callback and onPrepared, holds back onPlay and onPause until a prepare has
 * finished. Each state change goes out through setState.
 */
package gr.gloman.backgroundstreaming;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the live radio stream in the background. MainActivity connects to it with a media
 * browser and drives it through the session's transport controls: playFromUri prepares and
 * starts a stream, play resumes it, pause pauses it. The session reports each change as a
 * PlaybackStateCompat. It offers nothing to browse.
 */
public class BackgroundAudioService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener {

    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * False from each reset until onPrepared runs; meanwhile onPlay does nothing and onPause only
     * reports PAUSED, because MediaPlayer allows start and pause only after preparation.
     */
    private boolean prepared;

    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
            if (extras != null) {
                // The extras are unparcelled lazily, so the class loader must know
                // MediaMetadataCompat before getParcelable can rebuild the metadata.
                extras.setClassLoader(MediaMetadataCompat.class.getClassLoader());
                MediaMetadataCompat metadata = extras.getParcelable("metadata");
                if (metadata != null) mediaSession.setMetadata(metadata);
            }
            // Cleared before the reset so that a play or pause arriving during the new prepare
            // never reaches the player.
            prepared = false;
            // reset returns the player to idle from any state, which setDataSource needs, so a
            // second playFromUri replaces the current stream.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(uri.toString());
            } catch (IOException | IllegalArgumentException e) {
                // A bad URI stops here, with the player left reset and no prepare started.
                setState(PlaybackStateCompat.STATE_ERROR);
                return;
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaSession.setActive(true);
            setState(PlaybackStateCompat.STATE_BUFFERING);
            // This returns at once, and the state stays BUFFERING until onPrepared starts
            // playback.
            mediaPlayer.prepareAsync();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            if (!prepared) return;
            mediaSession.setActive(true);
            mediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onPause() {
            super.onPause();
            // pause is called only while the player is playing, but PAUSED is reported in every
            // case.
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaSession = new MediaSessionCompat(this, "BackgroundAudioService");
        mediaSession.setCallback(callback);
        setSessionToken(mediaSession.getSessionToken());
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        player.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mediaSession.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A non-null root with an empty id lets any client connect; onLoadChildren then answers
        // with an empty list.
        return new BrowserRoot("", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    private void setState(int state) {
        // The position is unknown for a live stream and the speed is 1; the same three actions are
        // offered in every state, ERROR included.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_URI)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .build());
    }
}
