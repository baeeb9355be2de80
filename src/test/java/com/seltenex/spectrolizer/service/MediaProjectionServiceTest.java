/*
 * Checks the projection side of the app. Handing the player a MediaProjection starts
 * MediaProjectionService in the foreground with a notification whose action goes to
 * MediaButtonReceiverEx. Sending that action ends the projection, tells the listeners and stops
 * the service. The tests also check that a service started with no projection stops at once, and
 * that the receiver acts on R and S from intents it built, but ignores A and an S in a plain
 * MEDIA_BUTTON intent.
 */
package com.seltenex.spectrolizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.Device;
import com.seltenex.spectrolizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import playback.PlayerEngine.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class MediaProjectionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private final PlaybackController player = AppManager.instance.getMediaController();

    // The system's side of a projection: stopping it calls its callbacks.
    private static class SystemProjection extends IMediaProjection.Default {
        /**
         * Holds every callback passed to start; stop calls each of them in turn.
         */
        private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();

        @Override
        public void start(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void stop() throws RemoteException {
            for (IMediaProjectionCallback callback : callbacks)
                callback.onStop();
        }
    }

    @Test
    public void theServiceShowsTheProjectionUntilItsActionEndsIt() throws Exception {
        List<Boolean> states = new ArrayList<>();
        // Records each projection change: true when one is set, false when it ends.
        player.addProjectionListener(states::add);
        player.setProjection(new MediaProjection(app, new SystemProjection()));
        device.run();
        MediaProjectionService service = device.service(MediaProjectionService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getText(R.string.projection_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(app.getText(R.string.projection_text), notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        assertEquals(Arrays.asList(true), states);
        PendingIntent action = notification.actions[0].actionIntent;
        // The action targets MediaButtonReceiverEx, so ending the projection goes through the same
        // receiver as the keys.
        assertEquals(MediaButtonReceiverEx.class.getName(), shadowOf(action).getSavedIntent().getComponent().getClassName());

        // Sending runs the receiver, and device.run runs what it posts; afterwards the projection
        // is gone and the service has stopped itself and been dropped.
        action.send();
        device.run();
        assertNull(player.getProjection());
        assertEquals(Arrays.asList(true, false), states);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(device.service(MediaProjectionService.class));
    }

    @Test
    public void startedWithoutAProjectionTheServiceStopsAtOnce() throws Exception {
        // Started directly with no projection on the player, the service stops itself on its first
        // start, so Device drops it.
        MediaProjectionService.startProjectionService(app);
        device.run();
        assertNull(device.service(MediaProjectionService.class));
    }

    @Test
    public void theReceiverHandsOnlyItsKeysToThePlayer() throws Exception {
        player.setRepeatMode(RepeatMode.All);
        press(KeyEvent.KEYCODE_R);
        // R cycles the repeat mode: All to None, then None to One.
        assertEquals(RepeatMode.None, player.getRepeatMode());
        press(KeyEvent.KEYCODE_R);
        assertEquals(RepeatMode.One, player.getRepeatMode());
        press(KeyEvent.KEYCODE_S);
        assertTrue(player.isShuffleEnabled());

        press(KeyEvent.KEYCODE_A);
        Intent other = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        // A MEDIA_BUTTON intent not made by buildMediaButtonIntent, delivered straight to the
        // receiver, changes nothing, and neither does the A key above.
        new MediaButtonReceiverEx().onReceive(app, other);
        assertEquals(RepeatMode.One, player.getRepeatMode());
        assertTrue(player.isShuffleEnabled());
    }

    private void press(int keyCode) throws Exception {
        // Sending the PendingIntent from buildMediaButtonIntent delivers the key to the receiver,
        // and device.run then runs whatever it posted.
        MediaButtonReceiverEx.buildMediaButtonIntent(app, keyCode).send();
        device.run();
    }
}
