package com.telvolio.webapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvolio.webapp.db.model.IpRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of table ip_record(_id INTEGER PRIMARY KEY, ip TEXT).
 */
public class IpModelDao {
    public static final String TABLE = "ip_record";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IP = "ip";

    private final SQLiteDatabase db;

    public IpModelDao(SQLiteDatabase db) {
        this.db = db;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_IP + " TEXT)");
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * All records in row order.
     */
    public List<IpRecord> queryAll() {
        List<IpRecord> records = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{COLUMN_ID, COLUMN_IP}, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                IpRecord record = new IpRecord(cursor.getString(1));
                record.setId(cursor.getLong(0));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Stores the record and sets its id. Returns the row id, or -1 on failure.
     */
    public long insert(IpRecord record) {
        ContentValues values = new ContentValues();
        if (record.getId() != null) {
            values.put(COLUMN_ID, record.getId());
        }
        values.put(COLUMN_IP, record.getIp());
        long rowId = db.insert(TABLE, null, values);
        if (rowId != -1) {
            record.setId(rowId);
        }
        return rowId;
    }

    /**
     * Stores all records in one transaction.
     */
    public void insertAll(List<IpRecord> records) {
        db.beginTransaction();
        try {
            for (IpRecord record : records) {
                insert(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every record.
     */
    public void deleteAll() {
        db.delete(TABLE, null, null);
    }
}
