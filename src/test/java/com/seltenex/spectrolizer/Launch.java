package com.seltenex.spectrolizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.seltenex.spectrolizer.service.MediaPlayerService;
import com.seltenex.spectrolizer.service.PlaybackController;
import com.seltenex.spectrolizer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, with the audio file named by -Daudio=PATH: opens
 * MainActivity with a VIEW intent for it and prints what the player, the media session and the
 * notification show. Run it with: mvn -q test -Dtest=Launch -Daudio=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        File file = new File(System.getProperty("audio", ""));
        assertTrue("name an audio file with -Daudio=PATH", file.isFile());
        Device device = new Device();
        // The device's part: Robolectric's media player plays the file for three minutes.
        Uri uri = device.addAudio(file.getAbsolutePath(), 180000);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*")).setup();
        device.run();

        PlaybackController player = AppManager.instance.getMediaController();
        System.out.println("Player: " + player.getPlayerState() + ", " + player.getCurrentSong().getTrack().getTitle()
                + ", " + player.getPosition() + " of " + player.getDuration() + " ms");
        MediaPlayerService service = device.service(MediaPlayerService.class);
        MediaControllerCompat session = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.getSessionToken());
        System.out.println("Session: " + session.getPlaybackState() + ", title "
                + session.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(player.getNotifier().getNotificationId());
        StringBuilder actions = new StringBuilder();
        for (Notification.Action action : notification.actions)
            actions.append(' ').append(action.title);
        System.out.println("Notification: title " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", channel " + notification.getChannelId() + ", actions" + actions
                + (shadowOf(service).isForegroundStopped() ? "" : ", in the foreground"));
    }
}
