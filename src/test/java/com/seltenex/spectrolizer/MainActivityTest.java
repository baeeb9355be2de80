/*
 * Opens MainActivity with a VIEW intent for an audio file registered with the simulated media
 * player, and lets Device run the services it starts. It then checks that the player is playing,
 * and that the media session's metadata and the service's foreground notification both give the
 * file name as the title.
 */
package com.seltenex.spectrolizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;

import com.seltenex.spectrolizer.service.MediaPlayerService;
import com.seltenex.spectrolizer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.PlayerEngine.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void anOpenedAudioFilePlaysAndShowsItsTitle() throws Exception {
        Device device = new Device();
        Uri uri = device.addAudio("/music/first.mp3", 60000);
        // setup() takes the activity through creation and resume; the services it starts only run
        // at device.run().
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        device.run();

        assertEquals(PlayerState.Playing, AppManager.instance.getMediaController().getPlayerState());
        MediaPlayerService service = device.service(MediaPlayerService.class);
        // The metadata is read through a compat controller built on the service's token, which
        // SystemSessions links back to what the session set.
        MediaControllerCompat session = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.getSessionToken());
        assertEquals("first.mp3", session.getMetadata().getDescription().getTitle().toString());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("first.mp3", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
