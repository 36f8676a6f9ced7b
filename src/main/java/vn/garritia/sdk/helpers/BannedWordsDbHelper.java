/*
 * Manages a local SQLite database with a single table of unique banned words and fills it from a
 * UTF-16 asset file that holds one word per line. Both import methods use INSERT OR IGNORE, which
 * relies on the UNIQUE column, so running an import again skips words already stored.
 * bulkInsertFromAsset commits the whole file in one transaction. bulkInsertFromAssetBatch commits
 * every 1000 lines through insertBatchToDB.
 */
package vn.garritia.sdk.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BannedWordsDbHelper extends SQLiteOpenHelper {
    private final String TAG = "VIHUB";
    private static final String DB_NAME = "banned.db";
    /**
     * onUpgrade does nothing, so raising this version keeps the existing table and rows unchanged.
     */
    private static final int DB_VERSION = 1;
    private final Context context;

    public BannedWordsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE banned_words (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word TEXT UNIQUE NOT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /***
     * Insert banned words from an asset file, one word per line
     */
    public void bulkInsertFromAsset(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The whole file goes into one transaction, so an exception on any line rolls back every
        // row inserted by this call.
        db.beginTransaction();

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_16))) {

            String word;
            String sql = "INSERT OR IGNORE INTO banned_words (word) VALUES (?);";
            SQLiteStatement stmt = db.compileStatement(sql);

            while ((word = reader.readLine()) != null) {
                // Words are trimmed and lowercased, so " Foo " is stored as "foo".
                stmt.bindString(1, word.trim().toLowerCase());
                stmt.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "BannedWordsDbHelper ERROR::" + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction();
        }
    }

    /***
     * Insert banned words from an asset file in batches of 1000
     */
    public void bulkInsertFromAssetBatch(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> batch = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_16))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines here are trimmed but not lowercased, so "Foo" and "foo" are stored as two
                // separate rows.
                batch.add(line.trim());
                // A file of 2500 lines is written as batches of 1000 and 1000 inside the loop, and
                // the last 500 are written after it.
                if (batch.size() == 1000) {
                    insertBatchToDB(db, batch);
                    batch.clear();
                }
            }
            // Batches that were already committed stay in the table if a later batch or a read
            // fails.
            if (!batch.isEmpty()) {
                insertBatchToDB(db, batch);
            }

        } catch (Exception e) {
            Log.i(TAG, "BannedWordsDbHelper ERROR::" + e.getMessage());
        }
    }

    /***
     * Insert batch
     */
    private void insertBatchToDB(SQLiteDatabase db, List<String> words) {
        SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO banned_words (word) VALUES (?)");
        db.beginTransaction();
        try {
            for (String word : words) {
                // The compiled statement is reused for each word, so its old binding is cleared
                // before the new one is bound.
                stmt.clearBindings();
                stmt.bindString(1, word);
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            // An exception rolls back only this batch and then reaches the caller's catch.
            db.endTransaction();
        }
    }
}
