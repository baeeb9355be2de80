/*
 * Keeps a low-importance foreground notification up while the shared playback manager plays, and
 * shuts itself down once playback stops. start() launches the service; onCreate registers the
 * notification channel, prepares the notification on that same channel and subscribes to the
 * playback manager held by AppState. onStartCommand then promotes the service to the foreground.
 * The listener undoes all of this when playing turns false, and onDestroy unsubscribes.
 */
package com.seltenex.spectrolizer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.seltenex.spectrolizer.AppState;
import com.seltenex.spectrolizer.R;

public class MainMediaProjectionService extends Service {

    private PlaybackManager player;
    /**
     * Also the id passed to startForeground in onStartCommand, so changing it moves both the
     * notification and its channel.
     */
    private int notificationId = 2;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Reacts only when playing turns false: it clears the player's media projection, removes the
     * foreground notification and stops the service. When playing turns true it does nothing.
     */
    private PlaybackManager.PlayingListener playerListener =
            new PlaybackManager.PlayingListener() {
                @Override
                public void onPlayingChanged(boolean playing) {
                    if (!playing) {
                        player.setMediaProjection(null);
                        stopForeground(true);
                        stopSelf();
                    }
                }
            };

    /**
     * On API 26+ a plain startService is tried first; if it throws IllegalStateException, as it
     * does under the background start limits, startForegroundService is used instead. Returns true
     * once a call goes through and false if every attempt threw, since the exceptions are
     * swallowed.
     */
    public static boolean start(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> serviceClass = MainMediaProjectionService.class;
                Intent intent = new Intent(context, serviceClass);
                context.startService(intent);
                return true;
            } catch (IllegalStateException e) {
                try {
                    Class<?> serviceClass = MainMediaProjectionService.class;
                    Intent intent = new Intent(context, serviceClass);
                    context.startForegroundService(intent);
                    return true;
                } catch (Exception e1) {
                }
            }
        } else {
            try {
                Class<?> serviceClass = MainMediaProjectionService.class;
                Intent intent = new Intent(context, serviceClass);
                context.startService(intent);
                return true;
            } catch (Exception e1) {
            }
        }
        return false;
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id embeds notificationId, e.g. "com.seltenex.spectrolizer(2)". It must match the
            // channel id given to the builder in onCreate.
            String CHANNEL_ID = "com.seltenex.spectrolizer(" + notificationId + ")";
            String name = "Spectrolizer";
            String description = "Spectrolizer Music Player";
            // Low importance posts the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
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

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    public void onCreate() {
        super.onCreate();

        createNotificationChannel();

        // Relies on createNotificationChannel having run just before, because on API 26+ the
        // notification is posted to a channel with this id.
        notificationBuilder = new NotificationCompat.Builder(this, "com.seltenex.spectrolizer(" + notificationId + ")");
        notificationBuilder.r(R.drawable.ic_notification);
        notificationBuilder.l(this.getText(R.string.app_name));
        notificationBuilder.k(this.getText(R.string.CapturesAudio));

        notificationBuilder.i("com.seltenex.spectrolizer(" + notificationId + ")");

        // The listener added here is removed in onDestroy; both calls go to the same AppState
        // instance.
        player = AppState.getInstance().getPlaybackManager();
        player.addPlayingListener(playerListener);
    }

    public void onDestroy() {
        super.onDestroy();
        player.removePlayingListener(playerListener);
        player = null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service's default return is START_STICKY, so the system may restart the service with a
        // null intent; in that case no startForeground call is made.
        if (intent != null) {
            startForeground(notificationId, notificationBuilder.b());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
