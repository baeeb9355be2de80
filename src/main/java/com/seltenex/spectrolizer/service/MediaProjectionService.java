/*
 * Keeps a foreground service with an ongoing notification alive while the shared media controller
 * holds a projection. startProjectionService starts it, and onStartCommand promotes it and then
 * either tells the controller the service has started or, with no projection, stops again. The
 * projection listener stops the service once the controller reports the projection inactive. The
 * notification's action button sends KEYCODE_X through MediaButtonReceiverEx, whose onReceive
 * calls handleKeyX on the controller.
 */
package com.seltenex.spectrolizer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.R;
import com.seltenex.spectrolizer.ui.MainActivity;

public class MediaProjectionService extends Service {
   private PlaybackController player;
   private ForegroundNotification notification;
   private boolean isForeground;
   private final int notificationId = 2;

   private final PlaybackController.ProjectionListener playerListener = new PlaybackController.ProjectionListener() {
      // Only an inactive report acts: the service leaves the foreground, drops its notification
      // and stops.
      @Override public void onProjectionStateChanged(boolean active) {
         if (!active) {
            stopForegroundService(true);
            stopSelf();
         }
      }
   };

   private void stopForegroundService(boolean removeNotification) {
      stopForeground(removeNotification);
      isForeground = false;
   }

   /**
    * A failure is printed and reported as false; onStartCommand ignores the result.
    */
   private boolean startForegroundNotification() {
      try {
         startForeground(notificationId, notification.builder.build());
         isForeground = true;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * From API 26 this must be a foreground-service start. Unlike the player service, a failure
    * here is only printed before false is returned.
    */
   public static boolean startProjectionService(Context ctx) {
      Context appCtx = ctx.getApplicationContext();
      Intent intent = new Intent(appCtx, MediaProjectionService.class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         try {
            ctx.startForegroundService(intent);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            ctx.startService(intent);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return false;
   }

   @Override public void onCreate() {
      super.onCreate();
      player = AppManager.instance.getMediaController();
      player.addProjectionListener(playerListener);
      notification = new ForegroundNotification(this);
   }

   
   @Override public void onDestroy() {
      super.onDestroy();
      player.removeProjectionListener(playerListener);
      player = null;
   }

   
   @Override public IBinder onBind(Intent intent) {
      return null;
   }

   
   @Override public int onStartCommand(Intent intent, int flags, int startId) {
      // Promotion comes first, so the foreground-service start is met even on the path that stops
      // at once.
      startForegroundNotification();
      if (player.getProjection() != null)
         player.onProjectionServiceStarted();
      else {
         stopForegroundService(true);
         stopSelf();
      }

      return super.onStartCommand(intent, flags, startId);
   }

   public static class ForegroundNotification {
      public final NotificationCompat.Builder builder;

      public ForegroundNotification(Context c) {
         builder = new NotificationCompat.Builder(c, "Spectrolizer");
         builder.setVisibility(Notification.VISIBILITY_PRIVATE);
         builder.setCategory(Notification.CATEGORY_SERVICE);
         builder.setOngoing(true);
         builder.setSmallIcon(R.drawable.ic_notification);
         builder.setContentTitle(c.getText(R.string.projection_title));
         // Tapping the notification opens MainActivity, with FLAG_IMMUTABLE from API 23 on.
         builder.setContentIntent(PendingIntent.getActivity(c, 0, new Intent(c.getApplicationContext(), MainActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
         // The action's intent is null when MediaButtonReceiverEx does not find exactly one
         // receiver in the package.
         builder.addAction(0, c.getString(R.string.projection_action),
                 MediaButtonReceiverEx.buildMediaButtonIntent(c, KeyEvent.KEYCODE_X));
         builder.setStyle(new NotificationCompat.BigTextStyle().bigText(c.getText(R.string.projection_text)));
      }
   }
}
