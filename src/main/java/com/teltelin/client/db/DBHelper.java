/*
 * Keeps a prebuilt SQLite database, shipped in the app's assets, as a file in a Database folder
 * under the files directory, and runs the video list, favorite and search queries against that
 * copy. createDataBase copies the asset there when no readable copy exists. The overridden
 * getReadableDatabase and getWritableDatabase then open that file directly, which is why onCreate
 * and onUpgrade are empty. Most methods open their own connection, do one job, close cursor and
 * connection in a finally block, and print errors instead of throwing them. Video rows live in
 * itemdetails keyed by category, favorites in favoriteItem, and the last search's URLs in
 * searchItem, which getSearchItems joins back to itemdetails.
 */
package com.teltelin.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.utils.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Callers must run createDataBase before anything else. Every getter opens the copied file without
 * a create flag, so opening fails while the file is missing, and most methods then return an empty
 * or default result.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Used only to read the asset file in copyDataBase.
     */
    private final Context myContext;
    /**
     * Category value that getVideoDetails leaves out of its lookup.
     */
    private final String FAVORITES = "favorites";

    /**
     * Ends with a slash so the file name can be appended directly; set once in the constructor.
     */
    private String DB_COMPLETE_PATH = null;
    /**
     * Set only by openDataBase and released in close; the query methods open their own connections
     * instead.
     */
    private SQLiteDatabase myDataBase;

    public DBHelper(Context context) {

        // Version 1 with an empty onUpgrade, so a schema change has to arrive as a new asset file
        // rather than through upgrade code.
        super(context, "swagbucks.sqlite", null, 1);

        myContext = context;

        // getFilesDir on the application context resolves to the app's internal files directory,
        // and the database folder is built under it.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        //get absolute path of the file directory
        DB_COMPLETE_PATH = cw.getFilesDir().getAbsolutePath() + "/Database/";
    }

    public void createDataBase() throws IOException {

        // A missing or unreadable file counts as absent, and the copy then overwrites whatever is
        // at that path.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // db exists do nothing
        } else {
            // The copy goes to the Database folder under the files directory, which the overridden
            // getters open, not the helper's default database location.
            new File(DB_COMPLETE_PATH).mkdirs();
            // The IOException is passed on unchanged, so the caller learns that the copy failed.
            try {
                //Copy db from assets to Appdata
                copyDataBase();

            } catch (IOException e) {
                // copying failed: the caller is told
                throw e;
            }
        }
    }


    /**
     * Returns true only when the file opens read-only. The probe connection is closed at once, so
     * no handle is left open.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_COMPLETE_PATH + "swagbucks.sqlite";
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // no db exists
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Overwrites any existing file at the target path. The Database folder must already exist;
     * createDataBase makes it with mkdirs, and without it FileOutputStream throws
     * FileNotFoundException.
     */
    public void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open("swagbucks.sqlite");

        String outFileName = DB_COMPLETE_PATH + "swagbucks.sqlite";

        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bits from input file to output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. A 2500-byte asset is copied as
        // 1024, 1024 and 452 bytes before that.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Keeps one read-only handle in myDataBase until close. If the file is missing, openDatabase
     * throws an SQLiteException, which is an SQLException.
     */
    public void openDataBase() throws SQLException {

        String myPath = DB_COMPLETE_PATH + "swagbucks.sqlite";
        Lg.e("Database", "Open Database called on - " + myPath);
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    /**
     * Opens a new read-only connection on every call. The caller owns it and must close it, as
     * each method here does with safeCloseDataBase.
     */
    @Override
    public final SQLiteDatabase getReadableDatabase() {

        return SQLiteDatabase.openDatabase(DB_COMPLETE_PATH + "swagbucks.sqlite", null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Opens a new read-write connection on every call; without a create flag it fails if the
     * copied file does not exist.
     */
    @Override
    public final SQLiteDatabase getWritableDatabase() {

        return SQLiteDatabase.openDatabase(DB_COMPLETE_PATH + "swagbucks.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Closes only the handle from openDataBase and the superclass's own one; connections returned
     * by the getters are not tracked here.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();

    }

    /**
     * Empty because tables come with the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Accepts null or an already closed cursor, so finally blocks can call it even when the query
     * never ran.
     */
    public static void safeCloseCursor(Cursor cursor) {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Accepts null or a closed database, so finally blocks can call it even when opening failed.
     */
    public static final void safeCloseDataBase(SQLiteDatabase database) {

        if (database != null && database.isOpen())
            database.close();
    }


    /**
     * Inserts one row into itemdetails. insertOrThrow throws on a constraint violation; the
     * exception is printed and the row is not added.
     */
    public synchronized void addItemDetails(VideoRssItem itemdetail) {

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            ContentValues initialValues = new ContentValues();

            initialValues.put("title", itemdetail.getTitle());
            initialValues.put("videourl", itemdetail.getPlayer_url());
            initialValues.put("description", itemdetail.getDescription());
            initialValues.put("tmbnailurl", itemdetail.getThumbUrl());
            initialValues.put("updateId", Integer.valueOf(itemdetail.getVideoid()));
            initialValues.put("category", itemdetail.getCategory());

            db.insertOrThrow("itemdetails", null, initialValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseDataBase(db);
        }
    }

    /**
     * Empties itemdetails for every category.
     */
    public void deleteItemDetails() {
        SQLiteDatabase database = null;
        try {

            String query = "Delete FROM itemdetails";
            database = getWritableDatabase();
            database.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            safeCloseDataBase(database);

        }

    }

    /**
     * Empties the channel table; no other method here reads it.
     */
    public void clearChannels() {

        SQLiteDatabase database = null;
        try {

            String query = "Delete FROM channel";
            database = getWritableDatabase();
            database.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeCloseDataBase(database);
        }
    }

    /**
     * Runs the same delete on itemdetails as deleteItemDetails and also logs it.
     */
    public void clearPlaylist() {

        SQLiteDatabase database = null;
        try {

            String query = "Delete FROM itemdetails";
            database = getWritableDatabase();
            database.execSQL(query);
            Lg.i("DBHelper", "Playlist Cleared from DB");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeCloseDataBase(database);
        }
    }

    /**
     * Returns the rows of one category in ascending id order, starting after offset rows. The
     * category of each item is set from the argument, not read from the row. Returns an empty list
     * when nothing matches or the query fails.
     */
    public final ArrayList<VideoRssItem> getItemList(String title, int offset) {

        // In SQLite a negative LIMIT means no upper bound, so this skips the first offset rows and
        // returns the rest. For example, offset = 20 returns rows 21 onward. offset is an int, so
        // only digits reach the SQL text.
        String limitClause = " LIMIT " + offset + ", -1";

        ArrayList<VideoRssItem> itemList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        // DISTINCT over the four selected columns merges rows that repeat the same title, URL,
        // description and thumbnail.
        String query = "SELECT DISTINCT title,videourl,description,tmbnailurl FROM itemdetails"
                + " where category=? order by id asc" + limitClause;
        VideoRssItem item;

        try {

            database = getReadableDatabase();
            cursor = database.rawQuery(query, new String[]{title});

            // moveToFirst is false on an empty result, so the loop is skipped and the list stays
            // empty.
            if (cursor.moveToFirst()) {
                do {

                    item = new VideoRssItem();

                    item.setTitle(cursor.getString(0));
                    item.setPlayer_url(cursor.getString(1));
                    item.setCategory(title);
                    item.setDescription(cursor.getString(2));
                    item.setThumbUrl(cursor.getString(3));
                    itemList.add(item);

                } while (cursor.moveToNext());

            }

            // The cursor row count equals the number of items added to the list.
            Lg.i("DBHelper", "Entries retrieved from DB - " + cursor.getCount());

        } catch (Exception e) {
            e.printStackTrace();
            Lg.e("DBHelper", "get Items List - failed - " + e.getMessage());

        } finally {
            safeCloseCursor(cursor);
            safeCloseDataBase(database);
        }

        return itemList;

    }

    /**
     * Counts rows across all categories. Returns 0 if opening or the query fails.
     */
    public int getItemCount() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        int count = 0;

        try {
            database = getReadableDatabase();
            // DISTINCT over every column only merges rows that are identical in every column,
            // including id.
            cursor = database.rawQuery("select  DISTINCT * from itemdetails", null);

            if (cursor != null) {

                count = cursor.getCount();

            }

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }
        return count;

    }

    /**
     * Returns the thumbnail URL of one row of the category. With no ORDER BY, SQLite picks which
     * row. Returns null if there is no match or on error.
     */
    public String getThumbnail(String categ) {
        String thumbnail = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        String query = "SELECT tmbnailurl FROM itemdetails where category=? limit 1";

        try {

            database = getReadableDatabase();

            cursor = database.rawQuery(query, new String[]{categ});

            if (cursor.moveToFirst()) {
                thumbnail = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);
        }

        return thumbnail;

    }

    /**
     * Deletes every row of one category; addVideoPlaylist calls it before inserting a fresh list
     * for that category.
     */
    public void clear(String title) {
        SQLiteDatabase database = null;

        try {

            String query = "Delete FROM itemdetails where category=?";
            database = getWritableDatabase();
            database.execSQL(query, new Object[]{title});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeCloseDataBase(database);
        }

    }

    /**
     * Counts the rows of one category, returning 0 on error.
     */
    public int getItemCategoryCount(String categ) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        int count = 0;

        try {
            database = getReadableDatabase();
            cursor = database.rawQuery("select  DISTINCT * from itemdetails where category =?", new String[]{categ});

            count = cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }
        return count;

    }

    /**
     * Deletes the copied file, returning false if it was missing or could not be removed. The next
     * createDataBase then copies the asset again.
     */
    public boolean deleteDatabase() {
        boolean flag;
        File file = new File(DB_COMPLETE_PATH + "swagbucks.sqlite");
        if (file.exists()) ;

        flag = file.delete();

        return flag;
    }

    /**
     * Reads columns by position: 1 URL, 3 title, 4 thumbnail, 5 description. These match
     * favoriteItem's column order in the asset file, and changing that table's columns would shift
     * them.
     */
    public final ArrayList<VideoRssItem> getFavorites() {

        ArrayList<VideoRssItem> list = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase database = null;

        try {
            String query = "select DISTINCT * from favoriteItem";
            database = getReadableDatabase();
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {

                    VideoRssItem item = new VideoRssItem();
                    item.setPlayer_url(cursor.getString(1));
                    item.setDescription(cursor.getString(5));
                    item.setTitle(cursor.getString(3));
                    item.setThumbUrl(cursor.getString(4));
                    list.add(item);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }

        return list;
    }

    /**
     * Removes all favorites; synchronized on the helper like addItemDetails.
     */
    public synchronized void clearFavItems() {
        SQLiteDatabase db = null;

        try {

            db = getWritableDatabase();
            db.delete("favoriteItem", null, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseDataBase(db);
        }
    }

    /**
     * Returns true even when no row matched the URL; false only when opening or the delete throws.
     */
    public boolean deleteFavoriteItemDetails(String videoUrl) {
        boolean success = true;
        SQLiteDatabase database = null;

        try {

            String query = "Delete FROM favoriteItem where videourl=?";

            database = getWritableDatabase();
            database.execSQL(query, new Object[]{videoUrl});

            Lg.i("DBHelper", "Video Removed from fav in DB - videoLink - " + videoUrl);

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {

            safeCloseDataBase(database);

        }

        return success;
    }

    /**
     * Looks up the URL first on a separate connection and inserts only if it is absent, so
     * favorites stay unique by URL as long as writes go through this method.
     */
    public void addFavoriteItemDetails(VideoRssItem itemdetail) {

        SQLiteDatabase db = null;
        boolean favExists = getFavoriteUrl(itemdetail.getPlayer_url());

        if (!favExists) {

            try {

                db = getWritableDatabase();

                ContentValues initialValues = new ContentValues();

                initialValues.put("videourl", itemdetail.getPlayer_url());
                initialValues.put("thumburl", itemdetail.getThumbUrl());
                initialValues.put("title", itemdetail.getTitle());
                initialValues.put("description", itemdetail.getDescription());

                db.insertOrThrow("favoriteItem", null, initialValues);

                Lg.i("DBHelper", "Video Added to fav in DB - videoLink - " + itemdetail.getPlayer_url());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                safeCloseDataBase(db);

            }
        }
        // Logged on every call, whether or not the item was added.
        Lg.v("AH", "AH fav dup");

    }

    /**
     * Returns true when at least one favorite has exactly this URL; false when there is none or
     * the query fails.
     */
    public boolean getFavoriteUrl(String url) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean res = false;

        try {

            database = getReadableDatabase();

            cursor = database.rawQuery("select * from favoriteItem where videourl =?", new String[]{url});

            if (cursor.getCount() > 0) {
                res = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            safeCloseCursor(cursor);
            safeCloseDataBase(database);
        }

        return res;
    }

    /**
     * Counts favorites with the same DISTINCT rule as getItemCount, returning 0 on error.
     */
    public int getFavoriteItemCount() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        int count = 0;

        try {
            database = getReadableDatabase();
            cursor = database.rawQuery("select  DISTINCT * from favoriteItem", null);

            if (cursor != null) {
                count = cursor.getCount();
                Lg.e("Favorite Items", "Count - " + cursor.getCount());
            }

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }

        return count;
    }

    /**
     * Looks only in itemdetails, not favoriteItem; false when nothing matches or the query fails.
     */
    public boolean isVideoExist(String videoLink) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean isExist = false;

        try {

            database = getReadableDatabase();
            cursor = database.rawQuery("select videourl from itemdetails where videourl =?",
                    new String[]{videoLink});

            if (cursor != null && cursor.getCount() > 0)
                isExist = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }
        return isExist;
    }

    /**
     * Returns matching rows with their category left unset; empty on error.
     */
    public ArrayList<VideoRssItem> searchItems(String searchText) {

        Cursor cursor = null;
        ArrayList<VideoRssItem> subItems = new ArrayList<>();
        SQLiteDatabase database = null;

        try {
            database = getReadableDatabase();
            // Matches the text anywhere in title or description. A % or _ inside searchText also acts as
            // a wildcard. An empty searchText matches every row with a non-null title or description.
            String pattern = "%" + searchText + "%";
            cursor = database.rawQuery("SELECT distinct title,videourl,description,tmbnailurl"
                    + " FROM itemdetails where title like ? or description like ?", new String[]{pattern, pattern});

            if (cursor.moveToFirst()) {
                do {

                    VideoRssItem det = new VideoRssItem();

                    det.setTitle(cursor.getString(0));
                    det.setPlayer_url(cursor.getString(1));
                    det.setDescription(cursor.getString(2));
                    det.setThumbUrl(cursor.getString(3));

                    subItems.add(det);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }

        return subItems;
    }

    /**
     * Returns rows whose updateId is exactly 1, across all categories; empty on error.
     */
    public ArrayList<VideoRssItem> fetchUpdatedItems() {

        Cursor cursor = null;
        ArrayList<VideoRssItem> subItems = new ArrayList<>();
        SQLiteDatabase database = null;

        try {

            database = getReadableDatabase();
            cursor = database.rawQuery("SELECT distinct title,videourl,description,tmbnailurl"
                    + " FROM itemdetails where updateId=1", null);

            if (cursor.moveToFirst()) {
                do {

                    VideoRssItem det = new VideoRssItem();

                    det.setTitle(cursor.getString(0));
                    det.setPlayer_url(cursor.getString(1));
                    det.setDescription(cursor.getString(2));
                    det.setThumbUrl(cursor.getString(3));

                    subItems.add(det);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }
        return subItems;

    }

    /**
     * Resets the flag so fetchUpdatedItems returns nothing until rows with updateId 1 are stored
     * again. It has no try block, so an error opening or updating reaches the caller.
     */
    public void clearUpdateItemList() {
        SQLiteDatabase db = null;

        db = getWritableDatabase();
        db.execSQL("update itemdetails set updateId=0 where updateId= 1");

        safeCloseDataBase(db);

    }

    /**
     * Returns the last row the query yields for the URL, outside the favorites category. If none
     * matches, it returns an empty item rather than null.
     */
    public VideoRssItem getVideoDetails(String videoUrl) {
        Cursor cursor = null;
        VideoRssItem det = new VideoRssItem();
        SQLiteDatabase database = null;

        try {
            database = getReadableDatabase();

            // FAVORITES is a constant, so concatenating it into the SQL adds no caller text; only
            // videoUrl is bound.
            cursor = database.rawQuery("SELECT distinct title,videourl,description,category,"
                    + "tmbnailurl from itemdetails where videourl=? and category != '"
                    + FAVORITES + "'", new String[]{videoUrl});

            if (cursor.moveToFirst()) {
                do {

                    det = new VideoRssItem();

                    det.setTitle(cursor.getString(0));
                    det.setPlayer_url(cursor.getString(1));
                    det.setDescription(cursor.getString(2));
                    det.setCategory(cursor.getString(3));
                    det.setThumbUrl(cursor.getString(4));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }

        return det;

    }

    /**
     * Replaces the stored search with the URLs of list. Each insert opens and closes its own
     * connection, so one failing insert skips only that item.
     */
    public void saveSearchItem(ArrayList<VideoRssItem> list) {

        clearSearchItems();

        SQLiteDatabase db = null;

        for (Iterator<VideoRssItem> it = list.iterator(); it.hasNext(); ) {
            VideoRssItem det = it.next();

            try {

                db = getWritableDatabase();

                ContentValues initialValues = new ContentValues();

                initialValues.put("videourl", det.getPlayer_url());

                db.insertOrThrow("searchItem", null, initialValues);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeCloseDataBase(db);
            }

        }

    }

    public void clearSearchItems() {
        SQLiteDatabase database = null;

        try {
            String query = "Delete FROM searchItem";

            database = getWritableDatabase();
            database.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            safeCloseDataBase(database);
        }

    }

    /**
     * Returns only items whose URL is still in itemdetails, in searchItem id order; empty on
     * error.
     */
    public final ArrayList<VideoRssItem> getSearchItems() {

        ArrayList<VideoRssItem> searchList = new ArrayList<>();

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {

            String query = "SELECT DISTINCT title,i.videourl,description,tmbnailurl FROM itemdetails i ,searchItem s"
                    + " where i.videourl = s.videourl order by s.id";

            database = getReadableDatabase();
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {

                    VideoRssItem item = new VideoRssItem();

                    item.setTitle(cursor.getString(0));
                    item.setPlayer_url(cursor.getString(1));
                    item.setDescription(cursor.getString(2));
                    item.setThumbUrl(cursor.getString(3));

                    searchList.add(item);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            e.getMessage();
            e.printStackTrace();
        } finally {

            safeCloseCursor(cursor);
            safeCloseDataBase(database);

        }

        return searchList;
    }

    /**
     * Replaces one category, taken from the first item, with the whole list. An empty list makes
     * get(0) throw; the exception is caught and nothing is written.
     */
    public void addVideoPlaylist(final List<VideoRssItem> playlist) {
        if (playlist != null) {

            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // clear runs on its own connection before the transaction starts, so its delete is
                // already committed if a later insert fails.
                clear(playlist.get(0).getCategory());
                String tableName = "itemdetails";

                DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, tableName);

                // Column indexes are looked up once and reused for every row.
                final int titleColumn = iHelper.getColumnIndex("title");
                final int videoColumn = iHelper.getColumnIndex("videourl");
                final int descriptionColumn = iHelper.getColumnIndex("description");
                final int thumbNailColumn = iHelper.getColumnIndex("tmbnailurl");
                final int updateColumn = iHelper.getColumnIndex("updateId");
                final int categoryColumn = iHelper.getColumnIndex("category");

                // Groups all inserts into one transaction. Without setTransactionSuccessful,
                // endTransaction rolls them back, so a failure leaves none of the new rows.
                db.beginTransaction();

                for (VideoRssItem itemdetail : playlist) {
                    // Each execute becomes INSERT OR REPLACE, so a row that clashes on a unique
                    // constraint replaces the stored one instead of failing.
                    iHelper.prepareForReplace();
                    iHelper.bind(titleColumn, itemdetail.getTitle());
                    iHelper.bind(videoColumn, itemdetail.getPlayer_url());
                    iHelper.bind(descriptionColumn, itemdetail.getDescription());
                    iHelper.bind(thumbNailColumn, itemdetail.getThumbUrl());
                    // The video id is stored in updateId; fetchUpdatedItems reads rows whose
                    // updateId is 1.
                    iHelper.bind(updateColumn, itemdetail.getVideoid());
                    iHelper.bind(categoryColumn, itemdetail.getCategory());

                    iHelper.execute();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Lg.e("DBHelper", "Adding playlist to DB failed - " + e.getMessage());
            } finally {
                // Ends the transaction only if one was begun; an error before beginTransaction
                // leaves nothing to end.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                safeCloseDataBase(db);
            }
        }
    }

}
