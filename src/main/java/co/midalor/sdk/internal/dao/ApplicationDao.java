/*
 * Maps Application to the APPLICATION table, keyed by UUID. Only uuid, name and resId are stored.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table APPLICATION.
 */
public class ApplicationDao extends AbstractDao<Application, String> {

    public static final String TABLENAME = "APPLICATION";

    private static final String[] COLUMNS = { "UUID", "NAME", "RES_ID" };

    public ApplicationDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS APPLICATION (UUID TEXT PRIMARY KEY NOT NULL, NAME TEXT, RES_ID INTEGER)");
    }

    @Override
    protected Object[] getValues(Application e) {
        // The transient resources field is not persisted; only the resId number is written.
        return new Object[] { e.getUuid(), e.getName(), e.getResId() };
    }

    @Override
    protected Application readEntity(Cursor c) {
        Application e = new Application();
        e.setUuid(getString(c, 0));
        e.setName(getString(c, 1));
        e.setResId(getLong(c, 2));
        // Entities read back have resources left null, with only resId restored.
        return e;
    }
}
