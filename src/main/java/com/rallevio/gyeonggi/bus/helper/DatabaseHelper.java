/*
 * Keeps the app's bookmark data in a SQLite file: on first run createDatabase copies a bundled
 * asset to a fixed path, and on later runs only adds the LAT and LON columns if they are missing.
 * Every other method reaches the file through getDatabase, which holds one static handle and
 * reopens it whenever it has been closed. The select methods turn 18-column rows into BookmarkVo
 * objects, while insert, update and delete write through the same handle and then close it.
 * createDatabase has to run before anything else, since getDatabase cannot create the file and
 * callers use its result without a null check.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevio.gyeonggi.bus.MainAct;
import com.rallevio.gyeonggi.bus.bean.BookmarkVo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHelper {
    /**
     * Single handle shared by all methods; the write methods close it, and getDatabase opens a new
     * one when isOpen reports false.
     */
    private static SQLiteDatabase db;

    /**
     * Directory and file name are joined with no separator, so this value must end with a slash.
     */
    public static String dbFilePath = "/data/data/com.rallevio.gyeonggi.bus/database/";
    public static String dbFileName = "gyeonggibus.sqlite";

    /**
     * Returns the shared handle, opening it on the first call or after it was closed; if opening
     * throws, the trace is printed and null is returned.
     */
    public static SQLiteDatabase getDatabase()
    {
        if (db == null) {
            try {
                // OPEN_READWRITE without the create flag makes the open throw when the file is
                // missing, instead of producing an empty database.
                db = SQLiteDatabase.openDatabase(dbFilePath + dbFileName, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
                db = null;
            }
        } else if (!db.isOpen()) {
            try {
                db = SQLiteDatabase.openDatabase(dbFilePath + dbFileName, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
                db = null;
            }
        }

        return db;
    }


    /**
     * Copies the asset named dbFileName byte for byte to the fixed path. If the file already
     * exists it is left untouched and only the column check runs, so stored bookmarks survive
     * restarts.
     */
    public static void createDatabase(MainAct act)
    {
        AssetManager assetManager;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            File dbDir = new File(dbFilePath);
            File dbFile = new File(dbFilePath + dbFileName);

            if (dbFile.exists()) {
                checkBookmarkColumns();
                return;
            }

            // FileOutputStream cannot create parent directories, so the directory is made first.
            if (!dbDir.exists())
                dbDir.mkdirs();

            dbFile.createNewFile();

            assetManager = act.getResources().getAssets();

            outputStream = new FileOutputStream(dbFile);

            inputStream = assetManager.open(dbFileName);
            bufferedInputStream = new BufferedInputStream(inputStream);

            // Copies in 1024-byte chunks until read returns -1; for example, a 2,500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int readCount = 0;

            while ((readCount = bufferedInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readCount);
                outputStream.flush();
            }

            bufferedInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that broke off would pass the exists check on every later start, so its file
            // is removed and the next start copies again.
            if (outputStream != null) new File(dbFilePath + dbFileName).delete();
        } finally {
            // Each stream is closed in its own try, so a failure closing the first still lets the
            // second close.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }catch (Exception e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * Probes LAT and LON one at a time with a COUNT query. Any exception from the probe is taken
     * to mean the column is absent, and the column is added as DOUBLE defaulting to 0. This lets
     * older files serve the selects, which read those columns at indexes 16 and 17.
     */
    public static void checkBookmarkColumns(){
        String[] columns = {"LAT", "LON"};
        String sql = "";
        SQLiteDatabase db = getDatabase();
        for (String col : columns){
            sql = "SELECT COUNT("+col+") FROM BOOKMARK";
            try {
                // The cursor is closed at once; the only thing that matters is whether the query
                // is accepted.
                db.rawQuery(sql, null).close();
            } catch (Exception e) {
                sql = "ALTER TABLE BOOKMARK ADD COLUMN "+col+" DOUBLE DEFAULT 0";
                db.execSQL(sql);
            }
        }
    }

    /**
     * Returns one more than the highest id. On an empty table MAX gives NULL, which the Android
     * cursor reads as 0, so the first id is 1; with ids 3 and 7 it returns 8. Ids freed below the
     * maximum are not reused.
     */
    public synchronized static int selectMaxBookmarkId()
    {
        int maxId = 1;

        String sql = "SELECT MAX(BOOKMARK_ID) FROM BOOKMARK ";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext())
            maxId = cursor.getInt(0) + 1;

        cursor.close();

        return maxId;
    }

    /**
     * Returns every bookmark ordered by NAME, or an empty list. The SELECT column order must match
     * the BookmarkVo constructor's argument order: BUSSTOP_MID lands in busstopNo and BUSSTOP_ID
     * in busstopId.
     */
    public synchronized static ArrayList<BookmarkVo> selectBookmarkAll()
    {
        ArrayList<BookmarkVo> list = new ArrayList<BookmarkVo>();
        BookmarkVo bookmarkVo;

        String sql = "SELECT BOOKMARK_ID, NAME, BUSSTOP_NM, BUSSTOP_MID, QUICK, "
                + "       STIME, ETIME, SUN, MON, TUE, WED, THU, FRI, SAT, USAGE, BUSSTOP_ID, "
                + "       LAT, LON "
                + "  FROM BOOKMARK "
                + " ORDER BY NAME";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            bookmarkVo = new BookmarkVo(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getDouble(16),
                    cursor.getDouble(17));
            list.add(bookmarkVo);
        }

        cursor.close();

        return list;
    }

    /**
     * Returns quick bookmarks whose time window holds the current time and whose column for
     * today's weekday is 'Y'. Times are compared as HH:mm text, and that ordering works because
     * both sides are zero-padded. At 08:05, for example, a row with 07:30 to 09:00 matches, since
     * '07:30' <= '08:05' <= '09:00'.
     */
    public synchronized static ArrayList<BookmarkVo> selectCurrentBookmark(){
        ArrayList<BookmarkVo> list = new ArrayList<BookmarkVo>();
        BookmarkVo bookmarkVo;

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        // Read once, so both time bounds and the weekday below come from the same instant.
        Calendar calendar = Calendar.getInstance();
        String sql = "SELECT BOOKMARK_ID, NAME, BUSSTOP_NM, BUSSTOP_MID, QUICK, "
                + "       STIME, ETIME, SUN, MON, TUE, WED, THU, FRI, SAT, USAGE, BUSSTOP_ID, "
                + "       LAT, LON "
                + "  FROM BOOKMARK "
                + " WHERE STIME <= '"+sdfTime.format(calendar.getTime())+"'"
                + "    AND ETIME >= '"+sdfTime.format(calendar.getTime())+"'"
                + "    AND QUICK = 'Y'";

        // Adds exactly one weekday condition, since DAY_OF_WEEK always returns one of these seven
        // values. Each clause begins with spaces so that it joins cleanly after the QUICK
        // condition.
        switch(calendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY :
                sql += "   AND SUN = 'Y'";
                break;
            case Calendar.MONDAY :
                sql += "   AND MON = 'Y'";
                break;
            case Calendar.TUESDAY :
                sql += "   AND TUE = 'Y'";
                break;
            case Calendar.WEDNESDAY :
                sql += "   AND WED = 'Y'";
                break;
            case Calendar.THURSDAY :
                sql += "   AND THU = 'Y'";
                break;
            case Calendar.FRIDAY :
                sql += "   AND FRI = 'Y'";
                break;
            case Calendar.SATURDAY :
                sql += "   AND SAT = 'Y'";
                break;
        }

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // Uses the same 18-column mapping as selectBookmarkAll.
        while (cursor.moveToNext()) {
            bookmarkVo = new BookmarkVo(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getDouble(16),
                    cursor.getDouble(17));
            list.add(bookmarkVo);
        }

        cursor.close();

        return list;

    }

    /**
     * Returns the row with this id, or null if there is none. The int id is concatenated into the
     * SQL and can only add digits and a sign.
     */
    public synchronized static BookmarkVo selectBookmark(int id)
    {
        BookmarkVo bookmarkVo = null;

        String sql = "SELECT BOOKMARK_ID, NAME, BUSSTOP_NM, BUSSTOP_MID, QUICK, "
                + "       STIME, ETIME, SUN, MON, TUE, WED, THU, FRI, SAT, USAGE, BUSSTOP_ID, "
                + "       LAT, LON "
                + "  FROM BOOKMARK "
                + " WHERE BOOKMARK_ID = " + id;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext())
            bookmarkVo = new BookmarkVo(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getDouble(16),
                    cursor.getDouble(17));

        cursor.close();

        return bookmarkVo;
    }

    public synchronized static void insertBusNo(String no) {
    }

    /**
     * Writes a new row that takes the next id from selectMaxBookmarkId. Booleans are stored as 'Y'
     * or 'N', and USAGE is always 'Y'. Errors are logged rather than thrown, and the shared handle
     * is closed afterwards.
     */
    public synchronized static void insertBookmark(String name, String busstopNm,
                                                   String busstopNo, boolean quick,
                                                   String stime, String etime,
                                                   boolean sun, boolean mon, boolean tue,
                                                   boolean wed, boolean thu, boolean fri,
                                                   boolean sat, String busstopId,
                                                   double lat, double lon)
    {
        SQLiteDatabase db = null;

        try {
            db = getDatabase();

            ContentValues values = new ContentValues();
            // This nested call is synchronized on the same class lock, and Java lets the thread
            // that already holds the lock reenter it.
            values.put("BOOKMARK_ID", selectMaxBookmarkId());
            values.put("NAME", name);
            values.put("BUSSTOP_NM", busstopNm);
            values.put("BUSSTOP_MID", busstopNo);
            values.put("QUICK", quick ? "Y" : "N");
            values.put("STIME", stime);
            values.put("ETIME", etime);
            values.put("SUN", sun ? "Y" : "N");
            values.put("MON", mon ? "Y" : "N");
            values.put("TUE", tue ? "Y" : "N");
            values.put("WED", wed ? "Y" : "N");
            values.put("THU", thu ? "Y" : "N");
            values.put("FRI", fri ? "Y" : "N");
            values.put("SAT", sat ? "Y" : "N");
            values.put("BUSSTOP_ID", busstopId);
            values.put("USAGE", "Y");
            values.put("LAT", lat);
            values.put("LON", lon);

            db.insert("BOOKMARK", null, values);
        } catch(Exception e) {
            Log.i("DatabaseHelper.insertBookmark", e.toString());
        } finally {
            try {
                if (db != null) {
                    // Closes the shared handle itself; the next getDatabase call sees it closed
                    // and opens a fresh one.
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites name, stop name and number, schedule and flags for the matching id, and sets
     * USAGE to 'Y'. BUSSTOP_ID, LAT and LON are not changed. An id with no row updates nothing,
     * and errors are only logged.
     */
    public synchronized static void updateBookmark(int id, String name, String busstopNm,
                                                   String busstopNo, boolean quick,
                                                   String stime,
                                                   String etime, boolean sun, boolean mon,
                                                   boolean tue, boolean wed, boolean thu,
                                                   boolean fri, boolean sat)
    {
        SQLiteDatabase db = null;

        try {
            db = getDatabase();

            ContentValues values = new ContentValues();
            values.put("NAME", name);
            values.put("BUSSTOP_NM", busstopNm);
            values.put("BUSSTOP_MID", busstopNo);
            values.put("QUICK", quick ? "Y" : "N");
            values.put("STIME", stime);
            values.put("ETIME", etime);
            values.put("SUN", sun ? "Y" : "N");
            values.put("MON", mon ? "Y" : "N");
            values.put("TUE", tue ? "Y" : "N");
            values.put("WED", wed ? "Y" : "N");
            values.put("THU", thu ? "Y" : "N");
            values.put("FRI", fri ? "Y" : "N");
            values.put("SAT", sat ? "Y" : "N");
            values.put("USAGE", "Y");

            Log.i("values", values.toString());

            // The id is passed as a bound argument, not concatenated.
            db.update("BOOKMARK", values, "BOOKMARK_ID=?", new String[] {String.valueOf(id)});
        } catch(Exception e) {
            Log.i("DatabaseHelper.insertBookmark", e.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public synchronized static void deleteBusNo(String no) {
    }

    /**
     * Removes the row with this id; an id that matches nothing changes nothing. As with the other
     * writes, errors are logged and the shared handle is closed afterwards.
     */
    public synchronized static void deleteBookmark(int id)
    {
        SQLiteDatabase db = null;

        try {
            db = getDatabase();

            db.delete("BOOKMARK", "BOOKMARK_ID=?", new String[] {String.valueOf(id)});

        } catch(Exception e) {
            Log.i("DatabaseHelper.insertBookmark", e.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
