/*
 * Maps User entities to rows of the SQLite USER table and back. The column order is the contract:
 * COLUMNS, the CREATE TABLE statement, getValues and the cursor indexes in readEntity all list the
 * same twenty fields in the same order, so a row written from getValues reads back field for
 * field. refresh re-reads one stored user by uuid into an existing object, and clearKind strips a
 * kind from rows so that another user can take it.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for table USER, keyed by the Rave uuid.
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Adding or moving a column means changing this array, createTable, getValues and readEntity
     * together; for example, index 12 is BIRTHDATE in all four.
     */
    private static final String[] COLUMNS = { "UUID", "KIND", "USERNAME", "DISPLAY_NAME", "EMAIL", "NAME", "FB_UID", "GPLUS_UID", "THIRD_PARTY_ID", "STATE", "GENDER", "P_IMAGE_URL", "BIRTHDATE", "CREATE_AT", "UPDATE_AT", "IS_CONFIRMED", "SOURCE_GAME_ID", "SOURCE_PUBLISHER_ID", "TW_UID", "USERNAME_STATE" };

    public UserDao(SQLiteDatabase db, DaoSession daoSession) {
        super(db, daoSession, TABLENAME, COLUMNS);
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a database that already has the table; dates and
        // IS_CONFIRMED are stored in INTEGER columns, and UUID can never be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS USER (UUID TEXT PRIMARY KEY NOT NULL, KIND TEXT, USERNAME TEXT, DISPLAY_NAME TEXT, EMAIL TEXT, NAME TEXT, FB_UID TEXT, GPLUS_UID TEXT, THIRD_PARTY_ID TEXT, STATE TEXT, GENDER TEXT, P_IMAGE_URL TEXT, BIRTHDATE INTEGER, CREATE_AT INTEGER, UPDATE_AT INTEGER, IS_CONFIRMED INTEGER, SOURCE_GAME_ID TEXT, SOURCE_PUBLISHER_ID TEXT, TW_UID TEXT, USERNAME_STATE TEXT)");
    }

    @Override
    protected Object[] getValues(User e) {
        return new Object[] { e.getUuid(), e.getKind(), e.getUsername(), e.getDisplayName(), e.getEmail(), e.getName(), e.getFbUid(), e.getGplusUid(), e.getThirdPartyId(), e.getState(), e.getGender(), e.getPImageUrl(), e.getBirthdate(), e.getCreateAt(), e.getUpdateAt(), e.getIsConfirmed(), e.getSourceGameId(), e.getSourcePublisherId(), e.getTwUid(), e.getUsernameState() };
    }

    @Override
    protected User readEntity(Cursor c) {
        User e = new User();
        readEntity(c, e);
        return e;
    }

    /**
     * Reads by position, so the cursor must hold every column in table order, which is what
     * refresh's query with a null projection returns.
     */
    private void readEntity(Cursor c, User e) {
        e.setUuid(getString(c, 0));
        e.setKind(getString(c, 1));
        e.setUsername(getString(c, 2));
        e.setDisplayName(getString(c, 3));
        e.setEmail(getString(c, 4));
        e.setName(getString(c, 5));
        e.setFbUid(getString(c, 6));
        e.setGplusUid(getString(c, 7));
        e.setThirdPartyId(getString(c, 8));
        e.setState(getString(c, 9));
        e.setGender(getString(c, 10));
        e.setPImageUrl(getString(c, 11));
        e.setBirthdate(getDate(c, 12));
        e.setCreateAt(getDate(c, 13));
        e.setUpdateAt(getDate(c, 14));
        e.setIsConfirmed(getBoolean(c, 15));
        e.setSourceGameId(getString(c, 16));
        e.setSourcePublisherId(getString(c, 17));
        e.setTwUid(getString(c, 18));
        e.setUsernameState(getString(c, 19));
    }

    @Override
    protected void attachEntity(User entity) {
        entity.__setDao(this);
    }

    public void refresh(User entity) {
        Cursor c = db.query(TABLENAME, null, "UUID=?", new String[] { entity.getUuid() }, null, null, null);
        try {
            // An empty cursor means the row is gone; the finally block still closes the cursor
            // before the exception leaves.
            if (!c.moveToFirst()) {
                throw new IllegalStateException("Entity does not exist in the database anymore: " + entity.getUuid());
            }
            // Overwrites the fields of the caller's object in place rather than building a new
            // User.
            readEntity(c, entity);
        } finally {
            c.close();
        }
    }

    /** Takes the kind (e.g. ACTIVE) away from whichever user holds it. */
    public void clearKind(String kind) {
        // Clears every row with that kind, not just the first; a null kind matches no row, since
        // KIND=NULL is never true in SQL.
        db.execSQL("UPDATE USER SET KIND=NULL WHERE KIND=?", new Object[] { kind });
    }
}
