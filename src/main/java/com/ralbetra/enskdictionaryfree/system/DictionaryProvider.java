/*
 * A content provider for reading only: each of three fixed URIs maps to the SQLite table named by
 * its last path segment, and query hands its arguments straight to that table. The
 * SQLiteOpenHelper creates the database on the first getReadableDatabase call, and only then does
 * the inner onCreate build the tables and load the rows. Insert, update and delete change nothing.
 */
package com.ralbetra.enskdictionaryfree.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ralbetra.enskdictionaryfree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the three word lists, one SQLite table each with the columns word and definition. The
 * database is filled on first use from res/raw/dictionary.txt, whose lines hold the table, the
 * word and the definition, separated by tabs.
 */
public class DictionaryProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ralbetra.enskdictionaryfree.system.DictionaryProvider";
    public static final Uri firstListUri = Uri.parse("content://" + AUTHORITY + "/first_list");
    public static final Uri secondListUri = Uri.parse("content://" + AUTHORITY + "/second_list");
    public static final Uri thirdListUri = Uri.parse("content://" + AUTHORITY + "/third_list");
    /**
     * This one list is both the set of tables created and the set of URIs query accepts. Each
     * table name is the URI's last segment, so firstListUri gives the table first_list.
     */
    private static final List<Uri> lists = Arrays.asList(firstListUri, secondListUri, thirdListUri);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // At version 1 with an empty onUpgrade, raising the version number would leave the
        // existing tables and rows as they are.
        helper = new SQLiteOpenHelper(getContext(), "dictionary.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Uri uri : lists) {
                    // All three tables must exist before the loop below, because each row is
                    // inserted into the table named by its own first field.
                    db.execSQL("CREATE TABLE " + uri.getLastPathSegment() + " (word TEXT, definition TEXT)");
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        getContext().getResources().openRawResource(R.raw.dictionary), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The limit of 3 keeps any later tabs inside the definition:
                        // "first_list\trun\t1) go\tfast" gives the definition "1) go\tfast". A
                        // line with fewer than two tabs throws ArrayIndexOutOfBoundsException. A
                        // first field that names no table makes insert return -1, so that row is
                        // dropped.
                        String[] fields = line.split("\t", 3);
                        ContentValues values = new ContentValues();
                        values.put("word", fields[1]);
                        values.put("definition", fields[2]);
                        db.insert(fields[0], null, values);
                    }
                } catch (IOException e) {
                    // The IOException is rethrown unchecked because this override cannot declare
                    // it. The helper runs onCreate inside a transaction, so the failure leaves no
                    // tables and the next open tries again.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returns without opening the database, so the file is first read at the first query.
        return true;
    }

    /**
     * Passes projection, selection and sort order through to the list's table, so the sort order
     * "RANDOM() LIMIT 1" gives one random row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uri equality compares the whole string, so a URI with a trailing slash or a query part
        // is refused.
        if (!lists.contains(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Grouping and having are always null. The selection and sort order go into the SQL
        // unchanged.
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes go nowhere: insert returns null, and delete and update return 0 without touching a
     * table.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
