/*
 * Opens the "fidota.db" SQLite file at schema version 20, creates five tables on first use, and
 * migrates some older versions. It also offers read and write helpers for the fingerprint and PIN
 * error counters. The constructor calls getWritableDatabase, which runs onCreate or onUpgrade,
 * then hands the open database to FidoDatabase, whose static query methods the readers use. A
 * helper must therefore be built before any read runs. Counters are stored as TEXT and read back
 * as String, and a reader returns null when no row matches.
 */
package app.fido.storage;

import app.fido.log.Logger;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

public final class FidoDbHelper extends SQLiteOpenHelper {

    /**
     * Wraps the database opened in the constructor; the insert helpers run through it, so a SQL
     * failure is logged and comes back as false instead of being thrown.
     */
    public final FidoDatabase fidoDb;
    /**
     * Cached list of CREATE TABLE statements, refilled in place on every getSchemaStatements call;
     * it is a raw list, so readers cast each element to String.
     */
    public ArrayList schemaStatements = null;
    public final String logTag = FidoDbHelper.class.getSimpleName();

    /**
     * Creates the list on the first call and clears it on later calls before adding the five
     * statements again, so repeated calls never pile up duplicates. After the first call the same
     * list object is returned each time, so a held reference sees it cleared and refilled.
     */
    public ArrayList getSchemaStatements() {

        ArrayList statements = schemaStatements;
        if (statements == null) {
            schemaStatements = new ArrayList();
        } else {
            statements.clear();
        }
        // One row per registered key. cert and the two seq columns are the only nullable ones, and
        // no foreign key constraint is declared for the seq columns.
        schemaStatements.add("CREATE TABLE IF NOT EXISTS fido_auth_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key_id TEXT NOT NULL," +
                "user_name TEXT NOT NULL," +
                "key_handle TEXT NOT NULL," +
                "auth_type INTEGER NOT NULL," +
                "company_code TEXT NOT NULL," +
                "cert TEXT NULL," +
                "pincode_info_seq INTEGER NULL," +
                "fingerprint_info_seq INTEGER NULL," +
                "reg_date_time DATETIME NOT NULL);");
        // Unlike the PIN table, this table has no key or company_code column, so its insert
        // helpers fill only user_name, the two counters and the timestamp.
        schemaStatements.add("CREATE TABLE IF NOT EXISTS fido_fingerprint_info(" +
                " seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "user_name TEXT NOT NULL ," +
                "fingerprint_index TEXT ," +
                "fingerprint_hash_uuid TEXT ," +
                "user_pure_auth_error_count TEXT ," +
                "user_cert_auth_error_count TEXT ," +
                "reg_date_time DATETIME NOT NULL );");
        // key, pin_type and company_code are NOT NULL, which is why the FidoDatabase PIN inserts
        // supply an empty key, 1 and an empty company code.
        schemaStatements.add("CREATE TABLE IF NOT EXISTS fido_pincode_info(" +
                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "key TEXT NOT NULL ," +
                "user_name TEXT NOT NULL ," +
                "pin_type INTEGER NOT NULL ," +
                "company_code TEXT NOT NULL ," +
                "user_pure_auth_error_count TEXT ," +
                "user_cert_auth_error_count TEXT ," +
                "reg_date_time DATETIME NOT NULL );");
        // The same statement is repeated in onUpgrade for databases that predate this table.
        schemaStatements.add("CREATE TABLE IF NOT EXISTS fido_pattern_info(" +
                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "key TEXT NOT NULL ," +
                "user_name TEXT NOT NULL ," +
                "company_code TEXT NOT NULL ," +
                "user_pure_auth_error_count TEXT ," +
                "user_cert_auth_error_count TEXT ," +
                "reg_date_time DATETIME NOT NULL );");
        // Also created by onUpgrade for older databases; IF NOT EXISTS lets every copy of this
        // statement run against a table that already exists.
        schemaStatements.add("CREATE TABLE IF NOT EXISTS fido_voice_info (" +
                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "user_name TEXT NOT NULL ," +
                "user_pure_auth_error_count TEXT ," +
                "user_cert_auth_error_count TEXT ," +
                "reg_date_time DATETIME NOT NULL );");
        return schemaStatements;
    }

