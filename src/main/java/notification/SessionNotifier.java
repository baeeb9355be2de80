package notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.seltenex.spectrolizer.R;

/**
 * The media session's notification on the "Spectrolizer" channel: title and text from the
 * session metadata, previous / play-or-pause / next actions and the session's media style.
 */
public class SessionNotifier {
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private MediaSessionCompat mediaSession;
    private boolean playing;

    public SessionNotifier(Context context) {
        this.context = context;
    }

    public void setMediaSession(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    // The notification is posted again only while the player is active.
    public void update(boolean playing, boolean active) {
        this.playing = playing;
        if (active)
            buildNotification(true);
    }

    public Notification buildNotification(boolean post) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Spectrolizer");
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentTitle(description.getTitle());
            builder.setContentText(description.getSubtitle());
        }
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(controller.getSessionActivity());
        builder.addAction(R.drawable.ic_previous, context.getString(R.string.previous),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        if (playing)
            builder.addAction(R.drawable.ic_pause, context.getString(R.string.pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE));
        else
            builder.addAction(R.drawable.ic_play, context.getString(R.string.play),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
        builder.addAction(R.drawable.ic_next, context.getString(R.string.next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        // Previous, play-or-pause and next are actions 0, 1 and 2.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2));
        Notification notification = builder.build();
        if (post)
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        return notification;
    }

    public void cancel() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
