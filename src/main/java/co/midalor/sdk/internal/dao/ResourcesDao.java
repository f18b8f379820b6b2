/*
 * Maps Resources to the RESOURCES table; it is the one DAO here keyed by a Long.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table RESOURCES.
 */
public class ResourcesDao extends AbstractDao<Resources, Long> {

    public static final String TABLENAME = "RESOURCES";

    private static final String[] COLUMNS = { "ID", "IMAGE_URL" };

    public ResourcesDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        // ID INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a null ID makes SQLite
        // assign one.
        db.execSQL("CREATE TABLE IF NOT EXISTS RESOURCES (ID INTEGER PRIMARY KEY, IMAGE_URL TEXT)");
    }

    @Override
    protected Object[] getValues(Resources e) {
        return new Object[] { e.getId(), e.getImageUrl() };
    }

    @Override
    protected Resources readEntity(Cursor c) {
        Resources e = new Resources();
        e.setId(getLong(c, 0));
        e.setImageUrl(getString(c, 1));
        return e;
    }

    @Override
    protected void updateKeyAfterInsert(Resources e, long rowId) {
        // Copies the assigned row id back. For example, inserting with a null id into an empty
        // table sets id to 1.
        e.setId(rowId);
    }
}
