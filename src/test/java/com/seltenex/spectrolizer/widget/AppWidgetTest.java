/*
 * Exercises the widget provider under Robolectric, with the shadow widget manager hosting and
 * rendering every widget. Two widgets are created and checked for their title, their click-through
 * to the main activity and their state text. Deletion, the static active flag, option changes and
 * restore are then driven through a provider instance, and the redrawn text is read back from the
 * shadow views after each step.
 */
package com.seltenex.spectrolizer.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.widget.TextView;

import com.seltenex.spectrolizer.R;
import com.seltenex.spectrolizer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(widgetManager);

    // Its own JVM (pom.xml): AppWidget's controller is made in this test.
    @Test
    public void widgetsAreDrawnRedrawnForgottenAndRestored() {
        int[] ids = widgets.createWidgets(AppWidget.class, R.layout.app_widget, 2);
        assertEquals("Spectrolizer", text(ids[0], R.id.widget_title));
        widgets.getViewFor(ids[0]).findViewById(R.id.widget_root).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Inactive", text(ids[1], R.id.widget_state));

        AppWidget provider = new AppWidget();
        // After this deletion, setActive(true) leaves ids[1] showing Inactive, while an options
        // change for that id still redraws it as Active.
        provider.onDeleted(app, new int[]{ids[1]});
        AppWidget.setActive(true);
        assertEquals("Active", text(ids[0], R.id.widget_state));
        assertEquals("Inactive", text(ids[1], R.id.widget_state));
        provider.onAppWidgetOptionsChanged(app, widgetManager, ids[1], new Bundle());
        assertEquals("Active", text(ids[1], R.id.widget_state));

        int restored = ids[1] + 1;
        // The new id is bound to the provider before onRestored so the shadow manager has a view
        // to draw it into.
        widgets.bindAppWidgetId(restored, new ComponentName(app, AppWidget.class));
        provider.onRestored(app, new int[]{ids[1]}, new int[]{restored});
        assertEquals("Active", text(restored, R.id.widget_state));
        AppWidget.setActive(false);
        assertEquals("Inactive", text(restored, R.id.widget_state));
        // ids[1] keeps the Active text from its options-change redraw, while the restored id
        // follows setActive(false).
        assertEquals("Active", text(ids[1], R.id.widget_state));
    }

    private String text(int widgetId, int viewId) {
        // The cast assumes each viewId passed here names a TextView in the widget layout.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
