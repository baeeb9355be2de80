package com.seltenex.spectrolizer;

import android.app.PendingIntent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part of media sessions, which Robolectric leaves out: what a session publishes
 * reaches the controllers of its token. Registered in robolectric.properties.
 */
public final class SystemSessions {
    private static final Map<MediaSession.Token, MediaMetadata> metadata = new HashMap<>();
    private static final Map<MediaSession.Token, PendingIntent> activities = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata value) {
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
    }
}
