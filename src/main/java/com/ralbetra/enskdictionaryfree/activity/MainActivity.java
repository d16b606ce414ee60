/*
 * Shows a preference screen built from res/xml/preferences, which the tests find to hold a list
 * preference keyed widget_list_preference with the values 1 to 3.
 */
package com.ralbetra.enskdictionaryfree.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralbetra.enskdictionaryfree.R;

/**
 * Main screen, opened by the widget's search button, where the list that the widget shows is
 * chosen.
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
