/*
 * Shows a random dictionary entry in a home-screen widget and loads a new one when its random
 * button is pressed. onUpdate and the custom broadcast handled in onReceive both read the
 * widget_list_preference setting to pick one of three provider lists, query a row with the sort
 * string "RANDOM() LIMIT 1", pass its definition through formatDefinition and put the word and the
 * HTML-rendered definition into RemoteViews. formatDefinition returns nothing and leaves its
 * output in the html field, so each caller reads html right after the call. onUpdate attaches the
 * pending intent that sends randomWordAction back to this provider, which onReceive answers by
 * first showing a loading text and then the new entry.
 */
package com.ralbetra.enskdictionaryfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralbetra.enskdictionaryfree.R;
import com.ralbetra.enskdictionaryfree.activity.MainActivity;
import com.ralbetra.enskdictionaryfree.system.DictionaryProvider;

import java.util.StringTokenizer;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Action string shared by the pending intent from buildActionIntent and the check in
     * onReceive, so the two must stay equal for the random button to work.
     */
    public static String randomWordAction = "com.ralbetra.enskdictionaryfree.WIDGET_BUTTON_RANDOM";
    private RemoteViews remoteViews;
    private String word = "";
    private String definition = "";
    private Cursor cursor;
    private ContentResolver resolver;
    private String token = "";
    /**
     * True from a token that opens a parenthesis without closing it until a token that ends the
     * parenthetical; while true, tokens are appended without any formatting.
     */
    private boolean inParentheses = false;
    /**
     * One-based position of the current token, including tokens blanked for containing .wav, so a
     * leading .wav token pushes the first real word to index 2.
     */
    private int tokenIndex;
    private String previousToken = "";
    /**
     * Last Roman numeral turned into a heading, used to tell a repeated numeral from a new
     * section.
     */
    private String lastHeading = "";
    private SharedPreferences preferences;
    /**
     * List chosen by the preference: 1 and 2 pick the first and second lists, and any other number
     * picks the third.
     */
    private int mode;
    private String html = "";

    /**
     * Splits the definition on whitespace and rewrites marker tokens into HTML line breaks, bold
     * and colours, appending each token with a leading space to the html field. The token state
     * lives in fields and starts afresh with each call.
     */
    private void formatDefinition(String word, String definition) {
        // Resetting every piece of token state here keeps one entry's parentheses or heading from
        // leaking into the next call.
        html = "";
        tokenIndex = 0;
        inParentheses = false;
        previousToken = "";
        lastHeading = "";
        // Splits on the default whitespace delimiters; an empty definition yields no tokens and
        // leaves html empty.
        StringTokenizer tokenizer = new StringTokenizer(definition);
        while (tokenizer.hasMoreTokens()) {
            tokenIndex++;
            token = tokenizer.nextToken();
            if (token.contains(".wav")) {
                token = "";
            }
            // A token such as "(see" opens a parenthetical, but "(away)" contains both brackets
            // and goes through the normal rules; for example "(see also 2)" passes all three
            // tokens through plain, and "2)" only closes the parenthetical instead of becoming a
            // numbered item.
            if (token.contains("(") && !token.contains(")") || inParentheses) {
                inParentheses = true;
                if (token.endsWith(")")) {
                    inParentheses = false;
                }
                if (token.endsWith(");")) {
                    inParentheses = false;
                }
                if (token.endsWith("),")) {
                    inParentheses = false;
                }
                if (token.endsWith(").")) {
                    inParentheses = false;
                }
            } else if (!inParentheses) {
                // "I" is a heading only as the first token, and not right after "part", so a later
                // standalone "I" stays plain.
                if (token.contentEquals("I") && tokenIndex == 1 && !previousToken.contentEquals("part")) {
                    lastHeading = token;
                    token = "<b> <font color='#EE0000'>" + token + "</font> </b>";
                }

                if (token.contentEquals("II") || token.contentEquals("III") || token.contentEquals("IV") || token.contentEquals("V") || token.contentEquals("VI")) {
                    // A numeral equal to the last heading is bolded without a break, one right
                    // after "part" is left as it is, and any other starts a new heading on its own
                    // line.
                    if (lastHeading.contentEquals(token)) {
                        token = "<b> <font color='#EE0000'>" + token + "</font> </b>";
                    } else if (previousToken.contentEquals("part")) {
                    } else {
                        lastHeading = token;
                        token = "<b> <br> <font color='#EE0000'>" + token + "</font> </b>";
                    }
                }
                if (token.contentEquals("1)")) {
                    if (tokenIndex == 1) {
                        token = "<b> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + token + "</font> </b>";
                    } else {
                        token = "<b> <br> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + token + "</font> </b>";
                    }
                }
                // Each rule below compares the possibly already wrapped token, so once a token is
                // wrapped, later rules no longer match it.
                if (token.contentEquals("2)") || token.contentEquals("3)") || token.contentEquals("4)") || token.contentEquals("5)") || token.contentEquals("6)") || token.contentEquals("7)")
                        || token.contentEquals("8)") || token.contentEquals("9)") || token.contentEquals("10)") || token.contentEquals("11)") || token.contentEquals("12)") || token.contentEquals("13)")
                        || token.contentEquals("14)") || token.contentEquals("15)") || token.contentEquals("16)") || token.contentEquals("17)") || token.contentEquals("18)") || token.contentEquals("19)")
                        || token.contentEquals("20)") || token.contentEquals("21)") || token.contentEquals("22)") || token.contentEquals("23)") || token.contentEquals("24)") || token.contentEquals("25)")
                        || token.contentEquals("26)") || token.contentEquals("27)") || token.contentEquals("28)") || token.contentEquals("29)") || token.contentEquals("30)") || token.contentEquals("31)")
                        || token.contentEquals("32)") || token.contentEquals("33)") || token.contentEquals("34)") || token.contentEquals("35)") || token.contentEquals("36)") || token.contentEquals("37)")
                        || token.contentEquals("38)") || token.contentEquals("39)") || token.contentEquals("40)") || token.contentEquals("41)")) {
                    token = "<b> <br> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + token + "</font> </b>";
                }
                // A braced token gets two breaks before it unless it opens the definition.
                if (token.startsWith("{") && token.endsWith("}") && tokenIndex != 1) {
                    token = "<br> <br>&nbsp;" + token;
                }

                // Numbered senses follow the same pattern as the "1)" items: no break only at the
                // very first position.
                if (token.contentEquals("1.")) {
                    if (tokenIndex == 1) {
                        token = "<b> <font color='#458B00'>" + token + "</font> </b>";
                    } else {
                        token = "<b> <br> <font color='#458B00'>" + token + "</font> </b>";
                    }
                }
                if (token.contentEquals("2.") || token.contentEquals("3.") || token.contentEquals("4.") || token.contentEquals("5.") || token.contentEquals("6.") || token.contentEquals("7.")
                        || token.contentEquals("8.") || token.contentEquals("9.") || token.contentEquals("10.") || token.contentEquals("11.") || token.contentEquals("12.")
                        || token.contentEquals("13.") || token.contentEquals("14.") || token.contentEquals("15.")
                        || token.contentEquals("16.") || token.contentEquals("17.")) {
                    token = "<b> <br> <font color='#458B00'>" + token + "</font> </b>";
                }

                if (token.contentEquals("◊")) {
                    token = "<b> <br> &nbsp;&nbsp" + token + "</b>";
                }
                if (token.contentEquals("•") || token.contentEquals("••")) {
                    token = "<br>" + token;
                }
                // The separator is replaced by a single break rather than kept as text.
                if (token.contentEquals("***")) {
                    token = "<br>";
                }
                // Lettered sub-items are indented on a new line; only the listed letters are
                // matched, anything else stays plain.
                if (token.contentEquals("а)") || token.contentEquals("б)") || token.contentEquals("в)") || token.contentEquals("г)") || token.contentEquals("д)") || token.contentEquals("е)")
                        || token.contentEquals("ё)") || token.contentEquals("ж)") || token.contentEquals("з)") || token.contentEquals("и)") || token.contentEquals("к)")) {
                    token = "<b> <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + token + "</b>";
                }
            }
            // Every token, including blanked ones, is appended after a space, so html always
            // starts with a space and a blanked token leaves an extra space.
            html = html + " " + token;
            // previousToken holds the token after formatting, so the "part" checks see only a
            // plain "part".
            previousToken = token;
        }
    }

    protected PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(action);

        // Request code 0 and no flags, so calls with the same action yield matching pending
        // intents rather than separate ones.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as updates, to onUpdate
        // before the custom action is checked here.
        super.onReceive(context, intent);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read on every broadcast so that a changed list preference takes effect on the next
        // button press.
        mode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));

        if (randomWordAction.equals(intent.getAction())) {
            try {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);

                // Clearing the word and definition before querying shows only the loading text
                // while the query runs.
                remoteView.setTextViewText(R.id.tv_widget_word, "");
                remoteView.setTextViewText(R.id.tv_widget_definition, "");
                remoteView.setTextViewText(R.id.tv_widget_loading_word, "Loading...");

                // Updating every id of this widget's component changes every instance. A partial
                // update keeps the buttons' intents set in onUpdate.
                widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteView);

                resolver = context.getContentResolver();
                if (mode == 1) {
                    cursor = resolver.query(DictionaryProvider.firstListUri, null, null, null, "RANDOM() LIMIT 1");
                    if (cursor != null) {
                        // The loading text is cleared only inside this loop, so if no row comes
                        // back the widget keeps showing it.
                        while (cursor.moveToNext()) {
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            definition = cursor.getString(cursor.getColumnIndex("definition"));
                            formatDefinition(word, definition);
                            remoteView.setTextViewText(R.id.tv_widget_word, word);
                            remoteView.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                            remoteView.setTextViewText(R.id.tv_widget_loading_word, "");
                        }
                    }
                } else if (mode == 2) {
                    cursor = resolver.query(DictionaryProvider.secondListUri, null, null, null, "RANDOM() LIMIT 1");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            definition = cursor.getString(cursor.getColumnIndex("definition"));
                            formatDefinition(word, definition);
                            remoteView.setTextViewText(R.id.tv_widget_word, word);
                            remoteView.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                            remoteView.setTextViewText(R.id.tv_widget_loading_word, "");
                        }
                    }
                } else {
                    cursor = resolver.query(DictionaryProvider.thirdListUri, null, null, null, "RANDOM() LIMIT 1");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            definition = cursor.getString(cursor.getColumnIndex("definition"));
                            formatDefinition(word, definition);
                            remoteView.setTextViewText(R.id.tv_widget_word, word);
                            remoteView.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                            remoteView.setTextViewText(R.id.tv_widget_loading_word, "");
                        }
                    }
                }
                // A second partial update over all instances replaces the loading state with the
                // fetched entry.
                widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteView);
                cursor.close();
            } catch (NullPointerException e) {
                Log.e("Error", "msg = null");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fresh RemoteViews per update, held in a field and replaced on each call.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));

        resolver = context.getContentResolver();
        if (mode == 1) {
            cursor = resolver.query(DictionaryProvider.firstListUri, null, null, null, "RANDOM() LIMIT 1");
            if (cursor != null) {
                // The views are set for every row the cursor returns, so if more than one came
                // back the last row would be the one shown.
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    definition = cursor.getString(cursor.getColumnIndex("definition"));
                    formatDefinition(word, definition);
                    remoteViews.setTextViewText(R.id.tv_widget_word, word);
                    remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                }
            }
        } else if (mode == 2) {
            cursor = resolver.query(DictionaryProvider.secondListUri, null, null, null, "RANDOM() LIMIT 1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    definition = cursor.getString(cursor.getColumnIndex("definition"));
                    formatDefinition(word, definition);
                    remoteViews.setTextViewText(R.id.tv_widget_word, word);
                    remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                }
            }
        } else {
            cursor = resolver.query(DictionaryProvider.thirdListUri, null, null, null, "RANDOM() LIMIT 1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    definition = cursor.getString(cursor.getColumnIndex("definition"));
                    formatDefinition(word, definition);
                    remoteViews.setTextViewText(R.id.tv_widget_word, word);
                    remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                }
            }
        }
        // The random button must be attached on this full update, because the partial updates in
        // onReceive rely on it staying set.
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_random_word, buildActionIntent(context, randomWordAction));
        // A full update replaces the whole view for the given ids, so anything not set above is
        // reset to the layout's defaults.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        RemoteViews remoteview = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // The search button opens MainActivity. A partial update keeps the entry and the random
        // button set above.
        Intent searchIntent = new Intent(context, MainActivity.class);
        remoteview.setOnClickPendingIntent(R.id.btn_widget_search, PendingIntent.getActivity(context, 0, searchIntent, 0));

        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteview);
        cursor.close();
    }
}
