package com.seltenex.spectrolizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.seltenex.spectrolizer.ui.MainActivity;
import com.seltenex.spectrolizer.ui.proxies.AppAboutProxy;
import com.seltenex.spectrolizer.uiproxy.ProxyRegistry;
import com.seltenex.spectrolizer.uiproxy.UiProxy;
import com.seltenex.spectrolizer.visual.ColorPresetEditor;
import com.seltenex.spectrolizer.widget.AppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final AppManager manager = AppManager.instance;

    @Test
    public void hostsAreTrackedAndTheLastOneRemovedReleasesTheSharedParts() throws InterruptedException {
        UiProxy config = ProxyRegistry.getProxy("ViewConfig");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(second.get(), AppManager.getMainActivity());
        assertEquals(0, manager.getIdleMillis());
        assertTrue(AppWidget.isActive());

        long detached = System.currentTimeMillis();
        second.pause();
        assertNull(AppManager.getCurrentHost());
        assertFalse(AppWidget.isActive());
        Thread.sleep(50);
        long idle = manager.getIdleMillis();
        assertTrue(idle >= 50 && idle <= System.currentTimeMillis() - detached);

        first.pause().stop().destroy();
        assertTrue(manager.getAppStore().isLoaded());
        assertSame(config, ProxyRegistry.getProxy("ViewConfig"));
        second.stop().destroy();
        assertFalse(manager.getAppStore().isLoaded());
        assertNotSame(config, ProxyRegistry.getProxy("ViewConfig"));
    }

    @Test
    public void messagesGoToTheCurrentHostElseToAToastUnlessOptional() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AppManager.showToastText("to the host", Toast.LENGTH_SHORT);
        assertEquals("to the host", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        screen.pause();
        AppManager.showToastTextOptional("dropped", Toast.LENGTH_SHORT, true);
        assertEquals("to the host", ShadowToast.getTextOfLatestToast());
        AppManager.showToast(R.string.app_name, Toast.LENGTH_SHORT);
        assertEquals("Spectrolizer", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT + 1, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void anIntentIsNewUntilItsDataIsTheLastOrThePendingOne() {
        Intent noData = new Intent(Intent.ACTION_VIEW);
        Intent first = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///music/first.mp3"));
        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///music/second.mp3"));
        assertFalse(manager.isNewIntent(noData));
        assertTrue(manager.isNewIntent(first));

        manager.setLastIntentData(first);
        assertFalse(manager.isNewIntent(first));
        assertTrue(manager.isNewIntent(second));
        manager.setPendingIntentData(second);
        assertFalse(manager.isNewIntent(second));
        assertTrue(manager.isNewIntent(noData));
    }

    @Test
    public void proxiesAreSharedForViewConfigAndAudioFxAndNewForEveryOtherKnownId() {
        assertSame(manager.getViewConfig().getConfigProxy(), ProxyRegistry.getProxy("ViewConfig"));
        assertNotNull(ProxyRegistry.getProxy("AudioFxManager"));
        assertSame(manager.getAudioService().getAudioFxManager(), ProxyRegistry.getProxy("AudioFxManager"));
        String[] ids = {"AppAboutUIProxy", "AppSettingsUIProxy", "AppStoreUIProxy", "QualitySettingsUIProxy",
                "ColorPresetEditorUIProxy", "LayoutPresetEditorUIProxy", "AVSyncSettingsUIProxy"};
        for (String id : ids) {
            UiProxy proxy = ProxyRegistry.getProxy(id);
            assertNotNull(id, proxy);
            assertNotSame(id, proxy, ProxyRegistry.getProxy(id));
        }
        assertTrue(ProxyRegistry.getProxy("AppAboutUIProxy") instanceof AppAboutProxy);
        assertTrue(ProxyRegistry.getProxy("ColorPresetEditorUIProxy") instanceof ColorPresetEditor);
        assertNull(ProxyRegistry.getProxy("Unknown"));
    }

    @Test
    public void checksReachTheNativeLibraryNumberedFromOne() throws Exception {
        manager.recordCheck("first");
        manager.recordCheck("second");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Check");
        assertEquals("1: first", logs.get(0).msg);
        assertEquals("2: second", logs.get(1).msg);
        Class.forName(FSEntry.class.getName(), true, FSEntry.class.getClassLoader());
    }

    @Test
    public void theDataBinderMapperDependsOnTheBaseAdaptersMapper() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        List<android.databinding.DataBinderMapper> mappers = mapper.collectDependencies();
        assertEquals(1, mappers.size());
        assertTrue(mappers.get(0) instanceof com.android.databinding.library.baseAdapters.DataBinderMapperImpl);
        // No layout of the app is bound.
        assertEquals(0, mapper.getLayoutId("layout/app_widget_0"));
        assertNull(mapper.getDataBinder(null, new android.view.View[0], R.layout.app_widget));
    }
}