    /**
     * Returns the first matching row, or null when none match. String.valueOf turns a null
     * argument into the text "null", so a null userName matches only a row stored with that
     * literal name. Only four columns are copied into the result; companyCode stays null even
     * though it was used in the filter.
     */
    public FidoAuthInfo queryAuthInfo(String userName, String companyCode) {

        String sql = "SELECT _id,key_id,user_name,key_handle,auth_type " +
                " FROM fido_auth_info " +
                " WHERE user_name = ? AND company_code = ?;";

        // FidoDatabase.query has already moved to the first row, so calling moveToFirst again is
        // harmless; it returns false on an empty result and leaves fidoAuthInfo null.
        Cursor cursor = FidoDatabase.query(sql, new String[]{String.valueOf(userName), String.valueOf(companyCode)});
        FidoAuthInfo fidoAuthInfo = null;
        if (cursor.moveToFirst()) {
            fidoAuthInfo = new FidoAuthInfo();
            // getColumnIndex returns -1 for a column that was not selected; all four columns read
            // here are in the SELECT list.
            fidoAuthInfo.keyId = cursor.getString(cursor.getColumnIndex("key_id"));
            fidoAuthInfo.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            fidoAuthInfo.keyHandle = cursor.getString(cursor.getColumnIndex("key_handle"));
            fidoAuthInfo.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
        }
        // The cursor is closed on both the found and the empty path before returning.
        cursor.close();

        return fidoAuthInfo;
    }

