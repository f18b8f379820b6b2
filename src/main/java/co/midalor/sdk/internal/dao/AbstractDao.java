/*
 * Gives each table DAO shared SQLite access: subclasses supply the table name and column list, map
 * an entity to column values with getValues and back with readEntity, and this class builds and
 * runs the SQL. Writes go through one INSERT OR REPLACE statement per DAO, compiled lazily. Reads
 * select every column and pass each row through readEntity and then attachEntity. Column order in
 * the columns array, in getValues and in readEntity's cursor indexes must match, and load uses the
 * first column as the key.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * greenDAO-style base of the generated DAOs: one entity type per table, the first column is the
 * primary key. Every statement takes its values as bound parameters.
 */
public abstract class AbstractDao<T, K> {

    protected final SQLiteDatabase db;
    protected final DaoSession daoSession;
    private final String tableName;
    private final String[] columns;
    /**
     * Compiled on the first insertOrReplace and reused for the DAO's lifetime.
     */
    private SQLiteStatement insertOrReplaceStatement;

    protected AbstractDao(SQLiteDatabase db, DaoSession daoSession, String tableName, String[] columns) {
        this.db = db;
        this.daoSession = daoSession;
        this.tableName = tableName;
        this.columns = columns;
    }

    /** Column values of the entity, in column order. */
    protected abstract Object[] getValues(T entity);

    protected abstract T readEntity(Cursor cursor);

    /** Called after an insert with the row id, for entities keyed by it. */
    protected void updateKeyAfterInsert(T entity, long rowId) {
    }

    protected void attachEntity(T entity) {
    }

    public long insertOrReplace(T entity) {
        if (insertOrReplaceStatement == null) {
            // For columns KEY,NAME this builds INSERT OR REPLACE INTO table (KEY,NAME) VALUES
            // (?,?). A row with the same primary key is replaced.
            StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(tableName).append(" (");
            StringBuilder params = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? "," : "").append(columns[i]);
                params.append(i > 0 ? ",?" : "?");
            }
            insertOrReplaceStatement = db.compileStatement(sql.append(") VALUES (").append(params).append(")").toString());
        }
        long rowId;
        // Binding and executing share the statement's state, so both run under its lock.
        synchronized (insertOrReplaceStatement) {
            SQLiteStatement stmt = insertOrReplaceStatement;
            // Clears the previous entity's values so none carry into this insert.
            stmt.clearBindings();
            Object[] values = getValues(entity);
            for (int i = 0; i < values.length; i++) {
                // SQLite parameters are 1-based, hence i + 1.
                bind(stmt, i + 1, values[i]);
            }
            rowId = stmt.executeInsert();
        }
        // Subclasses keyed by row id copy the returned id into the entity here.
        updateKeyAfterInsert(entity, rowId);
        attachEntity(entity);
        return rowId;
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // whole batch back.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insertOrReplace(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public T load(K key) {
        if (key == null) {
            return null;
        }
        // The key is compared against the first column as text, via toString.
        Cursor cursor = db.query(tableName, null, columns[0] + "=?", new String[] { key.toString() }, null, null, null);
        try {
            return cursor.moveToFirst() ? attached(readEntity(cursor)) : null;
        } finally {
            cursor.close();
        }
    }

    public List<T> loadAll() {
        List<T> list = new ArrayList<T>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(attached(readEntity(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAll() {
        db.delete(tableName, null, null);
    }

    private T attached(T entity) {
        attachEntity(entity);
        return entity;
    }

    private static void bind(SQLiteStatement stmt, int index, Object value) {
        // Booleans become 1 or 0, Dates become epoch milliseconds, other Numbers become longValue
        // with any fraction dropped, and unknown types are stored as their toString. The getters
        // below read these values back.
        if (value == null) stmt.bindNull(index);
        else if (value instanceof String) stmt.bindString(index, (String) value);
        else if (value instanceof Boolean) stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
        else if (value instanceof Date) stmt.bindLong(index, ((Date) value).getTime());
        else if (value instanceof Number) stmt.bindLong(index, ((Number) value).longValue());
        else stmt.bindString(index, value.toString());
    }

    protected static String getString(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    protected static Long getLong(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    protected static Date getDate(Cursor c, int i) {
        return c.isNull(i) ? null : new Date(c.getLong(i));
    }

    protected static Boolean getBoolean(Cursor c, int i) {
        // Any nonzero stored value reads as true.
        return c.isNull(i) ? null : c.getShort(i) != 0;
    }
}
