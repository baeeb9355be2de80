/*
 * Process-wide singleton that builds the app's shared services once, when the class is first
 * loaded, and tracks which UI host is in the foreground. The static initializer loads the native
 * library, constructs the instance (Firebase, settings, store, playback, audio, view config,
 * notification channel and proxy factory), then runs initialize. Hosts register through addHost
 * and removeHost, while setCurrentHost and detachHost switch the active one. The toast helpers
 * send messages to the current host and fall back to a system toast when none is attached. Intent
 * data strings are remembered so repeated launches with the same data can be told apart from new
 * ones.
 */
package com.seltenex.spectrolizer;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seltenex.spectrolizer.service.AudioService;
import com.seltenex.spectrolizer.service.PlaybackController;
import com.seltenex.spectrolizer.ui.MainActivity;
import com.seltenex.spectrolizer.ui.proxies.AVSyncSettingsProxy;
import com.seltenex.spectrolizer.ui.proxies.AppAboutProxy;
import com.seltenex.spectrolizer.ui.proxies.AppSettingsProxy;
import com.seltenex.spectrolizer.ui.proxies.AppStoreProxy;
import com.seltenex.spectrolizer.ui.proxies.QualitySettingsProxy;
import com.seltenex.spectrolizer.uiproxy.ProxyRegistry;
import com.seltenex.spectrolizer.uiproxy.UiProxy;
import com.seltenex.spectrolizer.visual.ColorPresetEditor;
import com.seltenex.spectrolizer.visual.LayoutPresetEditor;
import com.seltenex.spectrolizer.visual.ViewConfigStore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;

public class AppManager {
    /**
     * Assigned in the static block below, so the first touch of any static member of this class
     * builds the whole service graph.
     */
    public static final AppManager instance;
    /**
     * Pre-incremented in recordCheck, so the first native Check call receives index 1.
     */
    private static int checkCount;

    /**
     * Registered hosts; when removeHost empties this set, the view config and store are released.
     */
    private final HashSet<AppHost> hosts = new HashSet<>();
    private final FirebaseAnalytics analytics;
    private final Settings settings;
    private final AppStore appStore;
    private final PlaybackController mediaController;
    private final AudioService audioService;
    private final ViewConfigStore viewConfig;
    private final MainScreen mainScreen;
    private final NotificationChannelCompat channel;
    private AppHost currentHost;
    /**
     * Starts at 0, so getIdleMillis before any detach returns roughly the current epoch time in
     * milliseconds.
     */
    private long lastDetachTime = 0;
    private String lastIntentData;
    private String pendingIntentData;

