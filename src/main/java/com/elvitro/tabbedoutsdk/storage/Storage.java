package com.elvitro.tabbedoutsdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is where all the PaymentSource information is stored. Payment information is stored in a sqlite database for the non sensitive pieces
 * and the sensitive pieces are stored in secret store storage folder. They are linked together by the unique id created in the payment table.
 * DeSerialization is taken care of here before the information is sent back to the controller. All serialization/deserialization takes place
 * in the PaymentSource object
 *
 * @hide
 */
public class Storage {


    /**
     * "if not exists" lets this run again after a drop, or on a table that is already there.
     */
    private static final String CREATE_PAYMENTS =
            "create table if not exists payment_lookup (id integer not null primary key autoincrement, description text , payment_type text);";

    private static final String DELETE_PAYMENTS =
            "delete from payment_lookup;";

    /**
     * onUpgrade's 50 to 51 branch only applies while this equals DB_VERSION_CODE_5_2_1.
     */
    public static final int DATABASE_VERSION = 51;

    private static final int DB_VERSION_CODE_2_3 = 13;
    private static final int DB_VERSION_CODE_3_5 = 32;
    private static final int DB_VERSION_CODE_4_0 = 50;
    private static final int DB_VERSION_CODE_5_2_1 = 51;
    private static final String DATABASE_NAME = "CybeTecClient.db";

    private static final String TABLE_PAYMENTS = "payment_lookup";
    private static final String KEY_ID = "id";
    private static final String KEY_PAYMENTS_DESCRIPTION = "description";
    private static final String KEY_PAYMENTS_PAYMENT_TYPE = "payment_type";

    private static Storage instance = null;
    private DatabaseHelper dBHelper;
    private SQLiteDatabase db;

