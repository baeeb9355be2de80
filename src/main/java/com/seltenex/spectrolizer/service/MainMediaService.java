/*
 * Mirrors the shared PlaybackManager into a MediaSessionCompat and a media-style notification, and
 * keeps the service in or out of the foreground to match playback. Player listener events flow one
 * way into the session's playback state, metadata and repeat/shuffle modes and into notification
 * rebuilds. Session callbacks, fed by controllers and by media button intents from the
 * notification, flow the other way back into the playback manager. Started and Playing put the
 * service in the foreground, Paused keeps the notification but leaves the foreground, and Stopped
 * removes the notification and stops the service. The isForeground flag, notificationBuilder and
 * stateBuilder are shared by all these paths.
 */
package com.seltenex.spectrolizer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.seltenex.spectrolizer.App;
import com.seltenex.spectrolizer.AppState;
import com.seltenex.spectrolizer.R;
import com.seltenex.spectrolizer.player.Player;
import com.seltenex.spectrolizer.player.Playlist;
import com.seltenex.spectrolizer.ui.MainActivity;

import java.util.List;

import unnamed.fix;

public class MainMediaService extends MediaBrowserServiceCompat {

    /**
     * All startForeground and notify calls use this id, so each rebuild replaces the one visible
     * notification.
     */
    private int notificationId = 1;

    /**
     * Artwork is scaled into the fixed 256x256 artBitmap through artCanvas, and that bitmap
     * becomes the notification's large icon.
     */
    private Bitmap defaultArt;
    private Bitmap artBitmap;
    private Rect artRect;
    /**
     * The last source bitmap drawn into artBitmap, compared by reference so the same art is not
     * redrawn.
     */
    private Bitmap currentArt = null;
    private Canvas artCanvas;

    private PlaybackManager player;
    private NotificationActions actions;

    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder stateBuilder;

    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set true only in startForegroundNotification and false only in stopForegroundCompat; it
     * decides whether the state handlers repost the notification or start the foreground again.
     */
    private boolean isForeground;

    /**
     * Forwards the session's transport commands to the playback manager, fetched from AppState on
     * each call; the overrides with empty bodies make those commands no-ops.
     */
    private final MediaSessionCompat.Callback sessionCallback =
            new MediaSessionCompat.Callback() {
                public void i() {
                    AppState.getInstance().getPlaybackManager().play(App.getContext());
                }

                public void p(Uri uri, Bundle extras) {}

                public void m() {}

                public void n(String query, Bundle extras) {}

                // Out-of-range values fall back to 0 before conversion, e.g. 5 or -1 become 0,
                // while 0, 1 and 2 pass through unchanged.
                public void w(int shuffleMode) {
                    if (shuffleMode > 2) {
                        shuffleMode = 0;
                    } else if (shuffleMode < 0) {
                        shuffleMode = 0;
                    }
                    AppState.getInstance().getPlaybackManager().setShuffleMode(Player.ShuffleMode.fromValue(shuffleMode));
                }

                public void x(int repeatMode) {
                    // Only REPEAT_MODE_ONE turns repeat on; every other mode, REPEAT_MODE_ALL
                    // included, turns it off.
                    AppState.getInstance().getPlaybackManager().setRepeatEnabled(repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE);
                }

                public void f() {
                    AppState.getInstance().getPlaybackManager().pause();
                }

                public void z() {
                    AppState.getInstance().getPlaybackManager().skipToPrevious();
                }

                public void y() {
                    AppState.getInstance().getPlaybackManager().skipToNext();
                }

                public void r() {
                    AppState.getInstance().getPlaybackManager().rewind();
                }

                public void h() {
                    AppState.getInstance().getPlaybackManager().fastForward();
                }

                public void B() {
                    AppState.getInstance().getPlaybackManager().stop(true);
                }

                public void A(long pos) {}

                public void l(Uri uri, Bundle extras) {}

                public void j(String uri, Bundle extras) {}

                public void k(String mediaId, Bundle extras) {}

                public void o(String query, Bundle extras) {}

                public void s(long id) {
                    AppState.getInstance().getPlaybackManager().seekTo(id);
                }
            };

