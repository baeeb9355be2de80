/*
 * Exercises MediaPlayerService through its media session. Each test starts with first.mp3 (60 s)
 * playing on a fresh Device, with second.mp3 (2.5 s) also registered, and a compat controller on
 * the service's token. Commands arrive through the transport controls, a started MEDIA_BUTTON
 * intent or the shared PlaybackController. Each is followed by device.run, because posted work and
 * service starts only happen there. The checks then cover the player state, the session's state,
 * actions and metadata, the notification and the foreground status.
 */
package com.seltenex.spectrolizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.Device;
import com.seltenex.spectrolizer.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import playback.PlayerEngine.PlayerState;
import playback.PlayerEngine.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private final Device device = new Device();
    /**
     * Comes from the app-wide AppManager, so every test in this JVM shares it; only the Device is
     * new for each test.
     */
    private final PlaybackController player = AppManager.instance.getMediaController();
    private Uri first;
    private Uri second;
    private MediaControllerCompat session;

    @Before
    public void playTheFirstSong() throws Exception {
        first = device.addAudio("/music/first.mp3", 60000);
        second = device.addAudio("/music/second.mp3", 2500);
        player.playFromUri(first);
        // This run creates MediaPlayerService from the start that playFromUri caused, so service()
        // has a token to give below.
        device.run();
        session = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service().getSessionToken());
    }

    // The player lives as long as the app: each test leaves it stopped, with its modes off.
    @After
    public void stop() throws Exception {
        player.setShuffle(false);
        player.setRepeatMode(RepeatMode.None);
        player.stop(true);
        device.run();
    }

    @Test
    public void theSessionsControlsDriveThePlayer() throws Exception {
        MediaControllerCompat.TransportControls controls = session.getTransportControls();
        controls.pause();
        device.run();
        assertEquals(PlayerState.Paused, player.getPlayerState());
        controls.play();
        // Both commands run in order in the next run, so the seek applies to the resumed player:
        // 20000 ms.
        controls.seekTo(20000);
        device.run();
        assertEquals(PlayerState.Playing, player.getPlayerState());
        assertEquals(20000, player.getPosition());
        // Fast forward and rewind each move by 10 s here: 20000 to 30000 and back to 20000.
        controls.fastForward();
        device.run();
        assertEquals(30000, player.getPosition());
        controls.rewind();
        device.run();
        assertEquals(20000, player.getPosition());
        controls.seekTo(5000);
        device.run();
        // Rewinding from 5000 ms stops at 0 instead of going below it.
        controls.rewind();
        device.run();
        assertEquals(0, player.getPosition());

        controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        device.run();
        assertTrue(player.isShuffleEnabled());
        assertEquals(RepeatMode.All, player.getRepeatMode());
        controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);

        // second.mp3 joins the queue after first.mp3, which is why previous and next then move
        // between the two.
        controls.playFromUri(second, null);
        device.run();
        assertEquals("second.mp3", title());
        controls.skipToPrevious();
        device.run();
        assertEquals("first.mp3", title());
        controls.skipToNext();
        device.run();
        assertEquals("second.mp3", title());

        // The key arrives as a MEDIA_BUTTON intent started for the service, not through the
        // session.
        pressKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlayerState.Paused, player.getPlayerState());
        // Id "0" resumes on second.mp3, the current song, rather than going back to the first song
        // in the queue.
        controls.playFromMediaId("0", null);
        device.run();
        assertEquals(PlayerState.Playing, player.getPlayerState());
        assertEquals("second.mp3", title());

        controls.stop();
        device.run();
        assertEquals(PlayerState.Stopped, player.getPlayerState());
        // Stopping through the session lets the service stop itself, so Device has destroyed and
        // dropped it.
        assertNull(device.service(MediaPlayerService.class));
    }

    @Test
    public void theSessionAndItsNotificationMirrorThePlayer() throws Exception {
        PlaybackStateCompat state = session.getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        // The action set while a 60 s song plays; the sets after switching to the short clip and
        // after pausing differ from it.
        assertEquals(2369403L, state.getActions());
        assertEquals("first.mp3", session.getMetadata().getDescription().getTitle().toString());
        assertNotification("first.mp3", "Pause");
        assertFalse(shadowOf(service()).isForegroundStopped());

        player.seekTo(5000);
        device.run();
        assertEquals(5000, session.getPlaybackState().getPosition());
        player.setRepeatMode(RepeatMode.One);
        player.setShuffle(true);
        // These pass without a device.run, so the player publishes mode changes to the session
        // straight away.
        assertEquals(PlaybackStateCompat.REPEAT_MODE_ONE, session.getRepeatMode());
        assertEquals(PlaybackStateCompat.SHUFFLE_MODE_ALL, session.getShuffleMode());

        // A clip of 2.5 s can't be sought.
        player.playFromUri(second);
        device.run();
        assertEquals("second.mp3", session.getMetadata().getDescription().getTitle().toString());
        assertEquals(2369075L, session.getPlaybackState().getActions());

        player.pause();
        device.run();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        // Pausing changes the action set again and, with default settings, takes the service out
        // of the foreground while its notification stays, now with a Play action.
        assertEquals(2369077L, session.getPlaybackState().getActions());
        assertNotification("second.mp3", "Play");
        assertTrue(shadowOf(service()).isForegroundStopped());

        player.stop(true);
        device.run();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, session.getPlaybackState().getState());
        // A full stop cancels the notification as well.
        assertNull(notification());
        assertNull(device.service(MediaPlayerService.class));
    }

    @Test
    public void thePausedPlayerKeepsTheForegroundWhenTheSettingSaysSo() throws Exception {
        // AppManager holds the preferences of the first test's application.
        SharedPreferences preferences = ReflectionHelpers.getField(AppManager.instance.getSettings(), "preferences");
        // With this setting false, pause must keep the service in the foreground; the finally
        // clears every preference so later tests see the defaults.
        preferences.edit().putBoolean(Settings.STOP_FOREGROUND_ON_PAUSE, false).commit();
        try {
            player.pause();
            device.run();
            assertFalse(shadowOf(service()).isForegroundStopped());
            assertNotification("first.mp3", "Play");
        } finally {
            preferences.edit().clear().commit();
        }
    }

    private MediaPlayerService service() {
        return device.service(MediaPlayerService.class);
    }

    private String title() {
        return player.getCurrentSong().getTrack().getTitle();
    }

    private void pressKey(int keyCode) throws Exception {
        // An explicit intent to the service class, so Device.run reuses or creates
        // MediaPlayerService and hands it the intent through onStartCommand.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(RuntimeEnvironment.getApplication(), MediaPlayerService.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().startService(intent);
        device.run();
    }

    private Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Looks the notification up by the id the player's notifier uses; it is null once
        // cancelled.
        return shadowOf(manager).getNotification(player.getNotifier().getNotificationId());
    }

    private void assertNotification(String title, String playOrPause) {
        Notification notification = notification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Spectrolizer", notification.getChannelId());
        // Three actions with play/pause in the middle: its title is "Pause" while playing and
        // "Play" while paused.
        assertEquals(3, notification.actions.length);
        assertEquals(playOrPause, notification.actions[1].title.toString());
    }
}
