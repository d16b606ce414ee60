/*
 * Places one widget under Robolectric, prints its word and definition, taps the random button and
 * prints again, then taps search and prints the started activity.
 */
package com.ralbetra.enskdictionaryfree.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.ralbetra.enskdictionaryfree.R;
import com.ralbetra.enskdictionaryfree.widget.MyWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: a stand-in for the home screen, run under Robolectric, where each full update builds
 * the widget's view anew. It places the widget, prints what it shows, taps the random button and
 * prints again, then taps the search button and prints the activity that started. Run it with:
 * mvn -q test -Dtest=HomeScreen
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        HomeScreenAppWidgetManager widgets = (HomeScreenAppWidgetManager) shadowOf(AppWidgetManager.getInstance(application));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        print("Placed", widgets.getViewFor(widget));
        widgets.getViewFor(widget).findViewById(R.id.btn_widget_random_word).performClick();
        shadowOf(application.getMainLooper()).idle();
        print("Random tapped", widgets.getViewFor(widget));
        widgets.getViewFor(widget).findViewById(R.id.btn_widget_search).performClick();
        System.out.println("Search tapped: started " + shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    private static void print(String event, View widget) {
        System.out.println(event + ": " + ((TextView) widget.findViewById(R.id.tv_widget_word)).getText());
        System.out.println(((TextView) widget.findViewById(R.id.tv_widget_definition)).getText());
    }
}
