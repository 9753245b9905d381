/*
 * Keeps the app's local SQLite store: one table of subscribed masjids with their jamaat times,
 * keyed by masjid code, and one table of (masjid code, namaz code) pairs recording which times
 * changed. A single helper is shared through getInstance. Each method that touches the database
 * opens it, runs one query or write, and closes it before returning, so the next call reopens it.
 * getSubscriptions and getChangedTimes return null instead of an empty list, and callers must
 * check for that.
 */
package com.renratec.mobile.jamaattimes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    //Table Name

    private static final String LOG_TAG = "DatabaseHelper";

    private static final String TABLE_NAME_SUBSCRIPTION = "subscription_table";
    private static final String TABLE_NAME_CHANGED_TIMES = "changed_jamaat_times_table";
    //columns

    private static final String COLUMN_MASJID_CODE = "masjid_code";
    private static final String COLUMN_MASJID_NAME = "masjid_name";
    private static final String COLUMN_FAJR_TIME = "fajr_time";
    private static final String COLUMN_ZUHR_TIME = "zuhr_time";
    private static final String COLUMN_ASR_TIME = "asr_time";
    private static final String COLUMN_MAGHRIB_TIME = "maghrib_time";
    private static final String COLUMN_ISHA_TIME = "isha_time";
    private static final String COLUMN_JUMMA_TIME = "jumma_time";

    private static final String COLUMN_NAMAZ_CODE = "namaz_code";


    /**
     * Masjid code is the primary key, so there is one row per masjid: saving the same code twice
     * fails, and update, delete and lookup address a row by that code. All times are stored as
     * text, exactly as given.
     */
    private static final String QUERY_CREATE_SUBSCRIPTION_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUBSCRIPTION + "("
                    + COLUMN_MASJID_CODE + " TEXT PRIMARY KEY ,"
                    + COLUMN_MASJID_NAME + " TEXT ,"
                    + COLUMN_FAJR_TIME + " TEXT ,"
                    + COLUMN_ZUHR_TIME + " TEXT ,"
                    + COLUMN_ASR_TIME + " TEXT ,"
                    + COLUMN_MAGHRIB_TIME + " TEXT ,"
                    + COLUMN_ISHA_TIME + " TEXT ,"
                    + COLUMN_JUMMA_TIME + " TEXT "
                    + ")";

    /**
     * The composite key allows many namaz codes per masjid, but each pair is stored only once.
     */
    private static final String QUERY_CREATE_CHANGED_TIMES_TABLE =
            "CREATE TABLE " + TABLE_NAME_CHANGED_TIMES + "("
                    + COLUMN_MASJID_CODE + " TEXT ,"
                    + COLUMN_NAMAZ_CODE + " INTEGER,"
                    + "PRIMARY KEY (" + COLUMN_MASJID_CODE +","+ COLUMN_NAMAZ_CODE + ")"
                    + ")";



    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper mInstance = null;

    private static final int DATABASE_VERSION = 1;
    /**
     * The version is part of the file name, so with version 1 the file is masjid_nearby_db_ver_1;
     * raising DATABASE_VERSION changes both the name and the version passed to the superclass.
     */
    private static final String DATABASE_NAME = "masjid_nearby_db_ver_" + DATABASE_VERSION;


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Opening the database here makes SQLiteOpenHelper create the file and run onCreate during
        // construction rather than on the first query; the returned handle is not kept.
        SQLiteDatabase db = this.getReadableDatabase();
        Log.v(LOG_TAG,"Constructor Invoked");
    }


    /**
     * synchronized so that concurrent first calls build only one instance. The application context
     * is stored so the singleton does not keep an activity alive, and the context passed to later
     * calls is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

       if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("onCreateSQL","Invoked");
        // onUpgrade reuses this method, so it must create every table the helper reads or writes.
        db.execSQL(QUERY_CREATE_SUBSCRIPTION_TABLE);
        db.execSQL(QUERY_CREATE_CHANGED_TIMES_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("onUpgradeSQL","Invoked");

        // An upgrade discards all stored subscriptions and changed times, then recreates the empty
        // schema through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SUBSCRIPTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHANGED_TIMES);

        onCreate(db);
    }

    public List<MasjidTimes> getSubscriptions(){

        List<MasjidTimes> mList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // With no selection and no ordering, this reads every subscription in whatever order
        // SQLite returns the rows.
        Cursor cursor = db.query(TABLE_NAME_SUBSCRIPTION,
                new String[]{COLUMN_MASJID_CODE,COLUMN_MASJID_NAME,COLUMN_FAJR_TIME,COLUMN_ZUHR_TIME,COLUMN_ASR_TIME,COLUMN_MAGHRIB_TIME,
                        COLUMN_ISHA_TIME,COLUMN_JUMMA_TIME},
                null, null,null,
                null, null);

        // moveToFirst is false for an empty result, so the do-while reads rows only when at least
        // one exists; moveToNext stops after the last row.
        if (cursor.moveToFirst()) {
            do {
                MasjidTimes mTime= new MasjidTimes();
                // Columns are looked up by name, so the order of the projection above does not
                // matter.
                mTime.setMasjidCode(cursor.getString(cursor.getColumnIndex(COLUMN_MASJID_CODE)));
                mTime.setMasjidName(cursor.getString(cursor.getColumnIndex(COLUMN_MASJID_NAME)));
                mTime.setFajrTime(cursor.getString(cursor.getColumnIndex(COLUMN_FAJR_TIME)));
                mTime.setZuhrTime(cursor.getString(cursor.getColumnIndex(COLUMN_ZUHR_TIME)));
                mTime.setAsrTime(cursor.getString(cursor.getColumnIndex(COLUMN_ASR_TIME)));
                mTime.setMaghribTime(cursor.getString(cursor.getColumnIndex(COLUMN_MAGHRIB_TIME)));
                mTime.setIshaTime(cursor.getString(cursor.getColumnIndex(COLUMN_ISHA_TIME)));
                mTime.setJummaTime(cursor.getString(cursor.getColumnIndex(COLUMN_JUMMA_TIME)));
                //adding subscription to list
                mList.add(mTime);
            } while (cursor.moveToNext());

        }

        // close db connection
        cursor.close();
        db.close();


        // Zero rows gives null, not an empty list.
        if(mList.isEmpty())
            return null;
        else
            return mList;
    }


    public void insertChangedTimes(String masjidCode, List<Integer> codeList){

        // An empty list returns before the database is opened; a null list throws a
        // NullPointerException here.
        if(codeList.isEmpty())return;


        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();


        for (int namazCode:codeList) {
            ContentValues cValues = new ContentValues();
            cValues.put(COLUMN_MASJID_CODE,masjidCode);
            cValues.put(COLUMN_NAMAZ_CODE,namazCode);
            // A pair that is already stored breaks the composite key. insert then returns -1,
            // which is only logged, and the loop continues with the next code.
            long rowInserted = db.insert(TABLE_NAME_CHANGED_TIMES, null, cValues);
            Log.d(LOG_TAG,"adding Changed Jamaat Times Data...Rows ID: "+rowInserted);

        }

        db.close();
    }

    public boolean saveSubscription(MasjidTimes mTime){

        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put(COLUMN_MASJID_CODE,mTime.getMasjidCode());
        cValues.put(COLUMN_MASJID_NAME,mTime.getMasjidName());
        cValues.put(COLUMN_FAJR_TIME,mTime.getFajrTime());
        cValues.put(COLUMN_ZUHR_TIME,mTime.getZuhrTime());
        cValues.put(COLUMN_ASR_TIME,mTime.getAsrTime());
        cValues.put(COLUMN_MAGHRIB_TIME,mTime.getMaghribTime());
        cValues.put(COLUMN_ISHA_TIME,mTime.getIshaTime());
        cValues.put(COLUMN_JUMMA_TIME,mTime.getJummaTime());

        // insert returns -1 on failure, for example when the masjid code already exists; existing
        // rows are never overwritten here, since updateSubscription handles that.
        long rowInserted = db.insert(TABLE_NAME_SUBSCRIPTION, null, cValues);

        Log.d(LOG_TAG,"adding Subscription Data...Rows ID: "+rowInserted);

        db.close(); // Closing database connection

        if(rowInserted==-1)
            return false;
         else
           return true;
    }



    public boolean  clearTimeChanges(String masjidId){

        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every changed-time row for the masjid and returns true only if at least one row
        // was removed.
        int i = db.delete(TABLE_NAME_CHANGED_TIMES,COLUMN_MASJID_CODE+"=?",new String[]{masjidId});

        Log.d(LOG_TAG,"delete ChangedTime.. No of Rows Effected= "+i);

        db.close();

        if(i>0)
            return true;
         else
           return false;
    }


    public boolean updateSubscription(MasjidTimes mTime) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put(COLUMN_MASJID_CODE,mTime.getMasjidCode());
        cValues.put(COLUMN_MASJID_NAME,mTime.getMasjidName());
        cValues.put(COLUMN_FAJR_TIME,mTime.getFajrTime());
        cValues.put(COLUMN_ZUHR_TIME,mTime.getZuhrTime());
        cValues.put(COLUMN_ASR_TIME,mTime.getAsrTime());
        cValues.put(COLUMN_MAGHRIB_TIME,mTime.getMaghribTime());
        cValues.put(COLUMN_ISHA_TIME,mTime.getIshaTime());
        cValues.put(COLUMN_JUMMA_TIME,mTime.getJummaTime());

        // Matches on masjid code. If no row has that code, nothing is written and false is
        // returned, so this method never creates a subscription; the code column is rewritten with
        // its own value.
        int i = db.update(TABLE_NAME_SUBSCRIPTION, cValues, COLUMN_MASJID_CODE
                + "=?", new String[]{mTime.getMasjidCode()});

        db.close();

        if(i>0)
            return true;
         else
           return false;
    }


    public boolean  deleteSubscription(String masjidId){

        SQLiteDatabase db = this.getWritableDatabase();

        // Only the subscription row is removed; changed-time rows for the same code stay until
        // clearTimeChanges is called for it.
        int i = db.delete(TABLE_NAME_SUBSCRIPTION, COLUMN_MASJID_CODE + "=?", new String[]{masjidId});
        Log.d(LOG_TAG, "delete Subscription.. No of Rows Effected= " + i);

        db.close();

        if(i>0)
            return true;
         else
           return false;
    }

    public boolean hasTimeChanges(String masjidId){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_CHANGED_TIMES,
                new String[]{COLUMN_MASJID_CODE},
                COLUMN_MASJID_CODE + " =?",
                new String[]{masjidId},
                null, null,
                null);

        // True when at least one pair exists for the masjid; no column values are read.
        boolean containsIt = cursor.moveToFirst();

        cursor.close();

        db.close();


        return containsIt;
    }

    public List<Integer> getChangedTimes(String masjidId){


        List<Integer> codeList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_CHANGED_TIMES,
                new String[]{COLUMN_NAMAZ_CODE},
                COLUMN_MASJID_CODE + " =?",
                new String[]{masjidId},
                null, null,
                null);

        if (cursor.moveToFirst()) {
            do {
                codeList.add(cursor.getInt(cursor.getColumnIndex(COLUMN_NAMAZ_CODE)));
            } while (cursor.moveToNext());
        }

        // close db connection
        cursor.close();
        db.close();

        // Returns null when the masjid has no changed times; otherwise one namaz code per stored
        // pair, in query order.
        if(codeList.isEmpty())
            return null;
        else
            return codeList;

    }

    public MasjidTimes getSubscription(String masjidId){


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_SUBSCRIPTION,
                new String[]{COLUMN_MASJID_CODE,COLUMN_MASJID_NAME,COLUMN_FAJR_TIME,COLUMN_ZUHR_TIME,COLUMN_ASR_TIME,COLUMN_MAGHRIB_TIME,
                        COLUMN_ISHA_TIME,COLUMN_JUMMA_TIME},
                COLUMN_MASJID_CODE + " =?",
                new String[]{masjidId},
                null, null,
                null);

        // The code is the primary key, so at most one row can match; the cursor and database are
        // closed on both branches before returning.
        if (cursor.moveToFirst()) {

            MasjidTimes mTime= new MasjidTimes();
            mTime.setMasjidCode(cursor.getString(cursor.getColumnIndex(COLUMN_MASJID_CODE)));
            mTime.setMasjidName(cursor.getString(cursor.getColumnIndex(COLUMN_MASJID_NAME)));
            mTime.setFajrTime(cursor.getString(cursor.getColumnIndex(COLUMN_FAJR_TIME)));
            mTime.setZuhrTime(cursor.getString(cursor.getColumnIndex(COLUMN_ZUHR_TIME)));
            mTime.setAsrTime(cursor.getString(cursor.getColumnIndex(COLUMN_ASR_TIME)));
            mTime.setMaghribTime(cursor.getString(cursor.getColumnIndex(COLUMN_MAGHRIB_TIME)));
            mTime.setIshaTime(cursor.getString(cursor.getColumnIndex(COLUMN_ISHA_TIME)));
            mTime.setJummaTime(cursor.getString(cursor.getColumnIndex(COLUMN_JUMMA_TIME)));
            cursor.close();
            db.close();
            return mTime;

        }
        else
        {
            cursor.close();
            db.close();
            return null;
        }

    }

    public boolean isSubscribed(String masjidId){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_SUBSCRIPTION,
                new String[]{COLUMN_MASJID_CODE},
                COLUMN_MASJID_CODE + " =?",
                new String[]{masjidId},
                null, null,
                null);

        // An existence check only: true exactly when a subscription row has this masjid code.
        boolean containsIt = cursor.moveToFirst();

        cursor.close();
        db.close();
        return containsIt;
    }


}
