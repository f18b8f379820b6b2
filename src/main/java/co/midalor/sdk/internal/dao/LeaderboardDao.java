/*
 * Maps Leaderboard to the LEADERBOARD table, keyed by the text column KEY, with HIGH_SCORE as an
 * integer column.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table LEADERBOARD.
 */
public class LeaderboardDao extends AbstractDao<Leaderboard, String> {

    public static final String TABLENAME = "LEADERBOARD";

    private static final String[] COLUMNS = { "KEY", "NAME", "HIGH_SCORE" };

    public LeaderboardDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS LEADERBOARD (KEY TEXT PRIMARY KEY NOT NULL, NAME TEXT, HIGH_SCORE INTEGER)");
    }

    @Override
    protected Object[] getValues(Leaderboard e) {
        // A null highScore is bound as NULL rather than 0.
        return new Object[] { e.getKey(), e.getName(), e.getHighScore() };
    }

    @Override
    protected Leaderboard readEntity(Cursor c) {
        Leaderboard e = new Leaderboard();
        e.setKey(getString(c, 0));
        e.setName(getString(c, 1));
        // getLong keeps a NULL score as null, so callers can tell "no score" apart from a score of
        // 0.
        e.setHighScore(getLong(c, 2));
        return e;
    }
}