    private AppManager() {
        App app = App.getInstance();
        // FirebaseApp.getInstance throws when the default app has not been initialized; the catch
        // block then initializes it with the application context.
        try {
            FirebaseApp.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseApp.initializeApp(app);
        }
        analytics = FirebaseAnalytics.getInstance(app);
        settings = new Settings(app);
        appStore = new AppStore(app);
        mediaController = new PlaybackController(app);
        audioService = new AudioService(app);
        viewConfig = new ViewConfigStore();
        mainScreen = new MainScreen(app, false, true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(app);
        // Reuses an existing channel with this id, and only builds and registers one when the
        // lookup returns null.
        NotificationChannelCompat tmpChannel = notificationManager.getNotificationChannelCompat("Spectrolizer");
        if (tmpChannel == null) {
            NotificationChannelCompat.Builder channelBuilder = new NotificationChannelCompat.Builder("Spectrolizer", NotificationManagerCompat.IMPORTANCE_DEFAULT);
            channelBuilder.setName("Spectrolizer");
            channelBuilder.setDescription("Spectrolizer Music Player");
            channelBuilder.setShowBadge(false);
            tmpChannel = channelBuilder.build();
            notificationManager.createNotificationChannel(tmpChannel);
        }
        channel = tmpChannel;

        // Maps proxy ids to the UI proxies they create
        ProxyRegistry.setProxyFactory(new ProxyRegistry.ProxyFactory() {
            @Override
            public UiProxy createProxy(String proxyId) {
                // Unknown ids return null. "ViewConfig" and "AudioFxManager" hand back objects
                // obtained from the shared services, while the other cases build a new proxy on
                // every call.
                switch (proxyId) {
                    case "ViewConfig":
                        return viewConfig.getConfigProxy();

                    case "AppAboutUIProxy":
                        return new AppAboutProxy();

                    case "AppSettingsUIProxy":
                        return new AppSettingsProxy();

                    case "AppStoreUIProxy":
                        return new AppStoreProxy();

                    case "QualitySettingsUIProxy":
                        return new QualitySettingsProxy();

                    case "AudioFxManager":
                        return audioService.getAudioFxManager();

                    case "ColorPresetEditorUIProxy":
                        return new ColorPresetEditor();

                    case "LayoutPresetEditorUIProxy":
                        return new LayoutPresetEditor();

                    case "AVSyncSettingsUIProxy":
                        return new AVSyncSettingsProxy();

                }

                return null;
            }
        });

    }

    private static native void Check(int checkIndex, String reason);

    public static MainActivity getMainActivity() {
        return instance.currentHost == null ? null : instance.currentHost.getActivity();
    }

    public static AppHost getCurrentHost() {
        return instance.currentHost;
    }

    public static Resources getResources2() {
        // Returns null when no host is current.
        return instance.currentHost == null ? null : instance.currentHost.getActivity().getResources();
    }

    public static void showToast(int resId, int duration) {
        showToastOptional(resId, duration, false);
    }

    /**
     * When no host is attached, optional messages are dropped, and required ones fall back to an
     * application-context toast.
     */
    public static void showToastOptional(int resId, int duration, boolean optional) {
        AppHost host = getCurrentHost();
        if (host != null) {
            host.showMessage(resId, duration, optional);
        } else if (!optional) {
            try {
                // The duration is shifted by one before reaching Toast, so 0 becomes 1, which is
                // Toast.LENGTH_LONG. Any failure to show the toast is swallowed.
                Toast.makeText(App.getInstance(), resId, duration + 1).show();
            } catch (Exception ignored) {
            }
        }
    }

    public static void showToastText(CharSequence text, int duration) {
        showToastTextOptional(text, duration, false);
    }

    public static void showToastTextOptional(CharSequence text, int duration, boolean optional) {
        AppHost host = getCurrentHost();
        if (host != null) {
            host.showTextMessage(text, duration, optional);
        } else if (!optional) {
            try {
                Toast.makeText(App.getInstance(), text, duration + 1).show();
            } catch (Exception ignored) {
            }
        }
    }

    static {
        // The library must be loaded before the constructor runs, because initialize calls the
        // native stringFromJNI. The instance is assigned before initialize is called.
        System.loadLibrary("native-lib");
        instance = new AppManager();
        instance.initialize();
    }

    private static native String stringFromJNI();

    public MainScreen getMainScreen() {
        return mainScreen;
    }

    private void initialize() {
        // The returned string is discarded.
        stringFromJNI();
        appStore.load();
        audioService.init();
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public AppStore getAppStore() {
        return appStore;
    }

    public void recordCheck(String reason) {
        // The counter is shared across all calls and is not synchronized.
        Check(++checkCount, reason);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns zero while a host is current; otherwise returns the milliseconds elapsed since
     * detachHost last cleared it.
     */
    public long getIdleMillis() {
        if (currentHost != null) {
            return 0L;
        }
        return System.currentTimeMillis() - lastDetachTime;
    }

    public AudioService getAudioService() {
        return audioService;
    }

    public void addHost(AppHost host) {
        hosts.add(host);
    }

    public void setCurrentHost(AppHost host) {
        // Passing the host that is already current is a no-op, and onHostChanged is not fired.
        // Clearing the host with null here does not stamp lastDetachTime; only detachHost does
        // that.
        if (currentHost != host) {
            if (currentHost != null) {
                currentHost.setActive(false);
            }
            currentHost = host;
            if (host != null) {
                host.setActive(true);
            }
            appStore.onHostChanged();
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isNewIntent(Intent intent) {
        String dataString = intent.getDataString();
        // TextUtils.equals treats two nulls as equal, so an intent without data is not new while
        // either stored value is still null.
        return !TextUtils.equals(dataString, lastIntentData) && !TextUtils.equals(dataString, pendingIntentData);
    }

    public PlaybackController getMediaController() {
        return mediaController;
    }

    public void setLastIntentData(Intent intent) {
        lastIntentData = intent.getDataString();
    }

    public void setPendingIntentData(Intent intent) {
        pendingIntentData = intent.getDataString();

    }

    /**
     * Removing a host does not clear currentHost; detachHost handles that separately.
     */
    public void removeHost(AppHost host) {
        hosts.remove(host);
        if (hosts.isEmpty()) {
            viewConfig.release();
            appStore.stop();
            appStore.release();
        }
    }

    public void detachHost(AppHost host) {
        // Only the current host is deactivated; detaching any other host leaves the state
        // untouched.
        if (currentHost == host) {
            currentHost.setActive(false);
            lastDetachTime = System.currentTimeMillis();
            currentHost = null;
        }
    }


    public ViewConfigStore getViewConfig() {
        return viewConfig;
    }

}