    /**
     * Translates player events into session and notification updates on the service's own fields.
     */
    private final Player.Listener playerListener =
            new Player.Listener() {

                public void onStatusChanged(Player.Status status) {
                    onPlayerStatusChanged(status);
                    if (status == Player.Status.Playing) {
                        // A Playing status also refreshes the notification's time base from the
                        // current position.
                        updateNotificationProgress(true);
                    }
                }

                public void onTrackChanged(Player.Track track) {
                    // The session metadata is set first because updateMetadata reads it back
                    // through the session's controller.
                    updateMediaSessionMetadata();
                    updateMetadata(true);
                }

                public void onPlaylistChanged(Playlist playlist, String source) {}

                public void onUpdated() {}

                public void onStateChanged(Player.State state) {
                    // The allowed actions are published before the state-specific notification and
                    // foreground handling runs.
                    onPlayerStateChanged(state);
                    switch (state) {
                        case Playing:
                            onPlayingState();
                            break;
                        case Paused:
                            onPausedState();
                            break;
                        case Stopped:
                            onStoppedState();
                            break;
                        case Started:
                            onStartedState();
                            break;
                    }
                }

                public void onModesChanged(int changes) {
                    updateRepeatShuffleMode(changes);
                }
            };

    public MainMediaService() {
        fix.trace();
    }

