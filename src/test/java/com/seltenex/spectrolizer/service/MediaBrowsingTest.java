/*
 * Connects a MediaBrowserCompat to a MediaPlayerService bound through Device, asking for the
 * recent root, and lists that root's children before and after a song plays. The children helper
 * subscribes and idles the main looper, so the items arrive before it returns. Before anything
 * plays the recent root is empty. After one song it holds that song as a single playable item with
 * id "0", while the "Empty" root stays empty.
 */
package com.seltenex.spectrolizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowsingTest {

    // Its own JVM (pom.xml): nothing has played before this test.
    @Test
    public void recentOffersTheCurrentSongOnceOneHasPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device();
        MediaPlayerService service = device.bind(MediaPlayerService.class);
        ComponentName name = new ComponentName(app, MediaPlayerService.class);
        // Robolectric answers bindService for this component with this binder, so the browser
        // connects to the instance Device created rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        Bundle hints = new Bundle();
        hints.putBoolean(MediaBrowserServiceCompat.BrowserRoot.EXTRA_RECENT, true);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), hints);
        browser.connect();
        // The connection result is posted to the main looper; idling delivers it so getRoot has a
        // value below.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists the browser's binding among the started services; it starts nothing.
        shadowOf(app).clearStartedServices();
        assertEquals("Recent", browser.getRoot());
        // A caller without the recent hint gets the "Empty" root, so the root chosen depends on
        // the hints.
        assertEquals("Empty", service.onGetRoot(app.getPackageName(), 0, null).getRootId());
        assertTrue(children(browser, "Recent").isEmpty());

        // device.run delivers the start this causes to the bound instance, because Device stored
        // it under its class name at bind.
        AppManager.instance.getMediaController().playFromUri(device.addAudio("/music/first.mp3", 60000));
        device.run();
        List<MediaBrowserCompat.MediaItem> recent = children(browser, "Recent");
        assertEquals(1, recent.size());
        assertEquals("0", recent.get(0).getMediaId());
        assertEquals("first.mp3", recent.get(0).getDescription().getTitle().toString());
        assertTrue(recent.get(0).isPlayable());
        assertTrue(children(browser, "Empty").isEmpty());
    }

    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        List<MediaBrowserCompat.MediaItem> found = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                found.addAll(children);
            }
        });
        // Children come back through posted messages; without idling the list would still be empty
        // when returned.
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }
}
