package com.seltenex.spectrolizer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.seltenex.spectrolizer.AppHost;
import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.widget.AppWidget;

/**
 * The launcher. It is AppManager's host while it lives, shows the app's messages as Toasts and
 * plays an audio file that the app is opened with.
 */
public class MainActivity extends Activity implements AppHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.instance.addHost(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.instance.setCurrentHost(this);
    }

    @Override
    protected void onPause() {
        AppManager.instance.detachHost(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppManager.instance.removeHost(this);
        super.onDestroy();
    }

    // An audio file opened with the app is played once; the same data again is not new.
    private void handleIntent(Intent intent) {
        AppManager manager = AppManager.instance;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && manager.isNewIntent(intent)) {
            manager.setLastIntentData(intent);
            manager.getMediaController().playFromUri(intent.getData());
        }
    }

    @Override
    public MainActivity getActivity() {
        return this;
    }

    @Override
    public void setActive(boolean active) {
        AppWidget.setActive(active);
    }

    @Override
    public void showMessage(int resId, int duration, boolean optional) {
        Toast.makeText(this, resId, duration).show();
    }

    @Override
    public void showTextMessage(CharSequence text, int duration, boolean optional) {
        Toast.makeText(this, text, duration).show();
    }
}
