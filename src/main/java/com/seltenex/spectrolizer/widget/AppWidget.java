/*
 * Receives home-screen widget broadcasts and hands each one to a single AppWidgetController kept
 * in a static field, so every provider instance shares it. A static active flag is kept beside it,
 * and changing that flag asks the existing controller to refresh.
 */
package com.seltenex.spectrolizer.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public class AppWidget extends AppWidgetProvider {
    private static boolean active;
    /**
     * Created lazily from the first Context passed to getManager; later contexts are ignored.
     */
    private static AppWidgetController manager;

    public static AppWidgetController getManager(Context context) {
        if (manager == null) {
            manager = new AppWidgetController(context);
        }

        return manager;
    }

    public static void setActive(boolean on) {
        // Setting the same value again does nothing, so no refresh is triggered.
        if (active != on) {
            active = on;

            // If no callback has created the controller yet, only the flag is stored.
            if (manager != null) {
                manager.refresh();
            }
        }
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context,
                                          final AppWidgetManager widgetManager,
                                          final int widgetId, final Bundle newOptions) {
        getManager(context).updateOptions(widgetId, newOptions);
    }

    @Override
    public void onDeleted(final Context context, final int[] widgetIds) {
        getManager(context).removeWidgets(widgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // nothing to do
    }

    @Override
    public void onEnabled(Context context) {
        // nothing to do
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // After a backup restore, old widget IDs are passed with their new replacements.
        getManager(context).restoreWidgets(oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager widgetManager,
                         final int[] widgetIds) {
        getManager(context).updateWidgets(widgetIds);
    }
}
