/*
 * Maps GiftType to the GIFT_TYPE table, which has a text KEY primary key plus NAME.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table GIFT_TYPE.
 */
public class GiftTypeDao extends AbstractDao<GiftType, String> {

    public static final String TABLENAME = "GIFT_TYPE";

    /**
     * This order must match getValues and readEntity's indexes 0 and 1.
     */
    private static final String[] COLUMNS = { "KEY", "NAME" };

    public GiftTypeDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        // Repeat calls leave an existing table as it is, thanks to IF NOT EXISTS.
        db.execSQL("CREATE TABLE IF NOT EXISTS GIFT_TYPE (KEY TEXT PRIMARY KEY NOT NULL, NAME TEXT)");
    }

    @Override
    protected Object[] getValues(GiftType e) {
        return new Object[] { e.getKey(), e.getName() };
    }

    @Override
    protected GiftType readEntity(Cursor c) {
        GiftType e = new GiftType();
        e.setKey(getString(c, 0));
        e.setName(getString(c, 1));
        return e;
    }
}
