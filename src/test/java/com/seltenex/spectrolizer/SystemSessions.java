/*
 * Stands in for the system between media sessions and their controllers, using static maps keyed
 * by session token. A session registers itself when its token is read, and stores the metadata and
 * session activity it sets under that token; a controller built on the same token reads them back.
 * Transport controls and media buttons become calls on the session's internal callback stub, found
 * through the token map, with the app's own package, pid and uid as the caller. A session's token
 * must have been read before any controller command reaches it. Nothing here removes entries, so
 * the maps last across every session in the JVM.
 */
package com.seltenex.spectrolizer;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part of media sessions, which Robolectric leaves out: what a session publishes
 * reaches the controllers of its token, and their commands reach the session's callback.
 * Registered in robolectric.properties.
 */
public final class SystemSessions {
    /**
     * Filled only by getSessionToken, and callbackOf depends on it: a token whose session hasn't
     * been registered finds no session.
     */
    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();
    /**
     * Metadata and session activity per token; a token that has set nothing reads as null.
     */
    private static final Map<MediaSession.Token, MediaMetadata> metadata = new HashMap<>();
    private static final Map<MediaSession.Token, PendingIntent> activities = new HashMap<>();

    /**
     * Reads the session's private field mCbStub, the stub through which the framework delivers
     * commands to a session, so commands take the session's own dispatch path.
     */
    static ISessionCallback callbackOf(MediaController controller) {
        return ReflectionHelpers.getField(sessions.get(controller.getSessionToken()), "mCbStub");
    }

    /**
     * Every forwarded command names the app itself as the calling package.
     */
    static String caller() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            // Takes the token straight from the session's field and registers the session under
            // it, which is what makes the session reachable from its controllers.
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            sessions.put(token, session);
            return token;
        }

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            // Stored under the token rather than on this shadow, so any controller of the same
            // token sees the value.
            metadata.put(session.getSessionToken(), value);
        }

        @Implementation
        protected void setSessionActivity(PendingIntent value) {
            activities.put(session.getSessionToken(), value);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected MediaMetadata getMetadata() {
            return metadata.get(controller.getSessionToken());
        }

        @Implementation
        protected PendingIntent getSessionActivity() {
            return activities.get(controller.getSessionToken());
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) throws RemoteException {
            // Wraps the key event in a MEDIA_BUTTON intent, the form the callback takes; true
            // reports the event as handled whatever the session does with it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
            callbackOf(controller).onMediaButtonFromController(caller(), Process.myPid(), Process.myUid(), intent);
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private ISessionCallback session() {
            // this$0 is the enclosing MediaController of this inner TransportControls object; its
            // token leads to the session.
            return callbackOf(ReflectionHelpers.getField(controls, "this$0"));
        }

        @Implementation
        protected void play() throws RemoteException {
            // Each control maps to the callback method of the same meaning, with the same caller
            // identity.
            session().onPlay(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void pause() throws RemoteException {
            session().onPause(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void stop() throws RemoteException {
            session().onStop(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void skipToNext() throws RemoteException {
            session().onNext(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void skipToPrevious() throws RemoteException {
            session().onPrevious(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void fastForward() throws RemoteException {
            session().onFastForward(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void rewind() throws RemoteException {
            session().onRewind(caller(), Process.myPid(), Process.myUid());
        }

        @Implementation
        protected void seekTo(long position) throws RemoteException {
            session().onSeekTo(caller(), Process.myPid(), Process.myUid(), position);
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) throws RemoteException {
            session().onPlayFromUri(caller(), Process.myPid(), Process.myUid(), uri, extras);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) throws RemoteException {
            session().onPlayFromMediaId(caller(), Process.myPid(), Process.myUid(), mediaId, extras);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle extras) throws RemoteException {
            session().onCustomAction(caller(), Process.myPid(), Process.myUid(), action, extras);
        }
    }
}
