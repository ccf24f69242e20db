/*
 * Stores app data in a local SQLite database: a capped log of user/session pairs, a list of
 * winbook players, and one profile photo per Facebook or Google id. One shared adapter, obtained
 * through getinstance, owns the nested DatabaseHelper, which creates the four tables and an insert
 * trigger when the database file is first made and drops and rebuilds them on a version change.
 * Each public method opens the writable database from the helper, runs its insert, delete or
 * query, and closes any cursor before returning. Winbook rows are read back split into twelve
 * lists by row id, and photos are stored as PNG bytes and decoded back into bitmaps on lookup.
 */
package com.dordario.motiontennis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only getinstance can construct this class, so every caller works through the same DatabaseHelper
 * and the same database file.
 */
public class RoloDatabaseAdapter {

    private DatabaseHelper databaseHelper;
    /**
     * Holds the shared adapter; it stays null until the first getinstance call and is then reused
     * for the life of the process.
     */
    private static RoloDatabaseAdapter roloDatabaseAdapter = null;

    private RoloDatabaseAdapter(Context context) {

        databaseHelper = new DatabaseHelper(context);

    }

    /**
     * Appends one user/session pair and returns the new row id, or -1 if the insert fails.
     * Duplicate pairs are stored as separate rows. The insert also fires the table's trigger, so
     * once the table holds more than 50 rows the oldest rows by _id are removed.
     */
    public long insertDataIntoSessionTable(String userId, int sessionId) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.USER_ID, userId);
        contentValues.put(DatabaseHelper.SESSION_ID, sessionId);

        long id = db.insert(DatabaseHelper.PLAYED_SESSION_TABLE_NAME, null, contentValues);

        return id;
    }

    // WINBOOK RELATED METHODS

    /**
     *
     * Saves a single record in the winbook table and the player's profile photo in the facebook or google image table
     * */

    public void insertRecordIntoWinbookTable(OnlinePlayer onlinePlayer) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.WINBOOK_FACEBOOK_ID, onlinePlayer.getFbId());
        contentValues.put(DatabaseHelper.WINBOOK_GOOGLE_ID, onlinePlayer.getGoogleId());
        contentValues.put(DatabaseHelper.WINBOOK_COUNTRY,onlinePlayer.getPlayerCountryCode());

        long id = db.insert(DatabaseHelper.WINBOOK_TABLE_NAME, null, contentValues);

        // The photo is saved only when the winbook row was written. The Facebook check runs first,
        // so it wins if both login flags are true, and a player with neither flag gets no stored
        // photo.
        if(id >=0){

                      //being used for both storing facebook or google profile photo
            if(onlinePlayer.didLoginWithFacebook()){
                // The photo is shrunk to 50x50 pixels without filtering before storage, which
                // keeps each stored blob small.
                insertImageIntoFacebookImageTable(onlinePlayer.getFbId(), Bitmap.createScaledBitmap(onlinePlayer.getProfilePhoto(),50,50,false));
            }else if(onlinePlayer.didLoginWithGoogle()){
                insertImageIntoGoogleImageTable(onlinePlayer.getGoogleId(),Bitmap.createScaledBitmap(onlinePlayer.getProfilePhoto(),50,50,false));

            }
        }

    }

    /**
     * Reads every winbook row and deals it into twelve lists by id % 12. Ids 1 to 11 go to lists 1
     * to 11, and multiples of 12 go to list 12, so id 13 lands in list 1 and id 24 in list 12.
     * Within each list, rows keep the cursor order. An empty table yields twelve empty lists.
     */
    public WinbookArrayList getWinbookPlayerList(){
        ArrayList<WinbookPlayer> winbookPlayerList1 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList2 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList3 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList4 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList5 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList6 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList7 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList8 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList9 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList10 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList11 = new ArrayList<>();
        ArrayList<WinbookPlayer> winbookPlayerList12 = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.WINBOOK_ID, DatabaseHelper.WINBOOK_FACEBOOK_ID,DatabaseHelper.WINBOOK_GOOGLE_ID,DatabaseHelper.WINBOOK_COUNTRY};
        Cursor cursor = db.query(DatabaseHelper.WINBOOK_TABLE_NAME, projections, null, null, null, null, null);



        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.WINBOOK_ID));
            String facebookId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.WINBOOK_FACEBOOK_ID));
            String googleId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.WINBOOK_GOOGLE_ID));
            String country = cursor.getString(cursor.getColumnIndex(DatabaseHelper.WINBOOK_COUNTRY));
            WinbookPlayer winbookPlayerObject = new WinbookPlayer(facebookId, googleId, country);
            // Case 0 is listed last but fills the twelfth list. AUTOINCREMENT ids start at 1, so
            // the remainder here is always 0 to 11 and the default branch is not reached.
            switch (id % 12) {

                case 1:
                    winbookPlayerList1.add(winbookPlayerObject);
                    break;
                case 2:
                    winbookPlayerList2.add(winbookPlayerObject);
                    break;
                case 3:
                    winbookPlayerList3.add(winbookPlayerObject);
                    break;
                case 4:
                    winbookPlayerList4.add(winbookPlayerObject);
                    break;
                case 5:
                    winbookPlayerList5.add(winbookPlayerObject);
                    break;
                case 6:
                    winbookPlayerList6.add(winbookPlayerObject);
                    break;
                case 7:
                    winbookPlayerList7.add(winbookPlayerObject);
                    break;
                case 8:
                    winbookPlayerList8.add(winbookPlayerObject);
                    break;
                case 9:
                    winbookPlayerList9.add(winbookPlayerObject);
                    break;
                case 10:
                    winbookPlayerList10.add(winbookPlayerObject);
                    break;
                case 11:
                    winbookPlayerList11.add(winbookPlayerObject);
                    break;
                case 0:
                    winbookPlayerList12.add(winbookPlayerObject);
                    break;
                default:
                    break;

            }
        }

        // The cursor can be closed before the result is built because all twelve lists are already
        // filled from it.
        cursor.close();
        WinbookArrayList winbookArrayList = new WinbookArrayList(winbookPlayerList1,winbookPlayerList2,winbookPlayerList3,winbookPlayerList4,winbookPlayerList5
                ,winbookPlayerList6 ,winbookPlayerList7,winbookPlayerList8,winbookPlayerList9,winbookPlayerList10,winbookPlayerList11
                ,winbookPlayerList12);
        return winbookArrayList;
    }

    /**
     *
     * takes facebook id and returns associated profile image which is used in the winbook list
     * */
    public Bitmap getFacebookProfileImageForId(String facebookId){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.FACEBOOK_IMAGE};
        Cursor cursor = db.query(DatabaseHelper.FACEBOOK_PROFILE_PHOTO_TABLE_NAME, projections, "Facebook_Id = ?", new String[]{String.valueOf(facebookId)}, null, null, null);
        byte[] imageArray = null;
        Bitmap imageBitmap=null;
        // Facebook_Id is the table's primary key, so at most one row matches. The loop simply
        // keeps the last blob it sees.
        while (cursor.moveToNext()) {
            imageArray = cursor.getBlob(cursor.getColumnIndex(DatabaseHelper.FACEBOOK_IMAGE));

        }
        cursor.close();
        // With no matching row, imageArray stays null and the method returns null. decodeByteArray
        // also yields null when the bytes cannot be decoded, so callers must handle a null bitmap
        // either way.
        if(imageArray!=null) {

            imageBitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
        }
        return imageBitmap;
    }


    /**
     *
     * takes google id and returns associated profile image which is used in the winbook list
     * */
    public Bitmap getGoogleProfileImageForId(String googleId){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.GOOGLE_IMAGE};
        Cursor cursor = db.query(DatabaseHelper.GOOGLE_PROFILE_PHOTO_TABLE_NAME, projections, "Google_Id = ?", new String[]{String.valueOf(googleId)}, null, null, null);
        byte[] imageArray = null;
        Bitmap imageBitmap=null;
        // This is the same single-row lookup as the Facebook version, keyed by Google_Id; a
        // missing id likewise returns null.
        while (cursor.moveToNext()) {
            imageArray = cursor.getBlob(cursor.getColumnIndex(DatabaseHelper.GOOGLE_IMAGE));

        }
        cursor.close();
        if (imageArray != null) {

            imageBitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
        }
        return imageBitmap;
    }


    /**
     * Replaces any stored photo for the id and returns the new row id. The delete must come first
     * because Google_Id is the primary key: a second insert for an existing id would violate the
     * key, and insert would return -1 instead of storing the new image.
     */
    public long insertImageIntoGoogleImageTable(String googleId, Bitmap bitmap) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        //deleting record for this id so that old image is deleted
        db.delete(DatabaseHelper.GOOGLE_PROFILE_PHOTO_TABLE_NAME, "Google_Id = ?", new String[]{String.valueOf(googleId)});
        byte[] bArray = getBitmapAsByteArray(bitmap);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.GOOGLE_ID, googleId);
        contentValues.put(DatabaseHelper.GOOGLE_IMAGE,bArray );

        long id = db.insert(DatabaseHelper.GOOGLE_PROFILE_PHOTO_TABLE_NAME, null, contentValues);
        return id;
    }

    /**
     * This is the Facebook twin of the Google method. Deleting before inserting keeps the
     * Facebook_Id primary key unique, so repeated calls overwrite the photo rather than failing.
     */
    public long insertImageIntoFacebookImageTable(String fbId,Bitmap bitmap) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        //deleting record for this id so that old image is deleted
        db.delete(DatabaseHelper.FACEBOOK_PROFILE_PHOTO_TABLE_NAME, "Facebook_Id = ?", new String[]{String.valueOf(fbId)});
        byte[] bArray = getBitmapAsByteArray(bitmap);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.FACEBOOK_ID, fbId);
        contentValues.put(DatabaseHelper.FACEBOOK_IMAGE,bArray );

        long id = db.insert(DatabaseHelper.FACEBOOK_PROFILE_PHOTO_TABLE_NAME, null, contentValues);
        return id;
    }

    private byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not change the stored bytes. The image
        // keeps whatever size the caller passed, which is 50x50 when called from
        // insertRecordIntoWinbookTable.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();

    }

    /**
     * Returns a singleton of RoloDatabaseAdapter
     *
     * @param context context
     * @return RoloDatabaseAdapter
     */
    public static RoloDatabaseAdapter getinstance(Context context) {
        // The first call builds the adapter with its context. Later calls return that same adapter
        // and do not use the context they pass.
        if (roloDatabaseAdapter == null) {
            roloDatabaseAdapter = new RoloDatabaseAdapter(context);
        }
        return roloDatabaseAdapter;
    }

    /**
     * SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade when
     * the stored version is older than DATABASE_VERSION. Until then, getWritableDatabase reuses
     * the existing tables.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "motiontennisdatabase";
        private static final String PLAYED_SESSION_TABLE_NAME = "PLAYED_SESSIONS";
        private static final String FACEBOOK_PROFILE_PHOTO_TABLE_NAME = "FACEBOOK_PROFILE_PHOTO";
        private static final String GOOGLE_PROFILE_PHOTO_TABLE_NAME = "GOOGLE_PROFILE_PHOTO";
        private static final String WINBOOK_TABLE_NAME = "WINBOOK_TABLE_NAME";

        /**
         * UID and WINBOOK_ID share the value "_id", but they name the key columns of two different
         * tables.
         */
        private static final String UID = "_id";
        private static final String WINBOOK_ID = "_id";
        private static final String TRIGGER_NAME = "LIMIT_DATABASE";
        private static final String FACEBOOK_ID = "Facebook_Id";
        private static final String GOOGLE_ID = "Google_Id";
        private static final String FACEBOOK_IMAGE = "Facebook_Image";
        private static final String GOOGLE_IMAGE = "Google_Image";
        private static final String USER_ID = "User_Id";
        private static final String WINBOOK_FACEBOOK_ID = "Winbook_Facebook_id";
        private static final String WINBOOK_GOOGLE_ID = "Winbook_Google_id";
        private static final String WINBOOK_COUNTRY = "Winbook_User_Country";
        private static final String SESSION_ID = "Session_Id";
        private static final int DATABASE_VERSION = 1;
        /**
         * This is the row cap the trigger enforces on the session table.
         */
        private static final int DATABASE_LIMIT = 50;


        private static final String CREATE_TABLE_SESSION_TABLE = "CREATE TABLE " + PLAYED_SESSION_TABLE_NAME + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID + " VARCHAR(255), " + SESSION_ID + " INTEGER" + ");";
        /**
         * Whenever the session table holds more than DATABASE_LIMIT rows, the trigger deletes the
         * count-minus-50 rows with the smallest _id, which are the oldest inserts. For example,
         * with 53 rows the inner count gives 3, and the three lowest ids are removed.
         */
        private static final String CREATE_TRIGGER_ON_INSERT = "CREATE TRIGGER " + TRIGGER_NAME + " INSERT ON " + PLAYED_SESSION_TABLE_NAME + " WHEN " +
                "(SELECT count(*) FROM " + PLAYED_SESSION_TABLE_NAME + ")>" + DATABASE_LIMIT + " " +
                "BEGIN " +
                "DELETE FROM " + PLAYED_SESSION_TABLE_NAME + " WHERE " + UID + " IN " +
                " (SELECT " + UID + " FROM " + PLAYED_SESSION_TABLE_NAME + " ORDER BY " + UID + " LIMIT " +
                "(SELECT count(*) -" + DATABASE_LIMIT + " FROM " + PLAYED_SESSION_TABLE_NAME + " )" +
                "); " +
                "END;";

        /**
         * Making the login id the text primary key allows exactly one photo per id. This is why
         * the insert methods delete any existing row first.
         */
        private static final String CREATE_TABLE_FACEBOOK_IMAGE_TABLE = "CREATE TABLE " + FACEBOOK_PROFILE_PHOTO_TABLE_NAME + " (" + FACEBOOK_ID + " TEXT PRIMARY KEY NOT NULL, " + FACEBOOK_IMAGE + " BLOB" + ");";

        private static final String CREATE_TABLE_GOOGLE_IMAGE_TABLE = "CREATE TABLE " + GOOGLE_PROFILE_PHOTO_TABLE_NAME + " (" + GOOGLE_ID + " TEXT PRIMARY KEY NOT NULL, " + GOOGLE_IMAGE + " BLOB" + ");";
        /**
         * Because of AUTOINCREMENT, winbook ids only grow and are not reused after a delete, and
         * getWinbookPlayerList groups rows by these ids.
         */
        private static final String CREATE_TABLE_WINBOOK_TABLE = "CREATE TABLE " + WINBOOK_TABLE_NAME + " (" + WINBOOK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WINBOOK_FACEBOOK_ID + " VARCHAR(255), " + WINBOOK_GOOGLE_ID + " VARCHAR(255), " + WINBOOK_COUNTRY + " VARCHAR(255)" + ");";

        private static final String DROP_TABLE_SESSION_TABLE = "DROP TABLE IF EXISTS " + PLAYED_SESSION_TABLE_NAME;
        private static final String DROP_TABLE_FACEBOOK_IMAGE_TABLE = "DROP TABLE IF EXISTS " + FACEBOOK_PROFILE_PHOTO_TABLE_NAME;
        private static final String DROP_TABLE_GOOGLE_IMAGE_TABLE = "DROP TABLE IF EXISTS " + GOOGLE_PROFILE_PHOTO_TABLE_NAME;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);


        }

        /**
         * The trigger must be created after the session table, because its definition refers to
         * that table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //creating table for storing session data
            db.execSQL(CREATE_TABLE_SESSION_TABLE);

            //trigger for limiting the database size upto 50 rows by deleting rows while inserting
            db.execSQL(CREATE_TRIGGER_ON_INSERT);

            //creating table for storing facebook profile image
            db.execSQL(CREATE_TABLE_FACEBOOK_IMAGE_TABLE);

            //creating table for storing google profile image
            db.execSQL(CREATE_TABLE_GOOGLE_IMAGE_TABLE);

            //creating table for storing winbooks
            db.execSQL(CREATE_TABLE_WINBOOK_TABLE);

        }

        /**
         * An upgrade drops all four tables and then calls onCreate, so every stored session,
         * winbook entry and photo is lost on a version change. Dropping the session table also
         * removes its trigger, so onCreate can create the trigger again without a name clash.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL(DROP_TABLE_SESSION_TABLE);
            db.execSQL(DROP_TABLE_FACEBOOK_IMAGE_TABLE);
            db.execSQL(DROP_TABLE_GOOGLE_IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + WINBOOK_TABLE_NAME);
            onCreate(db);

        }
    }

    public void getAllData() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.UID, DatabaseHelper.USER_ID, DatabaseHelper.SESSION_ID};
        Cursor cursor = db.query(DatabaseHelper.PLAYED_SESSION_TABLE_NAME, projections, null, null, null, null, null);
        while (cursor.moveToNext()) {

            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.UID));
            String userId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            int sessionId = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.SESSION_ID));

        }
        cursor.close();

    }


    /**
     * Method to return the hashmap of the uniques users along with their unique sessions
     *
     * @return HashMap<String, ArrayList<Integer>>
     */
    public HashMap<String, ArrayList<Integer>> getUniqueUsersWithSessions() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.USER_ID};
        // get a list of unique user id from the database set
        Cursor cursor = db.query(true, DatabaseHelper.PLAYED_SESSION_TABLE_NAME, projections, null, null, DatabaseHelper.USER_ID, null, null, null);
        HashMap<String, ArrayList<Integer>> userMap = new HashMap<>();
        // for each unique user find the unique sessions of those users
        while (cursor.moveToNext()) {
            String user = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            // This runs one extra query per distinct user, nested while the outer cursor is still
            // open.
            ArrayList<Integer> sessionList = getUniqueSessionsForUsers(user);


            userMap.put(user, sessionList);

        }
        cursor.close();
        return userMap;

    }

    /**
     * Method to return the unique sessions of the given unique user
     *
     * @param user the user whose unique sessions are to be searched
     * @return ArrayList<Integer>
     */
    private ArrayList<Integer> getUniqueSessionsForUsers(String user) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] projections = {DatabaseHelper.SESSION_ID};
        // get list of unique sessions from the database grouped by session id
        Cursor cursor = db.query(true, DatabaseHelper.PLAYED_SESSION_TABLE_NAME, projections, DatabaseHelper.USER_ID + " = ?", new String[]{String.valueOf(user)}, DatabaseHelper.SESSION_ID, null, null, null);

        // list of unique session ids
        ArrayList<Integer> sessionList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int session = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.SESSION_ID));

            // add the uniquesession into the list
            sessionList.add(session);
        }
        cursor.close();
        return sessionList;
    }


}
