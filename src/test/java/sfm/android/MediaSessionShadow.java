/*
 * Routes transport-control calls made on a MediaController to the callback of the MediaSession
 * whose token equals the controller's, inside Robolectric tests. setCallback on a session first
 * runs the framework's own method, then records the callback and a handler in a static list.
 * dispatch walks that list and posts the call on each matching session's handler. The nested
 * controls shadow finds its controller and forwards play, pause and playFromUri to dispatch. A
 * controller's commands reach a session only after that session has called setCallback.
 */
package sfm.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for media sessions: what the system's session service does on a device, handing
 * a controller's transport controls to the callback of the session its token names.
 */
@Implements(MediaSession.class)
public class MediaSessionShadow extends ShadowMediaSession {

    /**
     * Registry of the sessions that have set a callback; every read and every add holds this
     * list's own lock.
     */
    private static final List<MediaSessionShadow> SESSIONS = new ArrayList<>();
    @RealObject
    private MediaSession realSession;
    private MediaSession.Callback callback;
    private Handler handler;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        // Going through the reflector runs MediaSession's real setCallback instead of this shadow,
        // so the framework still stores the callback as well.
        reflector(SessionReflector.class, realSession).setCallback(callback, handler);
        this.callback = callback;
        // A null handler falls back to the main looper, so dispatch always has a handler to post
        // to.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        synchronized (SESSIONS) {
            SESSIONS.add(this);
        }
    }

    /**
     * Sessions are matched by comparing tokens with equals. Each match with a callback gets its
     * own posted call, so the callback runs later on that handler's looper and not within this
     * method.
     */
    static void dispatch(MediaController controller, Consumer<MediaSession.Callback> call) {
        synchronized (SESSIONS) {
            for (final MediaSessionShadow session : SESSIONS) {
                if (session.callback != null && session.realSession.getSessionToken().equals(controller.getSessionToken())) {
                    final MediaSession.Callback callback = session.callback;
                    session.handler.post(() -> call.accept(callback));
                }
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    /** Transport controls that reach the session through the registry above. */
    @Implements(MediaController.TransportControls.class)
    public static class TransportControlsShadow {
        @RealObject
        private MediaController.TransportControls realControls;

        private void send(Consumer<MediaSession.Callback> call) {
            // this$0 is the field through which the inner TransportControls instance refers to its
            // enclosing MediaController, whose token dispatch matches.
            dispatch(ReflectionHelpers.getField(realControls, "this$0"), call);
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            send(callback -> callback.onPlayFromUri(uri, extras));
        }
    }
}
