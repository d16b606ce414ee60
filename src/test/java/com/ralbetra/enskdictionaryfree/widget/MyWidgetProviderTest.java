/*
 * Tests the widget through Robolectric's widget manager. Before each test, fill gives every list
 * one known entry. Each test then places widgets, taps buttons and reads the word, definition and
 * loading texts from the widget's current view. The chosen list is set through the same shared
 * preference the main screen writes. Definition formatting is checked twice: as text with
 * non-breaking spaces made visible, and as the sequence of span colours.
 */
package com.ralbetra.enskdictionaryfree.widget;

import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.firstListUri;
import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.secondListUri;
import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.thirdListUri;
import static com.ralbetra.enskdictionaryfree.system.DictionaryProviderTest.fill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ralbetra.enskdictionaryfree.R;
import com.ralbetra.enskdictionaryfree.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Places the widget as a home screen does and taps its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));

    @Before
    public void fillLists() {
        // Each list holds a single entry, so the expected word is known whichever random row the
        // widget picks.
        fill(firstListUri, "first", "1) one");
        fill(secondListUri, "second", "1) two");
        fill(thirdListUri, "third", "1) three");
    }

    /**
     * As on a home screen, each full update builds the widget's view anew, so the helpers take
     * the widget's id and look up its current view.
     */
    private int place() {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        return widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    private void tap(int widget, int button) {
        widgets.getViewFor(widget).findViewById(button).performClick();
        // Idling runs the work the click queued on the main looper before the view is read again.
        shadowOf(application.getMainLooper()).idle();
    }

    private CharSequence shownIn(int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText();
    }

    private String text(int widget, int id) {
        return shownIn(widget, id).toString();
    }

    private void choose(String list) {
        // commit writes at once, so the next update or placement reads the new choice.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("widget_list_preference", list).commit();
    }

    /** The definition as shown, with non-breaking spaces as "_". */
    private String shown(int widget) {
        // "___1) one" means three non-breaking spaces before the marker.
        return text(widget, R.id.tv_widget_definition).replace('\u00a0', '_');
    }

    private String colours(int widget) {
        Spanned definition = (Spanned) shownIn(widget, R.id.tv_widget_definition);
        StringBuilder colours = new StringBuilder();
        for (ForegroundColorSpan span : definition.getSpans(0, definition.length(), ForegroundColorSpan.class)) {
            // Masking drops the alpha, so the colour 0xFF4169E1 prints as "4169E1". The colours
            // are joined by single spaces in the order getSpans returns them.
            colours.append(String.format(" %06X", span.getForegroundColor() & 0xFFFFFF));
        }
        return colours.toString().trim();
    }

    @Test
    public void placingShowsAFormattedEntryOfTheChosenList() {
        int widget = place();
        assertEquals("first", text(widget, R.id.tv_widget_word));
        assertEquals("___1) one", shown(widget));
        // The default entry's definition carries exactly one coloured span.
        assertEquals("4169E1", colours(widget));
        choose("2");
        // Each new placement reads the choice current at that moment, so widgets placed after
        // choose show the second and third lists.
        assertEquals("second", text(place(), R.id.tv_widget_word));
        choose("3");
        assertEquals("third", text(place(), R.id.tv_widget_word));
    }

    @Test
    public void tappingShowsAnEntryOfTheChosenListOnEveryWidget() {
        int widget = place();
        int other = place();
        choose("2");
        // The tap is made on one widget but checked on the other, which shows that the update
        // reaches every placed widget.
        tap(widget, R.id.btn_widget_random_word);
        assertEquals("second", text(other, R.id.tv_widget_word));
        assertEquals("___1) two", shown(other));
        choose("3");
        tap(widget, R.id.btn_widget_random_word);
        assertEquals("third", text(widget, R.id.tv_widget_word));
    }

    @Test
    public void loadingStaysOnAnEmptyListUntilATapFindsAnEntry() {
        int widget = place();
        fill(firstListUri);
        tap(widget, R.id.btn_widget_random_word);
        // With the list emptied, the word and definition are blank and the loading text stays. The
        // next tap that finds an entry clears the loading text.
        assertEquals("", text(widget, R.id.tv_widget_word));
        assertEquals("", shown(widget));
        assertEquals("Loading...", text(widget, R.id.tv_widget_loading_word));
        fill(firstListUri, "again", "1) again");
        tap(widget, R.id.btn_widget_random_word);
        assertEquals("again", text(widget, R.id.tv_widget_word));
        assertEquals("", text(widget, R.id.tv_widget_loading_word));
    }

    @Test
    public void searchButtonStartsTheMainActivity() {
        tap(place(), R.id.btn_widget_search);
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each definition is shown by a tap on the same widget, so each must show without what the
     * one before it left.
     */
    @Test
    public void formatsTheMarkersOfEachDefinitionAfresh() {
        // Each row holds a raw definition, the expected shown text and the expected colours. In
        // the first row, "k.wav" vanishes, "***" becomes a line break before "g", and "а)" and
        // "б)" get six spaces. The rows run in turn on one widget, so any marker or span left from
        // an earlier row would show up in a later one.
        String[][] cases = {
            {"I 1) run 2) walk II 1) x II {c} 1. a 2. b ◊ d • e •• f *** g а) h б) i (see 1) j) k.wav l",
                "I \n___1) run \n___2) walk \nII \n___1) x II \n\n_{c} \n1. a \n2. b \n__◊ d \n• e \n•• f \ng "
                    + "\n______а) h \n______б) i (see 1) j) l",
                "EE0000 4169E1 4169E1 EE0000 4169E1 EE0000 458B00 458B00"},
            {"{x} I 1) y part III 42) 18.", "{x} I \n___1) y part III 42) 18.", "4169E1"},
            {"1. a {b} (kept 1. and 2.) 2. c", "1. a \n\n_{b} (kept 1. and 2.) \n2. c", "458B00 458B00"},
        };
        int widget = place();
        for (String[] definition : cases) {
            fill(firstListUri, "word", definition[0]);
            tap(widget, R.id.btn_widget_random_word);
            assertEquals(definition[1], shown(widget));
            assertEquals(definition[2], colours(widget));
        }
    }
}