    /**
     * Same fallback as a plain start, except the foreground attempt carries the "Foreground"
     * extra. That extra makes onStartCommand call startForegroundNotification, as a service
     * started through startForegroundService needs to.
     */
    public static boolean start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> serviceClass = MainMediaService.class;
                Intent intent = new Intent(context, serviceClass);
                context.startService(intent);
                return true;
            } catch (IllegalStateException e) {
                try {
                    Class<?> serviceClass = MainMediaService.class;
                    Intent intent = new Intent(context, serviceClass);
                    intent.putExtra("Foreground", true);
                    context.startForegroundService(intent);
                    return true;
                } catch (Exception e1) {
                }
            }
        } else {
            try {
                Class<?> serviceClass = MainMediaService.class;
                Intent intent = new Intent(context, serviceClass);
                context.startService(intent);
                return true;
            } catch (Exception e1) {
            }
        }
        return false;
    }

    /**
     * Keeps isForeground in step with the system; false leaves the notification showing after the
     * foreground state ends.
     */
    private void stopForegroundCompat(boolean removeNotification) {
        stopForeground(removeNotification);
        isForeground = false;
    }

    /**
     * Stores the new builder so later progress and metadata updates edit the notification that is
     * on screen.
     */
    private void startForegroundNotification() {
        notificationBuilder = buildNotification(false);
        startForeground(notificationId, notificationBuilder.b());
        isForeground = true;
    }

    /**
     * Returns early below Lollipop and when no notification exists, e.g. after onStoppedState.
     * With showAlways false only the builder changes, and the next notify shows the change.
     */
    protected void updateNotificationProgress(boolean showAlways) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (notificationBuilder == null) {
            return;
        }
        notificationBuilder.u(true);
        // Passes the wall-clock time at which the track would have started, e.g. now = 100000 ms
        // and position = 30000 ms gives 70000.
        notificationBuilder.w(System.currentTimeMillis() - player.getPosition());
        notificationBuilder.q(true);
        if (showAlways) {
            actions.notificationManagerCompat.notify(notificationId, notificationBuilder.b());
        }
    }

    // Update values from the session metadata (static information)
    protected void updateMetadata(boolean show) {
        // Nothing to update once the notification has been dropped.
        if (notificationBuilder == null) {
            return;
        }
        MediaControllerCompat controller = mediaSession.b();
        MediaMetadataCompat mediaMetadata = controller.b();
        if (mediaMetadata != null) {
            MediaDescriptionCompat description = mediaMetadata.e();
            updateArtwork(description.c());
            notificationBuilder.l(description.g());
            notificationBuilder.k(description.f());
            notificationBuilder.t(description.b());
        }
        if (show) {
            actions.notificationManagerCompat.notify(notificationId, notificationBuilder.b());
        }
    }

    // Supported playback actions for each player state
    protected void updatePlaybackStateFromState(Player.State state) {
        // This local shadows the actions field; each listed state has its own fixed mask, and
        // Started or any other state gets the default.
        long actions;
        switch (state) {
            case Stopped:
                actions = 2621108L;
                break;
            case Paused:
                actions = 2621437L;
                break;
            case Playing:
                actions = 2621435L;
                break;
            default:
                actions = 2621107L;
                break;
        }
        stateBuilder.b(actions);
    }

    /**
     * The case is chosen by the player's current state, not by the passed status, which supplies
     * only the state code.
     */
    protected void updatePlaybackPosition(Player.Status playerStatus) {
        switch (player.getState()) {
            default:
            case Stopped:
            case Started:
                // -1 is PlaybackStateCompat's unknown-position value; the default case falls
                // through to this one.
                stateBuilder.setState(playerStatus.stateCode, -1L, 0f);
                break;
            case Paused:
                // Speed 0 tells clients the position stays put while paused.
                stateBuilder.setState(playerStatus.stateCode, player.getPosition(), 0f); // ensure not updated
                break;
            case Playing:
                // Speed 1 lets clients advance the position in real time from this snapshot.
                stateBuilder.setState(playerStatus.stateCode, player.getPosition(), 1f); // update
                break;
        }
    }

    /**
     * Metadata is published only for a current track with a source and non-null metadata. If
     * setMetadata throws, the trace is printed and the session keeps its previous metadata; every
     * other case clears it with null.
     */
    protected void updateMediaSessionMetadata() {
        Player.Track currentItem = player.getCurrentTrack();
        if (currentItem != null && currentItem.getSource() != null) {
            MediaMetadataCompat metadata = player.getMetadata();
            if (metadata != null) {
                try {
                    mediaSession.setMetadata(metadata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        mediaSession.setMetadata(null);
    }

    // 1 updates the repeat mode, 2 the shuffle mode, any other value both
    protected void updateRepeatShuffleMode(int changes) {
        switch (changes) {
            case 1:
                this.mediaSession.o(
                        player.isRepeatEnabled()
                                ? PlaybackStateCompat.REPEAT_MODE_ONE
                                : PlaybackStateCompat.REPEAT_MODE_NONE);
                break;
            case 2:
                this.mediaSession.m(player.getShuffleMode().value);
                break;
            default:
                this.mediaSession.o(
                        player.isRepeatEnabled()
                                ? PlaybackStateCompat.REPEAT_MODE_ONE
                                : PlaybackStateCompat.REPEAT_MODE_NONE);
                this.mediaSession.m(player.getShuffleMode().value);
                break;
        }
    }

    // Update values from playerStatus (Dynamic information)
    protected void onPlayerStatusChanged(Player.Status playerStatus) {
        updatePlaybackPosition(playerStatus);
        // Status and state updates write into the same stateBuilder, so each publish carries both
        // the latest position and the latest actions.
        mediaSession.setPlaybackState(stateBuilder.a());
    }

    // Update values that correspond to player state changes
    protected void onPlayerStateChanged(Player.State state) {
        updatePlaybackStateFromState(state);
        mediaSession.setPlaybackState(stateBuilder.a());
    }

    protected void setupMediaSession() {
        mediaSession.j(3);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Activity intent with request code 0 that opens MainActivity, handed to the session.
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        mediaSession.n(pendingActivityIntent);

        Player.State state = player.getState();
        Player.Status playerStatus = player.getStatus();

        // Seeds the session with the player's current metadata, both modes (0 refreshes both),
        // actions and position, and publishes once before the callback is installed.
        updateMediaSessionMetadata();
        updateRepeatShuffleMode(0);
        updatePlaybackStateFromState(state);
        updatePlaybackPosition(playerStatus);
        mediaSession.setPlaybackState(stateBuilder.a());
        mediaSession.setCallback(sessionCallback);
    }

    /**
     * Called from onStartCommand when the intent is null. A player that is not Stopped gets a
     * foreground notification, and Paused then leaves the foreground again while keeping it
     * visible. A Stopped player makes the service stop and drop its notification, after first
     * going foreground if asked to.
     */
    protected void handleStop(boolean foreground) {
        Player.State state = player.getState();

        if (state != Player.State.Stopped) {
            fix.trace();
            if (!isForeground) {
                startForegroundNotification();
            }
            if (state == Player.State.Paused) {
                stopForegroundCompat(false);
            }
            mediaSession.g(true);
        } else {
            fix.trace();
            if (foreground) {
                fix.trace();
                startForegroundNotification();
            }
            stopSelf();
            stopForegroundCompat(true);
            notificationBuilder = null;
            mediaSession.g(false);
        }
    }

    /**
     * Makes this a started service again through start(); the Playing and Started handlers call it
     * right before startForegroundNotification.
     */
    public boolean ensureStarted() {
        return start(this);
    }

    // //////////////////////////
    // Overrides
    // //////////////////////////
    @Override
    public MediaBrowserServiceCompat.BrowserRoot e(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets the same root; no package or uid check is made.
        return new MediaBrowserServiceCompat.BrowserRoot("", null);
    }

    @Override
    public void f(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browser currently not used.
    }

    protected void finalize() throws Throwable {
        super.finalize();
        fix.trace();
    }

    /**
     * The order matters: stateBuilder must exist before setupMediaSession uses it.
     * NotificationActions comes after the session because its styles take the session token.
     */
    public void onCreate() {
        super.onCreate();
        fix.trace();

        createNotificationChannel();

        player = AppState.getInstance().getPlaybackManager();
        player.addListener(playerListener);

        defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.art_default);
        // One reusable ARGB buffer for all artwork; artRect covers the whole bitmap, so every
        // image is scaled to fill 256x256.
        artBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        artRect = new Rect(0, 0, 256, 256);
        artCanvas = new Canvas(artBitmap);

        stateBuilder = new PlaybackStateCompat.Builder();

        mediaSession = new MediaSessionCompat(this, "MainMediaService");
        setupMediaSession();
        // Publishes the session token so MediaBrowser clients can connect to this session.
        setSessionToken(mediaSession.c());
        actions = new NotificationActions();
    }

    public void onDestroy() {
        super.onDestroy();
        fix.trace();

        // Destroying the service also stops the player before the listener is detached.
        player.stop(true);
        player.removeListener(playerListener);
        mediaSession.f();
        player = null;
        actions = null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "onStartCommand Intent:" + intent + " flags:" + flags + "";
        fix.trace();

        if (intent != null) {
            String intentActoin = intent.getAction();
            // No action means the intent came from start(). A media button intent, sent by the
            // notification's pending intents through MediaButtonReceiver, carries an action;
            // handleIntent routes it to sessionCallback, and any exception it throws is ignored.
            if (intentActoin == null) {
                boolean startForeground = intent.getBooleanExtra("Foreground", false);
                if (startForeground) {
                    fix.trace();
                    startForegroundNotification();
                }
            } else {
                try {
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
                } catch (Exception ignored) {
                }
            }
        } else {
            // Service's default START_STICKY return lets the system restart the service with a
            // null intent, which is handled as a possible stop.
            handleStop(false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a fresh builder from the session's current metadata and the player state. Actions are
     * added in the order previous, play or pause, next, i.e. indices 0, 1 and 2, which the
     * compact-view indices of the styles rely on. With updateNotification true the result is also
     * posted at once.
     */
    protected NotificationCompat.Builder buildNotification(boolean updateNotification) {

        NotificationCompat.Builder result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = new NotificationCompat.Builder(this);
        } else {
            // Must match the channel id registered in createNotificationChannel.
            result = new NotificationCompat.Builder(this, "com.seltenex.spectrolizer");
        }
        MediaControllerCompat controller = mediaSession.b();
        MediaMetadataCompat mediaMetadata = controller.b();
        if (mediaMetadata != null) {
            MediaDescriptionCompat description = mediaMetadata.e();
            updateArtwork(description.c());
            result.l(description.g());
            result.k(description.f());
            result.t(description.b());
        }
        result.setLargeIcon(artBitmap);
        result.r(R.drawable.ic_notification);
        result.j(controller.c());
        result.m(actions.stopIntent);
        result.v(Notification.VISIBILITY_PUBLIC);

        // The middle action toggles: pause while Playing, play in every other state.
        boolean playing = player.getState() == Player.State.Playing;
        result.a(actions.previousAction);
        if (playing) {
            result.a(actions.pauseAction);
            result.p(true);
        } else {
            result.a(actions.playAction);
            result.p(false);
        }
        result.q(false);
        result.u(false);
        result.a(actions.nextAction);

        // Only pre-Lollipop devices that are not playing get cancelableStyle, whose cancel button
        // sends stopIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || playing) {
            result.setStyle(actions.defaultStyle);
        } else {
            result.setStyle(actions.cancelableStyle);
        }
        if (updateNotification) {
            actions.notificationManagerCompat.notify(notificationId, result.b());
        }

        return result;
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A different id from the projection service's channel, so the two notifications use
            // separate channels.
            String CHANNEL_ID = "com.seltenex.spectrolizer";
            String name = "Spectrolizer";
            String description = "Spectrolizer Music Player";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Register the channel with the system;
            // you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts a notification with the play action, then leaves the foreground so the notification is
     * no longer pinned.
     */
    protected void onPausedState() {
        notificationBuilder = buildNotification(true);
        stopForegroundCompat(false);
    }

    /**
     * If already in the foreground, only the notification is reposted; otherwise the service is
     * started and then promoted.
     */
    protected void onPlayingState() {
        if (!mediaSession.e()) {
            mediaSession.g(true);
        }
        if (isForeground) {
            notificationBuilder = buildNotification(true);
        } else {
            ensureStarted();
            startForegroundNotification();
        }
    }

    /**
     * Same as the Playing handler, except g(true) is called every time rather than only when e()
     * is false.
     */
    protected void onStartedState() {
        mediaSession.g(true);
        if (isForeground) {
            notificationBuilder = buildNotification(true);
        } else {
            ensureStarted();
            startForegroundNotification();
        }
    }

    protected void onStoppedState() {
        stopSelf();
        mediaSession.g(false);
        stopForegroundCompat(true);
        // A null builder turns updateMetadata and updateNotificationProgress into no-ops until the
        // next start.
        notificationBuilder = null;
    }

    /**
     * A null bitmap uses the default art, and a reference equal to currentArt skips the redraw.
     * Otherwise the buffer is cleared to half-transparent black, which shows where the new art is
     * transparent, and the art is scaled onto it.
     */
    protected void updateArtwork(Bitmap bmp) {
        if (bmp == null) {
            bmp = defaultArt;
        }
        if (currentArt != bmp) {
            currentArt = bmp;
            artBitmap.eraseColor(0x7F000000);
            artCanvas.drawBitmap(currentArt, null, artRect, null);
        }
    }

    /**
     * Built once in onCreate after the session exists; holds the notification manager, the media
     * button pending intents and the two styles that buildNotification reuses.
     */
    private class NotificationActions {
        public final NotificationManagerCompat notificationManagerCompat;
        public final PendingIntent stopIntent;
        public final NotificationCompat.Action previousAction;
        public final NotificationCompat.Action playAction;
        public final NotificationCompat.Action pauseAction;
        public final NotificationCompat.Action nextAction;
        public final androidx.media.app.NotificationCompat.MediaStyle defaultStyle;
        public final androidx.media.app.NotificationCompat.MediaStyle cancelableStyle;

        NotificationActions() {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManagerCompat = NotificationManagerCompat.from(MainMediaService.this);
            // stopIntent goes into every built notification and is also the cancel button intent
            // of cancelableStyle.
            stopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(MainMediaService.this, PlaybackStateCompat.ACTION_STOP);
            int icon;

            // wrap all action icons
            icon = R.drawable.ic_previous;
            previousAction =
                    new NotificationCompat.Action.Builder(
                                    icon,
                                    getString(R.string.previous),
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            MainMediaService.this,
                                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                            .a();
            icon = R.drawable.ic_play;
            playAction =
                    new NotificationCompat.Action.Builder(
                                    icon,
                                    getString(R.string.play),
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            MainMediaService.this,
                                            PlaybackStateCompat.ACTION_PLAY))
                            .a();
            icon = R.drawable.ic_pause;
            pauseAction =
                    new NotificationCompat.Action.Builder(
                                    icon,
                                    getString(R.string.pause),
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            MainMediaService.this,
                                            PlaybackStateCompat.ACTION_PAUSE))
                            .a();
            icon = R.drawable.ic_next;
            nextAction =
                    new NotificationCompat.Action.Builder(
                                    icon,
                                    getString(R.string.next),
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            MainMediaService.this,
                                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                            .a();
            icon = R.drawable.ic_stop;
            new NotificationCompat.Action.Builder(icon, getString(R.string.stop), stopIntent).a();

            // The indices refer to the action order in buildNotification; below Lollipop only
            // play/pause and next show in compact view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle =
                        new androidx.media.app.NotificationCompat.MediaStyle()
                                .setMediaSession(mediaSession.c())
                                .setShowActionsInCompactView(0, 1, 2);
                defaultStyle = mediaStyle;
            } else {
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.c()).setShowActionsInCompactView(1, 2);
                defaultStyle = mediaStyle;
            }

            // Shows only the play/pause slot, plus a cancel button that sends the stop media
            // button intent.
            androidx.media.app.NotificationCompat.MediaStyle mediaCompatStyle =
                    new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.c()).setShowActionsInCompactView(1).setShowCancelButton(true).setCancelButtonIntent(stopIntent);
            cancelableStyle = mediaCompatStyle;
        }
    }
}