    /**
     * Singleton getter
     *
     * @return singleton Storage object
     */
    public static Storage sharedStorage() {
        // The instance is created on first call. The constructor reads the app context from
        // SdkConfigController, so that must be set first.
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    private Storage() {
        try {
            dBHelper = new DatabaseHelper(SdkConfigController.getInstance().getAppContext());
            db = dBHelper.getWritableDatabase();
            SdkLog.i("db adapter created and opened");
        } catch (Exception ex) {
            SdkLog.e(Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void finalize() throws Throwable {

        // db is closed before the helper, and each close is tried separately so that one failure
        // does not skip the other.
        try {
            if (db != null)
                db.close();

            db = null;
        } catch (Exception er) {
            // no catch
        }

        try {
            if (dBHelper != null)
                dBHelper.close();

            dBHelper = null;
        } catch (Exception er) {
            // no catch
        }

        super.finalize();
    }

    /**
     * Delete a payment source by id. This will remove the payment from both SqLite and Secret Store
     *
     * @param id which payment you want to delete
     */
    public void deletePaymentSource(long id) {

        // Negative ids are only logged. Zero still goes through the delete.
        if (id < 0) {
            SdkLog.e("deletePaymentSource : this payment is not in the db");
        } else {
            //delete the non-sensitive information in the database first
            String idStr = Long.toString(id);
            // The id is a long formatted with Long.toString, so only digits and a sign reach the
            // where clause.
            db.delete(TABLE_PAYMENTS, KEY_ID + "=" + idStr, null);

            //now delete the encrypted information in secret store
            SecureIntegration si = SecureIntegration.sharedSecureIntegration();
            // The secret is named "cc" plus the row id, and this naming is the only link between a
            // SQLite row and its secret. Locale.US keeps the digits ASCII, so the name matches the
            // one written in createPaymentSource.
            int handle = si.getIntegration().findSecret(String.format(Locale.US, "cc%d", id));
            SdkLog.i("Deleting card for paymentId = " + id + " with handle " + handle);
            si.getIntegration().destroySecret(handle);

            // If this payment was the preferred payment, update the preferred payment id
            if (id == UserController.getInstance().getPreferredPaymentId()) {
                // If the deleted card was preferred, the first remaining card takes over. With no
                // cards left, the preferred id is cleared.
                List<PaymentSource> paymentCards = getAllPaymentSources();
                if (paymentCards.size() > 0) {
                    UserController.getInstance().setPreferredPaymentId(paymentCards.get(0).getDatabaseID());
                } else {
                    UserController.getInstance().clearPreferredPaymentId();
                }
            }
        }
    }

    /**
     * Get the list of payments
     *
     * @return return a list of payment
     */
    public List<PaymentSource> getAllPaymentSources() {
        List<PaymentSource> paymentSources = new ArrayList<>();

        // In sandbox mode the database and secret store are not read at all.
        if (SandboxController.getInstance().isActive()) {
            paymentSources = SandboxController.getInstance().getPaymentSources();
        } else {

            // Get the currently preferred payment id
            long preferredID = UserController.getInstance().getPreferredPaymentId();

            //iterate through the sqlite database and populate the payment sources
            String[] columns = new String[]{KEY_ID, KEY_PAYMENTS_DESCRIPTION, KEY_PAYMENTS_PAYMENT_TYPE};

            Cursor ca = null;

            // There is no ORDER BY, so the list order, and with it the card picked as preferred
            // after a delete, is whatever SQLite returns.
            ca = db.query(TABLE_PAYMENTS, columns, null, null, null, null, null);

            int recCount = ca.getCount();

            ca.moveToFirst();

            for (int i = 0; i < recCount; i++) {
                // Column 0 is KEY_ID, from the order of the columns array.
                int id = ca.getInt(0);

                // Rows whose secret is missing are skipped, so the list can be shorter than
                // recCount.
                PaymentSource ps = this.getPaymentSourceFromSecretStore(id);
                if (ps != null) {
                    ps.setPreferredCard(ps.getDatabaseID() == preferredID);
                    paymentSources.add(ps);
                }
                ca.moveToNext();
            }

            try {
                ca.close();
            } catch (Exception e) {
                //no catch
            }
        }

        return paymentSources;
    }

    /**
     * Returns the first stored payment source, if any.
     *
     * @return the first payment source, or null if none found.
     */
    @SuppressWarnings("unused")
    public PaymentSource getGoogleWalletPaymentSource() {
        List<PaymentSource> sources = getAllPaymentSources();
        if (sources != null) {
            // This returns the first element of the list, whatever its source type.
            for (PaymentSource source : sources) {
                return source;
            }
        }

        return null;
    }

    /**
     * Get the preferred payment source
     *
     * @return PaymentSource of preferred payment
     */
    public PaymentSource getPreferredPaymentSource() {
        PaymentSource paymentSource = null;

        if (SandboxController.getInstance().isActive()) {
            paymentSource = SandboxController.getInstance().getPreferredPaymentSource();
        } else {
            //get paymentSource ID
            long paymentId = UserController.getInstance().getPreferredPaymentId();
            paymentSource = this.getPaymentSourceFromSecretStore(paymentId);
            if (paymentSource != null) {
                // The stored preferred id is looked up like any other id, so a missing secret
                // gives null here.
                paymentSource.setPreferredCard(true);
            }
        }

        return paymentSource;
    }

    /**
     * Obtain the payment information associated with paymentSourceId if it exists
     *
     * @param paymentSourceId long of the payment id
     * @return PaymentSource object associated with this card and null if no object exists
     */
    public PaymentSource getPaymentSource(long paymentSourceId) {

        PaymentSource ps = this.getPaymentSourceFromSecretStore(paymentSourceId);

        // The preferred flag is not stored with the card. It comes from comparing against the id
        // kept by UserController.
        if ((ps != null) && (ps.getDatabaseID() == UserController.getInstance().getPreferredPaymentId())) {
            ps.setPreferredCard(true);
        }

        return ps;
    }

    private PaymentSource getPaymentSourceFromSecretStore(long paymentId) {
        PaymentSource ps = new PaymentSource();

        SecureIntegration si = SecureIntegration.sharedSecureIntegration();

        //first check secret store to see if we have this item
        String itemName = String.format(Locale.US, "cc%d", paymentId);
        int handle = si.getIntegration().findSecret(itemName);

        SdkLog.i("Retrieving payment source id = " + paymentId + "  from secretStore: " + itemName + " handle: " + handle);

        // A handle of 0 means the secret store has no item with this name, and null is returned.
        if (handle == 0) {
            ps = null;
            SdkLog.e("no such payment source");
        } else {
            StringBuffer sbTag = new StringBuffer();
            StringBuffer sbName = new StringBuffer();
            StringBuffer sbData = new StringBuffer();

            si.getIntegration().getSecret(handle, sbTag, sbName, sbData);

            ps.deserialize(sbData.toString());
        }

        return ps;
    }

    /**
     * Switches the preferred Payment Source to to paymentId passed in as parameter
     *
     * @param paymentId Which card to make preferred via its unique id
     */
    public synchronized void setPreferredPaymentSource(long paymentId) {
        UserController.getInstance().setPreferredPaymentId(paymentId);
    }

    /**
     * Save the payment into the database and secret store. This function handles both inserts and updates.
     * if a card is inserted into sqlite, the one of the ids in secret store should be updated
     *
     * @param ps PaymentSource object that will be added to the db
     */
    public synchronized void savePaymentSource(PaymentSource ps) {

        SdkLog.i("savePaymentSource : id = " + ps.getDatabaseID() + ", preferred = " + ps.isPreferred());

        // Autoincrement ids start at 1, so an id below 1 marks a source that was never stored.
        if (ps.getDatabaseID() < 1) {
            // Entry has never been saved before, so create it now
            this.createPaymentSource(ps);
        } else {
            // update the non-sensitive information in sqlite database
            SdkLog.i("Storage : save : update Payment, id = " + ps.getDatabaseID() + ", preferred = " + ps.isPreferred());
            String sql = "UPDATE " + TABLE_PAYMENTS + " SET "
                    + KEY_PAYMENTS_DESCRIPTION + "=?1, "
                    + KEY_PAYMENTS_PAYMENT_TYPE + "=?2"
                    + " WHERE " + KEY_ID + "=?3;";

            SQLiteStatement stmtL = db.compileStatement(sql);

            stmtL.bindString(1, ps.getNickname());
            stmtL.bindString(2, ps.getSourceType().name());
            stmtL.bindLong(3, ps.getDatabaseID());
            stmtL.execute();
            try {
                stmtL.close();
            } catch (Exception e) {
                //no catch
            }

            // save the encrypted information
            SecureIntegration si = SecureIntegration.sharedSecureIntegration();
            int handle = si.getIntegration().findSecret(String.format(Locale.US, "cc%d", ps.getDatabaseID()));

            // A handle of 0 means no secret was found. The row under the old id is removed and
            // createPaymentSource inserts a new row and gives ps a new id, which the preferred-card
            // step below then uses.
            if (handle == 0) {
                //didn't find it...for whatever reason, add it.
                db.delete(TABLE_PAYMENTS, KEY_ID + "=?", new String[]{Long.toString(ps.getDatabaseID())});
                this.createPaymentSource(ps);
            } else {
                si.getIntegration().setSecret(handle, String.format(Locale.US, "cc%d", ps.getDatabaseID()), ps.serialize());
            }
        }

        // If only one card is stored, it is made preferred even when it was not marked, so a lone
        // card is always the preferred one. Only rows that still have a secret are counted.
        if (ps.isPreferred()) {
            setPreferredPaymentSource(ps.getDatabaseID());
        } else {
            List<PaymentSource> paymentCards = getAllPaymentSources();
            if (paymentCards.size() < 2) {
                ps.setPreferredCard(true);
                setPreferredPaymentSource(ps.getDatabaseID());
            }
        }

    }

    private void createPaymentSource(PaymentSource ps) {
        //first save the non-sensitive data
        String sql = "insert into " + TABLE_PAYMENTS
                + " (" + KEY_PAYMENTS_DESCRIPTION
                + ", " + KEY_PAYMENTS_PAYMENT_TYPE
                + " ) VALUES (?1, ?2);";

        SQLiteStatement statement = db.compileStatement(sql);

        // The insert stores an empty description. The nickname is written only by the update path
        // in savePaymentSource.
        statement.bindString(1, "");
        statement.bindString(2, ps.getSourceType().name());

        // The id returned by executeInsert must be set before the secret name is built, because
        // the name is taken from it.
        ps.setDatabaseID(statement.executeInsert());
        statement.close();

        // save the encrypted information
        SecureIntegration si = SecureIntegration.sharedSecureIntegration();
        String itemName = String.format(Locale.US, "cc%d", ps.getDatabaseID());
        si.getIntegration().createSecret(itemName, itemName, ps.serialize());
    }

    /**
     * In case everything is corrupted and nothing works, use this to clean out all the data
     */
    public void resetDatabase() {
        // The secrets are named from the row ids, so they are removed while the rows can be read.
        try {
            SecureIntegration si = SecureIntegration.sharedSecureIntegration();
            Cursor ca = db.query(TABLE_PAYMENTS, new String[]{KEY_ID}, null, null, null, null, null);
            while (ca.moveToNext()) {
                int handle = si.getIntegration().findSecret(String.format(Locale.US, "cc%d", ca.getLong(0)));
                si.getIntegration().destroySecret(handle);
            }
            ca.close();
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        UserController.getInstance().clearPreferredPaymentId();
        try {
            //first do a simple delete
            SQLiteStatement statement = db.compileStatement(DELETE_PAYMENTS);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            //in the case that it is corrupted, we'll try to delete the table.  if it fails, oh well.
            try {
                SdkLog.e(Log.getStackTraceString(e));
                // The table is dropped and recreated only when the plain delete throws.
                dBHelper.dropTables(db);
                dBHelper.createTables(db);
            } catch (Exception ex1) {
                SdkLog.e(Log.getStackTraceString(ex1));
            }
        }
    }



    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            SdkLog.i("helper constructor called");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SdkLog.i("helper on create called");

            try {
                this.createTables(db);
            } catch (Exception ex) {
                SdkLog.i("initial db creating error");
                SdkLog.e(Log.getStackTraceString(ex));

                // One retry after dropping. A second failure is only logged.
                this.dropTables(db);

                try {
                    this.createTables(db);
                } catch (Exception ex1) {
                    //ignore this. it'll fail
                    SdkLog.e(Log.getStackTraceString(ex1));
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SdkLog.i("DBHelper - onUpgrade : Upgrading database from version " + oldVersion + " to " + newVersion);
            // Old versions 14 to 49 only get the payment_type column. 50 to 51 removes Google
            // Wallet rows. Every other pair, including 13 and below, drops the table and loses all
            // stored rows.
            if (oldVersion > DB_VERSION_CODE_2_3 && oldVersion < DB_VERSION_CODE_4_0) {
                this.updateTo40(db);
            } else if ((oldVersion == DB_VERSION_CODE_4_0) && (newVersion == DB_VERSION_CODE_5_2_1)) {
                this.deleteGoogleWallet(db);
            } else {
                SdkLog.i("unknown update = drop/recreate the tables");
                this.dropTables(db);
                onCreate(db);
            }
        }


        private void deleteGoogleWallet(SQLiteDatabase db) {
            SdkLog.i("remove Google Wallet entries");

            try {
                SQLiteStatement statement = db.compileStatement("DELETE FROM " + TABLE_PAYMENTS +
                        " WHERE " + KEY_PAYMENTS_PAYMENT_TYPE + " = ?");
                // This must match the enum constant name that savePaymentSource and
                // createPaymentSource store through getSourceType().name().
                statement.bindString(1, "GOOGLE_WALLET");
                statement.execute();

            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
                SdkLog.i("db error. deleting Google Wallet payments");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENTS);
                db.execSQL(CREATE_PAYMENTS);
            }
        }


        private void updateTo40(SQLiteDatabase db) {

            SdkLog.i("update to 40 - remove isActive");
            try {
                // The column is added with no declared type. If that fails, the table is dropped
                // and recreated empty.
                db.execSQL("ALTER TABLE " + TABLE_PAYMENTS + " ADD " + KEY_PAYMENTS_PAYMENT_TYPE);
            } catch (Exception ex) {
                SdkLog.e(Log.getStackTraceString(ex));
                SdkLog.i("db error. recreate payments");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENTS);
                db.execSQL(CREATE_PAYMENTS);
            }
        }

        public void dropTables(SQLiteDatabase db) {
            SdkLog.i("drop tables started");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENTS);
            SdkLog.i("drop tables ended");
        }

        private void createTables(SQLiteDatabase db) throws Exception {
            SdkLog.i("create tables started");
            //create the sqlite schema
            db.execSQL(CREATE_PAYMENTS);
            SdkLog.i("create tables ended");
        }
    }

}
