package com.telvolio.webapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Entry to ip.db: open the database with IpDbHelper, then
 * {@code new IpDaoBuilder(db).newSession().getIpModelDao()}.
 */
public class IpDaoBuilder {
    private static final int DB_VERSION = 1;

    private final SQLiteDatabase db;

    public IpDaoBuilder(SQLiteDatabase db) {
        this.db = db;
    }

    public IpDaoSession newSession() {
        return new IpDaoSession(db);
    }

    /**
     * Holds the DAOs of one database.
     */
    public static class IpDaoSession {
        private final IpModelDao ipModelDao;

        IpDaoSession(SQLiteDatabase db) {
            ipModelDao = new IpModelDao(db);
        }

        public IpModelDao getIpModelDao() {
            return ipModelDao;
        }
    }

    /**
     * Creates the ip_record table.
     */
    public static class IpDbHelper extends SQLiteOpenHelper {

        public IpDbHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            IpModelDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The rows are a server list that is fetched again, so the table is rebuilt.
            IpModelDao.dropTable(db);
            IpModelDao.createTable(db);
        }
    }
}
