/*
 * Drives the preference screen under Robolectric. It checks the list's values and its default,
 * then picks the second entry through the preference's dialog and reads the stored value back from
 * the default shared preferences.
 */
package com.ralbetra.enskdictionaryfree.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheListPreferenceAndStoresTheChosenList() {
        // setupActivity runs create, start and resume, so the preference screen is built before it
        // is looked up.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListPreference preference = (ListPreference) activity.findPreference("widget_list_preference");
        assertArrayEquals(new CharSequence[]{"1", "2", "3"}, preference.getEntryValues());
        // With nothing stored yet, the value is the default "1", the first list.
        assertEquals("1", preference.getValue());

        // A user taps the preference, then the second list in its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 of the activity's list view is this preference, and clicking it opens its
        // choice dialog.
        activity.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the dialog maps to the entry value "2".
        dialog.getListView().performItemClick(null, 1, 1);
        // The dialog posts its own dismissal to a window that Robolectric never runs; the host's part.
        dialog.dismiss();
        // Idling runs the posted dismiss message, and the listener on that message stores the
        // choice before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("widget_list_preference", null));
    }
}
