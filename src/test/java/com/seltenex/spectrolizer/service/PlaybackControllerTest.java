/*
 * Drives the shared PlaybackController with audio registered on a fresh Device. One test checks
 * how the queue ends or wraps under each repeat mode, advancing the main looper's clock to let
 * songs play out. The other checks that a song the player can't open is reported to listeners and
 * stops playback. The title helper runs the device first, so each read sees the effect of the
 * command before it.
 */
package com.seltenex.spectrolizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import playback.PlayerEngine;
import playback.PlayerEngine.PlayerState;
import playback.PlayerEngine.RepeatMode;
import playback.Song;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final Device device = new Device();
    private final PlaybackController player = AppManager.instance.getMediaController();

    @Test
    public void theQueueEndsOrWrapsAsTheRepeatModeSays() throws Exception {
        player.playFromUri(device.addAudio("/music/a.mp3", 60000));
        player.playFromUri(device.addAudio("/music/b.mp3", 60000));
        device.run();
        // With repeat off, next lands on b.mp3; with All, next from b.mp3 wraps to a.mp3 and
        // previous from a.mp3 wraps back to b.mp3.
        player.skipToNext();
        assertEquals("b.mp3", title());
        player.setRepeatMode(RepeatMode.All);
        player.skipToNext();
        assertEquals("a.mp3", title());
        player.skipToPrevious();
        assertEquals("b.mp3", title());

        player.setRepeatMode(RepeatMode.One);
        player.seekTo(30000);
        // From 30000 ms, 31 s reaches 61000 ms, 1000 past the 60000 ms end; under One the same
        // song restarts, so it is at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("b.mp3", title());
        assertEquals(PlayerState.Playing, player.getPlayerState());
        // Replayed from the start, a second ago.
        assertEquals(1000, player.getPosition());
        player.setRepeatMode(RepeatMode.None);
        // From 1000 ms, 61 s passes the 60000 ms end of b.mp3, the last song, and with repeat off
        // the player stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(PlayerState.Stopped, player.getPlayerState());
    }

    @Test
    public void aSongThatCantBePlayedIsReportedAndStopsThePlayer() throws Exception {
        // Slot 0 gets the failed song's title and slot 1 its error text; only onSongError writes
        // them.
        String[] error = new String[2];
        player.addListener(new PlayerEngine.Listener() {
            public void onPlaybackStateChanged(PlayerEngine.PlaybackState state) {}
            public void onPlayerStateChanged(PlayerState state) {}
            public void onPlayModeChanged(int which) {}
            public void onMediaChanged() {}
            public void onMediaInfoChanged() {}
            public void onSongError(Song song, String lastError) {
                error[0] = song.getTrack().getTitle();
                error[1] = lastError;
            }
            public void onEvent(PlayerEngine.Event event, boolean alreadyNotified) {}
        });
        // This file was never registered with the shadow media player, so the player can't open
        // it.
        player.playFromUri(Uri.fromFile(new File("/music/unknown.mp3")));
        device.run();
        assertEquals("unknown.mp3", error[0]);
        assertEquals(PlayerState.Stopped, player.getPlayerState());
        // The failure stops playback and leaves no MediaPlayerService running.
        assertNull(device.service(MediaPlayerService.class));
    }

    private String title() throws Exception {
        device.run();
        return player.getCurrentSong().getTrack().getTitle();
    }
}
