package com.seltenex.spectrolizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.seltenex.spectrolizer.R;
import com.seltenex.spectrolizer.ui.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws the app's home-screen widgets: the app's name, whether the app is active, and a tap that
 * opens MainActivity. It keeps the ids of the widgets it has drawn.
 */
public class AppWidgetController {
    private final Context context;
    private final AppWidgetManager widgetManager;
    private final Set<Integer> widgetIds = new LinkedHashSet<>();

    public AppWidgetController(Context context) {
        this.context = context.getApplicationContext();
        widgetManager = AppWidgetManager.getInstance(this.context);
    }

    public void updateWidgets(int[] ids) {
        for (int id : ids)
            draw(id);
    }

    // The widget is drawn again for its new size.
    public void updateOptions(int widgetId, Bundle newOptions) {
        draw(widgetId);
    }

    public void removeWidgets(int[] ids) {
        for (int id : ids)
            widgetIds.remove(id);
    }

    public void restoreWidgets(int[] oldIds, int[] newIds) {
        for (int i = 0; i < oldIds.length && i < newIds.length; i++) {
            widgetIds.remove(oldIds[i]);
            draw(newIds[i]);
        }
    }

    public void refresh() {
        for (int id : widgetIds)
            draw(id);
    }

    private void draw(int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.widget_title, context.getText(R.string.app_name));
        views.setTextViewText(R.id.widget_state, context.getText(AppWidget.isActive() ? R.string.widget_active : R.string.widget_inactive));
        Intent intent = new Intent(context, MainActivity.class);
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        widgetManager.updateAppWidget(widgetId, views);
        widgetIds.add(widgetId);
    }
}
