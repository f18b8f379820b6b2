/*
 * Creates or drops the six entity tables on a given database, and opens DaoSessions on the
 * database it holds.
 */
package co.midalor.sdk.internal.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * greenDAO-style master: creates the schema and opens sessions on a database.
 */
public class DaoMaster {

    public static final int SCHEMA_VERSION = 1;

    private final SQLiteDatabase db;

    public DaoMaster(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each createTable uses IF NOT EXISTS, so this can run on a database that already has some of
     * the tables.
     */
    public static void createAllTables(SQLiteDatabase db) {
        UserDao.createTable(db);
        AchievementDao.createTable(db);
        LeaderboardDao.createTable(db);
        GiftTypeDao.createTable(db);
        ResourcesDao.createTable(db);
        ApplicationDao.createTable(db);
    }

    public static void dropAllTables(SQLiteDatabase db) {
        for (String table : new String[] { UserDao.TABLENAME, AchievementDao.TABLENAME, LeaderboardDao.TABLENAME,
                GiftTypeDao.TABLENAME, ResourcesDao.TABLENAME, ApplicationDao.TABLENAME }) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * Each call builds a new session with its own DAO instances and its own compiled statements.
     */
    public DaoSession newSession() {
        return new DaoSession(db);
    }
}
