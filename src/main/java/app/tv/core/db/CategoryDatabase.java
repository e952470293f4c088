/*
 * A SQLite store with one table in live_categories.db, where each row is one category tagged with
 * a playlist prefix. To replace a playlist's categories, callers run deleteCategories and then
 * insertCategories. getCategories reads them back in insertion order.
 */
package app.tv.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import app.tv.core.model.LiveCategory;

/**
 * The live category rows of each playlist (key: its playlist prefix) in their stored order. A row's
 * sortIndex is its row id, so the order follows insertion across calls.
 */
public class CategoryDatabase extends SQLiteOpenHelper {

    public CategoryDatabase(Context context) {
        super(context, "live_categories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix TEXT,"
                + " category_id TEXT, category_name TEXT)");
    }

    /**
     * With database version 1 there is no older schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Vector<LiveCategory> getCategories(String prefix) {
        Vector<LiveCategory> categories = new Vector<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, category_id, category_name FROM categories"
                + " WHERE prefix = ? ORDER BY _id", new String[]{prefix})) {
            while (cursor.moveToNext()) {
                LiveCategory category = new LiveCategory(cursor.getString(1), cursor.getString(2));
                category.sortIndex = cursor.getInt(0);
                categories.add(category);
            }
        }
        return categories;
    }

    public void deleteCategories(String prefix) {
        getWritableDatabase().delete("categories", "prefix = ?", new String[]{prefix});
    }

    public void insertCategories(Vector<LiveCategory> categories, String prefix) {
        // Each insert commits on its own, outside a transaction, so a failure partway leaves the
        // earlier rows stored; a failed db.insert returns -1 rather than throwing.
        SQLiteDatabase db = getWritableDatabase();
        for (LiveCategory category : categories) {
            ContentValues values = new ContentValues();
            values.put("prefix", prefix);
            values.put("category_id", category.categoryId);
            values.put("category_name", category.categoryName);
            db.insert("categories", null, values);
        }
    }
}
