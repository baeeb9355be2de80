/*
 * Builds pending intents that deliver a KeyEvent to this package's own media-button receiver, and
 * on receipt routes the R, S and X key codes to the app's media controller. buildMediaButtonIntent
 * first resolves the receiver with findMediaButtonReceiver, which looks up broadcast receivers in
 * this package for the custom action string. It then wraps the key in a broadcast through
 * createMediaButtonPendingIntent. onReceive accepts only that same action, reads the KeyEvent
 * extra and dispatches by key code, ignoring other codes. The action string must match in all
 * three places for a built intent to reach onReceive.
 */
package com.seltenex.spectrolizer.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;

import com.seltenex.spectrolizer.AppManager;

import java.util.List;

public class MediaButtonReceiverEx extends BroadcastReceiver {

    /**
     * Generate a PendingIntent that will broadcast a key event to this app's media button receiver.
     *
     * @param keyCode KeyEvent keycode.
     */
    public static PendingIntent buildMediaButtonIntent(Context context, int keyCode) {
        // Null comes back when the package declares zero receivers for the action or more than
        // one, and that null is passed straight to the caller.
        ComponentName broadcastReceiver = findMediaButtonReceiver(context);
        if (broadcastReceiver == null) {
            return null;
        }
        return createMediaButtonPendingIntent(context, broadcastReceiver, keyCode);
    }

    /**
     * Create a PendingIntent with a specified component name.
     *
     * @param context   The context to use for creating the PendingIntent.
     * @param component The ComponentName of the media button intent recipient.
     * @param keyCode   KeyEvent keycode.
     */
    public static PendingIntent createMediaButtonPendingIntent(Context context,
                                                               ComponentName component, int keyCode) {
        if (component == null) {
            return null;
        }
        Intent intent = new Intent("aicore.intent.action.MEDIA_BUTTON");
        intent.setComponent(component);
        // Only an ACTION_DOWN event is packaged, and onReceive looks at the key code alone, not at
        // the event's action.
        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, ke);
        // The key code doubles as the request code, so each key gets its own PendingIntent instead
        // of overwriting another's extras; for example KEYCODE_R and KEYCODE_X yield two separate
        // entries. FLAG_IMMUTABLE is set from API 23 on, and 0 is used below that.
        return PendingIntent.getBroadcast(context, keyCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    static ComponentName findMediaButtonReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent queryIntent = new Intent("aicore.intent.action.MEDIA_BUTTON");
        // Limiting the query to this app's package keeps receivers in other apps out of the
        // result.
        queryIntent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(queryIntent, 0);
        // Exactly one match yields a component built from the receiver's package and class name;
        // any other count, zero included, yields null.
        if (resolveInfos.size() == 1) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            return new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
        } else if (resolveInfos.size() > 1) {

            // more than one receiver, so do not return any component
            return null;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!"aicore.intent.action.MEDIA_BUTTON".equals(intentAction))
            return;

        // Any exception while reading the extra or dispatching, including one caused by an absent
        // KeyEvent extra, is printed and swallowed, so the broadcast does not end the process.
        try {
            KeyEvent e = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_R:
                    AppManager.instance.getMediaController().handleKeyR();
                    break;
                case KeyEvent.KEYCODE_S:
                    AppManager.instance.getMediaController().handleKeyS();
                    break;
                case KeyEvent.KEYCODE_X:
                    AppManager.instance.getMediaController().handleKeyX();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
