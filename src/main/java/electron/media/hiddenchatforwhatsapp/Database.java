/*
 * An SQLite store with two tables. titles holds one row per conversation name, kept unique, with
 * its avatar, unread count and last time. chats holds each message together with the name and
 * titleId of its conversation. Callers add a title first, look up its id with getIdByTitle and
 * then add chats under that id, as NotificationListener does. Single-value lookups use MAX and
 * IFNULL so that a missing row gives a default instead of an error.
 */
package electron.media.hiddenchatforwhatsapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// Keeps the conversations (titles) and their messages (chats).
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "chats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on title is what lets addTitle ignore repeats and keeps every
        // lookup by name to at most one row.
        db.execSQL("CREATE TABLE titles (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, image BLOB, unread INTEGER DEFAULT 0, time TEXT)");
        // chats stores both the name and titleId: getChatsByTitle filters on the name, while
        // getTitles orders by titleId.
        db.execSQL("CREATE TABLE chats (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, time TEXT, titleId INTEGER, extra TEXT, type TEXT, extra2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Adds a conversation unless it is there already.
    public void addTitle(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // CONFLICT_IGNORE turns a second insert of the same name into a no-op instead of an error,
        // so the existing id and unread count are kept.
        getWritableDatabase().insertWithOnConflict("titles", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // Writes the unread count and time, and the image only when the record has one.
    public void updateTitle(Titles title) {
        ContentValues values = new ContentValues();
        values.put("unread", title.unreadCount);
        values.put("time", title.time);
        if (title.image != null) {
            values.put("image", title.image);
        }
        // The row is matched on id, so a record whose id is -1 updates nothing.
        getWritableDatabase().update("titles", values, "id = ?", new String[]{String.valueOf(title.id)});
    }

    public void setUnreadCount(int id, int count) {
        ContentValues values = new ContentValues();
        values.put("unread", count);
        getWritableDatabase().update("titles", values, "id = ?", new String[]{String.valueOf(id)});
    }

    // Null when there is no such id.
    public String getTitleById(int id) {
        // MAX over zero rows still yields one row holding NULL, so stringForQuery returns null
        // instead of throwing on an empty result.
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MAX(title) FROM titles WHERE id = ?", new String[]{String.valueOf(id)});
    }

    // -1 when there is no such title.
    public int getIdByTitle(String title) {
        // IFNULL turns the NULL from a missing match into -1: a name never seen returns -1, and an
        // existing one returns its id.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(id), -1) FROM titles WHERE title = ?", new String[]{title});
    }

    public int getUnreadCount(String title) {
        // A name with no row counts as having 0 unread.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(unread), 0) FROM titles WHERE title = ?", new String[]{title});
    }

    public byte[] getImageByTitle(String title) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT image FROM titles WHERE title = ?", new String[]{title})) {
            // The result is null both when the name has no row and when that row's image was never
            // set.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    public void addChat(Chats chat) {
        ContentValues values = new ContentValues();
        values.put("title", chat.title);
        values.put("message", chat.message);
        values.put("time", chat.time);
        // titleId is expected to come from getIdByTitle after addTitle. If the title is missing,
        // -1 is stored as it is.
        values.put("titleId", chat.titleId);
        values.put("extra", chat.extra);
        values.put("type", chat.type);
        values.put("extra2", chat.extra2);
        getWritableDatabase().insert("chats", null, values);
    }

    // The chats of one conversation, oldest first.
    public ArrayList<Chats> getChatsByTitle(String title) {
        ArrayList<Chats> chats = new ArrayList<>();
        // Ids autoincrement, so ordering by id follows insertion order, which puts the oldest
        // chats first.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT title, message, time, titleId, extra, type, extra2 FROM chats WHERE title = ? ORDER BY id", new String[]{title})) {
            while (cursor.moveToNext()) {
                chats.add(new Chats(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        return chats;
    }

    // The conversations, the one with the latest chat first.
    public ArrayList<Titles> getTitles() {
        ArrayList<Titles> titles = new ArrayList<>();
        // The subquery finds each title's newest chat id. A title with no chats gets NULL, which
        // SQLite sorts as the smallest value, so it falls last under DESC.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, image, unread, time FROM titles ORDER BY (SELECT MAX(id) FROM chats WHERE chats.titleId = titles.id) DESC", null)) {
            while (cursor.moveToNext()) {
                titles.add(new Titles(cursor.getInt(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3), cursor.getString(4)));
            }
        }
        return titles;
    }
}
