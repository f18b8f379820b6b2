/*
 * Maps Achievement to the ACHIEVEMENT table, keyed by the text column KEY, through AbstractDao.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table ACHIEVEMENT.
 */
public class AchievementDao extends AbstractDao<Achievement, String> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * This order must match getValues and the cursor indexes used in readEntity.
     */
    private static final String[] COLUMNS = { "KEY", "NAME", "DESCRIPTION", "UNLOCKED" };

    public AchievementDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call do nothing when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS ACHIEVEMENT (KEY TEXT PRIMARY KEY NOT NULL, NAME TEXT, DESCRIPTION TEXT, UNLOCKED INTEGER)");
    }

    @Override
    protected Object[] getValues(Achievement e) {
        return new Object[] { e.getKey(), e.getName(), e.getDescription(), e.getUnlocked() };
    }

    @Override
    protected Achievement readEntity(Cursor c) {
        Achievement e = new Achievement();
        e.setKey(getString(c, 0));
        e.setName(getString(c, 1));
        e.setDescription(getString(c, 2));
        // UNLOCKED is read through getBoolean, so a stored 1 becomes true and NULL stays null.
        e.setUnlocked(getBoolean(c, 3));
        return e;
    }
}
