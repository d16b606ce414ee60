/*
 * Tests the provider through the application's content resolver. One test checks that every list
 * answers a one-random-row query, first from the shipped data and then after fill has put rows
 * tagged with each list's URI into its table. The other test checks that an unknown list path
 * throws. The widget tests also use fill to give the lists known content.
 */
package com.ralbetra.enskdictionaryfree.system;

import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.firstListUri;
import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.secondListUri;
import static com.ralbetra.enskdictionaryfree.system.DictionaryProvider.thirdListUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Replaces the entries of a list with the given words and definitions, in the database that
     * the provider made.
     */
    public static void fill(Uri list, String... wordsAndDefinitions) {
        Context context = RuntimeEnvironment.getApplication();
        // The query makes the provider open its helper, so the file, the tables and the shipped
        // rows exist before the file is opened directly. The cursor is closed at once because only
        // that side effect is wanted.
        context.getContentResolver().query(list, null, null, null, null).close();
        // The database is opened directly because the provider's insert and delete write nothing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Deleting first leaves exactly the given pairs in the list, and a call with no pairs
        // empties it.
        db.delete(list.getLastPathSegment(), null, null);
        // The arguments alternate between word and definition: fill(list, "a", "1) x", "b", "")
        // gives two rows. An odd count throws on the last word.
        for (int i = 0; i < wordsAndDefinitions.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("word", wordsAndDefinitions[i]);
            values.put("definition", wordsAndDefinitions[i + 1]);
            db.insert(list.getLastPathSegment(), null, values);
        }
        db.close();
    }

    private Cursor randomRow(Uri list) {
        // The sort order is placed after ORDER BY, so "RANDOM() LIMIT 1" returns one random row.
        // The count check makes an empty list fail here.
        Cursor cursor = resolver.query(list, null, null, null, "RANDOM() LIMIT 1");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void eachListGivesOneRandomRowOfItsOwn() {
        Uri[] lists = {firstListUri, secondListUri, thirdListUri};
        // The shipped data file gives each list its entries.
        for (Uri list : lists) {
            // This fails if the shipped data leaves any list empty.
            randomRow(list).close();
        }
        for (Uri list : lists) {
            // Every word begins with its own list's URI and a space, so the check below proves
            // that each row came from that list's own table.
            fill(list, list + " a", "", list + " b", "");
        }
        for (Uri list : lists) {
            try (Cursor cursor = randomRow(list)) {
                assertTrue(cursor.getString(cursor.getColumnIndex("word")).startsWith(list + " "));
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownListIsRefused() {
        // fourth_list is not among the known lists, so query throws before any database is opened.
        resolver.query(Uri.parse("content://" + DictionaryProvider.AUTHORITY + "/fourth_list"), null, null, null, null);
    }
}