    /**
     * No user filter is applied, so the result is the counter from the newest row across all
     * users. Timestamps are written by datetime('now', 'localtime') as text in the form YYYY-MM-DD
     * HH:MM:SS, which sorts in time order. Two rows written in the same second tie, and either may
     * come first.
     */
    public String getFingerprintCertErrorCount() {

        String sql = "SELECT user_cert_auth_error_count " +
                "FROM fido_fingerprint_info " +
                "ORDER BY reg_date_time DESC";

        // Uses the argument-free query overload because this SQL has no placeholders.
        Cursor cursor = FidoDatabase.query(sql);
        String count = null;
        // Returns null both for an empty table and for a newest row whose counter column is NULL.
        if (cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return count;
    }

    /**
     * Same lookup as getFingerprintCertErrorCount, but reads the pure counter from the newest row
     * of any user.
     */
    public String getFingerprintPureErrorCount() {

        String sql = "SELECT user_pure_auth_error_count FROM fido_fingerprint_info ORDER BY reg_date_time DESC";

        Cursor cursor = FidoDatabase.query(sql);
        String count = null;
        if (cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();

        return count;
    }

    /**
     * Limited to one user's rows. The newest row by reg_date_time wins, and null comes back when
     * the user has no row.
     */
    public String getPincodeCertErrorCount(String userName) {

        String sql = "SELECT user_cert_auth_error_count FROM fido_pincode_info WHERE user_name = ? ORDER BY reg_date_time DESC";

        // The user name is bound as an argument, not written into the SQL text.
        Cursor cursor = FidoDatabase.query(sql, new String[]{String.valueOf(userName)});
        String count = null;
        if (cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();

        return count;
    }

    /**
     * Per-user counterpart of getPincodeCertErrorCount for the pure counter.
     */
    public String getPincodePureErrorCount(String userName) {

        String sql = "SELECT user_pure_auth_error_count FROM fido_pincode_info WHERE user_name = ? ORDER BY reg_date_time DESC";

        Cursor cursor = FidoDatabase.query(sql, new String[]{String.valueOf(userName)});
        String count = null;
        if (cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();

        return count;
    }

    // Keeps the latest pure error count and stores the given cert error count.
    public boolean insertFingerprintPureInfo(String userName, String certErrorCount) {

        // The pure count copied over comes from the user's newest row, and key and
        // fingerprint columns are left NULL on replace.
        String sql = "INSERT or REPLACE into fido_fingerprint_info (" +
                "seq," +
                "user_name," +
                "user_pure_auth_error_count," +
                "user_cert_auth_error_count," +
                "reg_date_time " +
                ") VALUES ( " +
                "     ( " +
                "     SELECT max(seq) " +
                "     FROM fido_fingerprint_info " +
                "     WHERE user_name=? " +
                "     )," +
                "?, " +
                "     ( " +
                "       SELECT user_pure_auth_error_count " +
                "       FROM fido_fingerprint_info " +
                "       WHERE user_name=? " +
                "       ORDER BY reg_date_time DESC " +
                "       LIMIT 1 " +
                "       ) ," +
                "?," +
                "datetime('now', 'localtime') )";
        // Argument order follows the placeholders: seq lookup user, stored user, pure count lookup
        // user, then the cert count.
        return fidoDb.execSQL(sql, new Object[]{String.valueOf(userName), String.valueOf(userName), String.valueOf(userName), String.valueOf(certErrorCount)});
    }

    // Stores the given pure error count and keeps the latest cert error count.
    public boolean insertFingerprintCertInfo(String userName, String pureErrorCount) {

        // seq is set to the user's highest existing seq. When that row exists, the primary-key
        // clash makes REPLACE delete it and insert the new values, so the row is updated in place
        // with a fresh timestamp. When the user has no row, the subquery gives NULL and
        // AUTOINCREMENT assigns a new seq, so the cert count subquery also gives NULL. Example:
        // user a at seq 3 with pure "2" and cert "1", called with "3", becomes seq 3 with pure "3"
        // and cert "1".
        String sql = "INSERT or REPLACE into fido_fingerprint_info (" +
                "seq," +
                "user_name," +
                "user_pure_auth_error_count," +
                "user_cert_auth_error_count," +
                "reg_date_time " +
                ") VALUES ( " +
                "     ( " +
                "     SELECT max(seq) " +
                "     FROM fido_fingerprint_info " +
                "     WHERE user_name=? " +
                "     )," +
                "?,?, " +
                "     ( " +
                "       SELECT user_cert_auth_error_count " +
                "       FROM fido_fingerprint_info " +
                "       WHERE user_name=? " +
                "       ORDER BY reg_date_time DESC " +
                "       LIMIT 1 " +
                "       ) ," +
                "datetime('now', 'localtime') )";

        // String.valueOf stores a null pureErrorCount as the text "null" rather than SQL NULL.
        return fidoDb.execSQL(sql, new Object[]{String.valueOf(userName), String.valueOf(userName), String.valueOf(pureErrorCount), String.valueOf(userName)});
    }

    /**
     * Runs each schema statement with no error handling, so a failure propagates out of the
     * helper's open call.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {

        // Size is taken from the first call (five statements). Each later getSchemaStatements call
        // clears and refills the same list with identical contents, so indexing by i stays valid.
        int size = getSchemaStatements().size();
        for (int i = 0; i < size; i++) {
            String statement = (String) getSchemaStatements().get(i);
            sqliteDatabase.execSQL(statement);
        }
    }

    /**
     * Runs for any stored version below 20. Each migration statement has its own try, so a failure
     * such as adding a column that already exists is logged and the remaining steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {

        String tag = logTag;
        try {
            // Starts a transaction so all migration steps commit together at the
            // setTransactionSuccessful call below.
            sqliteDatabase.beginTransaction();
            // Only versions 1, 15, 16, 17 and 18 get migration steps; upgrading from any other version
            // changes nothing.
            if (oldVersion != 1) {
                if (oldVersion != 15 && oldVersion != 16) {
                    // Versions 17 and 18 add only the pattern table. Version 19 and every version
                    // not named in these checks run no statements.
                    if (oldVersion == 17 || oldVersion == 18) {
                        try {
                            sqliteDatabase.execSQL(
                                    "CREATE TABLE IF NOT EXISTS " +
                                            "fido_pattern_info(" +
                                            "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                            "key TEXT NOT NULL ," +
                                            "user_name TEXT NOT NULL ," +
                                            "company_code TEXT NOT NULL ," +
                                            "user_pure_auth_error_count TEXT ," +
                                            "user_cert_auth_error_count TEXT ," +
                                            "reg_date_time DATETIME NOT NULL );");
                        } catch (SQLException e) {
                            Logger.error(tag, e.toString());
                        }
                    }

                } else {
                    // Versions 15 and 16 get both the voice and pattern tables, in that order.
                    try {
                        sqliteDatabase.execSQL(
                                "CREATE TABLE IF NOT EXISTS fido_voice_info (" +
                                        "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                        "user_name TEXT NOT NULL ," +
                                        "user_pure_auth_error_count TEXT ," +
                                        "user_cert_auth_error_count TEXT ," +
                                        "reg_date_time DATETIME NOT NULL );");
                    } catch (SQLException e) {
                        Logger.error(tag, e.toString());
                    }
                    try {
                        sqliteDatabase.execSQL(
                                "CREATE TABLE IF NOT EXISTS " +
                                        "fido_pattern_info(" +
                                        "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                        "key TEXT NOT NULL ," +
                                        "user_name TEXT NOT NULL ," +
                                        "company_code TEXT NOT NULL ," +
                                        "user_pure_auth_error_count TEXT ," +
                                        "user_cert_auth_error_count TEXT ," +
                                        "reg_date_time DATETIME NOT NULL );");
                    } catch (SQLException e) {
                        Logger.error(tag, e.toString());
                    }
                }
            } else {

                // Version 1 adds the counter and fingerprint columns, then creates the voice and
                // pattern tables. The added columns are plain nullable TEXT or INTEGER, like the
                // matching columns in the fresh schema.
                try {
                    // SQLite has no ADD COLUMN IF NOT EXISTS, so a column already present raises
                    // SQLException, which is logged before the next step.
                    sqliteDatabase.execSQL("ALTER TABLE fido_auth_info ADD COLUMN cert TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_auth_info ADD COLUMN fingerprint_info_seq INTEGER;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN fingerprint_index TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN fingerprint_hash_uuid TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN user_pure_auth_error_count TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN user_cert_auth_error_count TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_pincode_info ADD COLUMN user_cert_auth_error_count TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL("ALTER TABLE fido_pincode_info ADD COLUMN user_pure_auth_error_count TEXT;");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL(
                            "CREATE TABLE IF NOT EXISTS fido_voice_info (" +
                                    "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                    "user_name TEXT NOT NULL ," +
                                    "user_pure_auth_error_count TEXT ," +
                                    "user_cert_auth_error_count TEXT ," +
                                    "reg_date_time DATETIME NOT NULL );");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
                try {
                    sqliteDatabase.execSQL(
                            "CREATE TABLE IF NOT EXISTS " +
                                    "fido_pattern_info(" +
                                    "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                    "key TEXT NOT NULL ," +
                                    "user_name TEXT NOT NULL ," +
                                    "company_code TEXT NOT NULL ," +
                                    "user_pure_auth_error_count TEXT ," +
                                    "user_cert_auth_error_count TEXT ," +
                                    "reg_date_time DATETIME NOT NULL );");
                } catch (SQLException e) {
                    Logger.error(tag, e.toString());
                }
            }
            // Reached even when individual steps failed, because each SQLException is caught in
            // its own block, so a partial migration is committed.
            sqliteDatabase.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here; any other runtime exception escapes after
            // the finally block ends the transaction.
            Logger.error(tag, e.toString());
        } finally {
            // Always ends the transaction. If setTransactionSuccessful was skipped, the changes
            // made so far are rolled back.
            sqliteDatabase.endTransaction();
        }
    }

    public FidoDbHelper(Context context) {
        // Version 20 is what onUpgrade's oldVersion is compared against; a database stored at 19
        // is marked current without running any statement.
        super(context, "fidota.db", null, 20);
        String separator = File.separator;
        context.getPackageName();

        // Opens or creates the file and runs onCreate or onUpgrade synchronously, so construction
        // does disk I/O on the calling thread.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // The FidoDatabase constructor stores this database in its static field, which the static
        // query methods read, so the most recently built helper supplies the database for every
        // reader.
        fidoDb = new FidoDatabase(writableDatabase);
    }
}
