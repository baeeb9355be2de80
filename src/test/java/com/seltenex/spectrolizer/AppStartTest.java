/*
 * Checks that the first use of AppManager.instance loads the app store and creates one
 * notification channel, "Spectrolizer", with a description and badges off. The channel is looked
 * up once before that use, so the null there shows that nothing had created it earlier.
 */
package com.seltenex.spectrolizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    // Its own JVM (pom.xml): AppManager is built in this test.
    @Test
    public void theFirstTouchBuildsTheAppAndItsOneChannel() {
        NotificationManagerCompat notifications = NotificationManagerCompat.from(RuntimeEnvironment.getApplication());
        assertNull(notifications.getNotificationChannelCompat("Spectrolizer"));

        // Reading AppManager.instance is the step expected to build the app, so the channel may
        // only appear after this line.
        assertTrue(AppManager.instance.getAppStore().isLoaded());
        NotificationChannelCompat channel = notifications.getNotificationChannelCompat("Spectrolizer");
        assertEquals("Spectrolizer", channel.getName());
        assertEquals("Spectrolizer Music Player", channel.getDescription());
        assertFalse(channel.canShowBadge());
        // A count of one shows that starting the app creates no other channel next to this one.
        assertEquals(1, notifications.getNotificationChannelsCompat().size());
    }
}
