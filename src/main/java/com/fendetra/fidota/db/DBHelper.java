/*
 * Opens the app's SQLite database file fidota.db at schema version 20 and exposes its data
 * operations, nearly all of which are passed unchanged to a DBQuery built from the writable
 * database. The constructor opens the database at once, so onCreate or onUpgrade finishes before
 * DBQuery is created and before any other method here can be called. onCreate runs the five CREATE
 * TABLE statements from getCreateTableQuery: one for auth records, and one each for fingerprint,
 * passcode, pattern and voice records. onUpgrade adds columns and tables according to the old
 * version, inside its own transaction. getCreateTableQuery and getAlterTableQuery fill and return
 * one shared list, and databaseExist is the only method that checks the file directly instead of
 * going through DBQuery.
 */
package com.fendetra.fidota.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    public static String EMERGENCY_DB_FILE = "emergency_db_restore.db";
    private String databasePath = "";
    /**
     * One list is reused by getCreateTableQuery and getAlterTableQuery. It starts null, is created
     * on first use, and is cleared and refilled on every later call, so a list reference handed
     * out earlier changes under whoever holds it.
     */
    private ArrayList<String> alterTableQueries = null;
    /**
     * Set once in the constructor from the open writable database. Every delegating method below
     * dereferences it without a null check, which is sound only because the constructor always
     * assigns it before returning.
     */
    public DBQuery mDBQuery;

    public DBHelper(Context context) {
        // SQLiteOpenHelper compares 20 with the version stored in the file. A new file gets
        // onCreate, and a file at a lower version gets onUpgrade with its stored version as
        // oldVersion.
        super(context, "fidota.db", null, 20);
        // Taken from the context so it names the same file passed to super, or databaseExist
        // reports on a different file than the one in use.
        databasePath = context.getDatabasePath("fidota.db").getPath();

        FileUtil.getBackupFolder();
        // getWritableDatabase opens or creates the file now rather than on first use, so schema
        // creation or upgrade is done before DBQuery receives the handle. Any open or upgrade
        // failure is thrown from this constructor.
        mDBQuery = DBQuery.getInstance(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getCreateTableQuery rebuilds the shared list on every call, and the loop calls it once
        // more for each statement. With five statements it is built six times, but each rebuild
        // refills the same five entries in the same order, so index i always names the intended
        // statement.
        int size = getCreateTableQuery().size();
        for (int i = 0; i < size; i++) {
            db.execSQL(getCreateTableQuery().get(i));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            // Everything the switch runs is grouped in one transaction, and it commits only if
            // setTransactionSuccessful is reached below.
            db.beginTransaction();
            // Only old versions 1, 15, 16 and 18 have a case. An oldVersion such as 17 or 19
            // matches nothing, so no statement runs, the transaction still commits, and the helper
            // then records version 20.
            switch (oldVersion) {
                case 1:
                    // Each statement has its own try, so one SQLException is logged and the next
                    // statement still runs. For example, an ALTER that fails because the column
                    // already exists does not stop the remaining columns from being added.
                    try {
                        db.execSQL("ALTER TABLE fido_auth_info ADD COLUMN cert TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_auth_info ADD COLUMN fingerprint_info_seq INTEGER;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN fingerprint_index TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN fingerprint_hash_uuid TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN user_pure_auth_error_count TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_fingerprint_info ADD COLUMN user_cert_auth_error_count TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_pincode_info ADD COLUMN user_cert_auth_error_count TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("ALTER TABLE fido_pincode_info ADD COLUMN user_pure_auth_error_count TEXT;");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        // Creates the voice table with the same columns that getCreateTableQuery
                        // defines for it. IF NOT EXISTS makes the statement do nothing if the
                        // table is already there.
                        db.execSQL("CREATE TABLE IF NOT EXISTS fido_voice_info (" +
                                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                "user_name TEXT NOT NULL ," +
                                "user_pure_auth_error_count TEXT ," +
                                "user_cert_auth_error_count TEXT ," +
                                "reg_date_time DATETIME NOT NULL" +
                                " );");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    // falls through to also create the pattern table
                case 18:
                    // This block runs for old version 18 directly, and for version 1 after its
                    // block. Tracing 1 to 20: eight ALTERs and the voice table are applied, then
                    // the pattern table is created, and the break below ends the switch.
                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS fido_pattern_info(" +
                                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                "key TEXT NOT NULL ," +
                                "user_name TEXT NOT NULL ," +
                                "company_code TEXT NOT NULL ," +
                                "user_pure_auth_error_count TEXT ," +
                                "user_cert_auth_error_count TEXT ," +
                                "reg_date_time DATETIME NOT NULL" +
                                " );");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    // Without this break, versions 1 and 18 would fall on into the 15/16 block and
                    // issue both CREATE statements again. IF NOT EXISTS would make that harmless,
                    // but it would still be extra work.
                    break;
                // Versions 15 and 16 get the voice and pattern tables here.
                case 15:
                case 16:
                    // Old version 15 has no statements of its own and falls straight into this
                    // block. Both tables use IF NOT EXISTS, so a table already present is left
                    // unchanged.
                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS fido_voice_info (" +
                                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                "user_name TEXT NOT NULL ," +
                                "user_pure_auth_error_count TEXT ," +
                                "user_cert_auth_error_count TEXT ," +
                                "reg_date_time DATETIME NOT NULL" +
                                " );");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS fido_pattern_info(" +
                                "seq INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                "key TEXT NOT NULL ," +
                                "user_name TEXT NOT NULL ," +
                                "company_code TEXT NOT NULL ," +
                                "user_pure_auth_error_count TEXT ," +
                                "user_cert_auth_error_count TEXT ," +
                                "reg_date_time DATETIME NOT NULL" +
                                " );");
                    } catch (SQLException se) {
                        LogUtil.error(this.getClass().getSimpleName(), "SQLException occurred (" + se.getMessage() + ")");
                    }
                    break;
            }
            // This is reached even when individual statements above failed, because each
            // SQLException was caught where it occurred. Whatever did succeed is therefore
            // committed.
            db.setTransactionSuccessful();
        } catch (IllegalStateException ise) {
            LogUtil.error(this.getClass().getSimpleName(), "Exception occurred (" + ise.getMessage() + ")");
        } finally {
            // Always ends the transaction begun above, whether the switch completed, was
            // interrupted by an IllegalStateException, or threw something else.
            db.endTransaction();
        }
    }

    /**
     * The SQL text goes to DBQuery as given, with no separate bind arguments, so any values must
     * already be part of the string.
     */
    public Cursor rawQuery(String sql) {
        return mDBQuery.rawQuery(sql);
    }

    /**
     * Closes through DBQuery. The helper's inherited SQLiteOpenHelper close method is a separate
     * call and is not made here.
     */
    public void closeDB() {
        mDBQuery.closeDB();
    }


    /**
     * Forwards to DBQuery.insertUserInfo, a differently named method, with the six arguments in
     * the same order. authType is an int to match the auth_type INTEGER NOT NULL column, and the
     * boolean result is whatever DBQuery reports.
     */
    public boolean insertFidoAuthInfo(String keyId, String userName, String keyHandle, String companyCode, String cert, int authType) {
        return mDBQuery.insertUserInfo(keyId, userName, keyHandle, companyCode, cert, authType);
    }


    /**
     * Error counts are passed as strings because the error-count columns are declared TEXT. seq
     * selects the fingerprint row, and callers must convert numbers to text before calling.
     */
    public boolean updateFingerprintPureErrorCount(String seq, String errorCount) {
        return mDBQuery.updateFingerprintPureErrorCount(seq, errorCount);
    }

    public boolean updateFingerprintCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updateFingerprintCertErrorCount(seq, errorCount);
    }

    /**
     * The no-argument readers pass no row key, so which row they read is decided inside DBQuery.
     * The overloads below take seq to name one row.
     */
    public String getFingerprintPureErrorCount() {
        return mDBQuery.getFingerprintPureErrorCount();
    }

    public String getFingerprintCertErrorCount() {
        return mDBQuery.getFingerprintCertErrorCount();
    }

    public String getFingerprintPureErrorCount(String seq) {
        return mDBQuery.getFingerprintPureErrorCount(seq);
    }

    public String getFingerprintCertErrorCount(String seq) {
        return mDBQuery.getFingerprintCertErrorCount(seq);
    }


    /**
     * pinType is an int here, matching the pin_type INTEGER NOT NULL column, whose known values in
     * TableDef are 0 and 1. updatePasscode below takes pinType as a String instead.
     */
    public boolean insertPasscode(String key, int pinType, String companyCode) {
        return mDBQuery.insertPasscode(key, pinType, companyCode);
    }

    public boolean updatePasscode(String key, String pinType) {
        return mDBQuery.updatePasscode(key, pinType);
    }

    public boolean deletePasscode(String seq) {
        return mDBQuery.deletePasscode(seq);
    }

    /**
     * Three overloads look a passcode record up by seq and company code, by seq alone, or with no
     * argument. The matching and the result object both come from DBQuery.
     */
    public FidoPasscodeInfo getPasscode(String seq, String companyCode) {
        return mDBQuery.getPasscode(seq, companyCode);
    }

    public FidoPasscodeInfo getPasscode(String seq) {
        return mDBQuery.getPasscode(seq);
    }

    public FidoPasscodeInfo getPasscode() {
        return mDBQuery.getPasscode();
    }

    /**
     * Passcode error counts follow the same pattern as the fingerprint ones: string values, a seq
     * to select the row, and no-argument and seq-based readers.
     */
    public boolean updatePasscodePureErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePasscodePureErrorCount(seq, errorCount);
    }

    public boolean updatePasscodeCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePasscodeCertErrorCount(seq, errorCount);
    }

    public String getPasscodePureErrorCount() {
        return mDBQuery.getPasscodePureErrorCount();
    }

    public String getPasscodeCertErrorCount() {
        return mDBQuery.getPasscodeCertErrorCount();
    }

    public String getPasscodePureErrorCount(String seq) {
        return mDBQuery.getPasscodePureErrorCount(seq);
    }

    public String getPasscodeCertErrorCount(String seq) {
        return mDBQuery.getPasscodeCertErrorCount(seq);
    }


    /**
     * Removes the stored error count for the given seq through DBQuery. Whether this clears the
     * columns or deletes the row is decided there.
     */
    public boolean deleteFingerprintErrorCount(String seq) {
        return mDBQuery.deleteFingerprintErrorCount(seq);
    }

    public boolean deletePasscodeErrorCount(String seq) {
        return mDBQuery.deletePasscodeErrorCount(seq);
    }

    /**
     * Each init method calls the same DBQuery update method as its update counterpart, so the two
     * are interchangeable. The starting value is only what the caller passes in errorCount.
     */
    public boolean initFingerprintPureErrorCount(String seq, String errorCount) {
        return mDBQuery.updateFingerprintPureErrorCount(seq, errorCount);
    }

    public boolean initFingerprintCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updateFingerprintCertErrorCount(seq, errorCount);
    }

    public boolean initPasscodePureErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePasscodePureErrorCount(seq, errorCount);
    }

    public boolean initPasscodeCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePasscodeCertErrorCount(seq, errorCount);
    }


    /**
     * Pattern methods mirror the passcode set: delete by seq, update and read pure or cert error
     * counts, with readers that either take a seq or take none.
     */
    public boolean deletePattern(String seq) {
        return mDBQuery.deletePattern(seq);
    }

    public boolean updatePatternPureErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePatternPureErrorCount(seq, errorCount);
    }

    public boolean updatePatternCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePatternCertErrorCount(seq, errorCount);
    }

    public String getPatternPureErrorCount() {
        return mDBQuery.getPatternPureErrorCount();
    }

    public String getPatternCertErrorCount() {
        return mDBQuery.getPatternCertErrorCount();
    }

    public String getPatternPureErrorCount(String seq) {
        return mDBQuery.getPatternPureErrorCount(seq);
    }

    public String getPatternCertErrorCount(String seq) {
        return mDBQuery.getPatternCertErrorCount(seq);
    }

    public boolean deletePatternErrorCount(String seq) {
        return mDBQuery.deletePatternErrorCount(seq);
    }

    /**
     * As with fingerprint and passcode, these init methods are the pattern update calls under
     * another name.
     */
    public boolean initPatternPureErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePatternPureErrorCount(seq, errorCount);
    }

    public boolean initPatternCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updatePatternCertErrorCount(seq, errorCount);
    }

    /**
     * Two overloads look a pattern record up either by seq and company code or by seq alone.
     */
    public FidoPatternInfo getPattern(String seq, String companyCode) {
        return mDBQuery.getPattern(seq, companyCode);
    }

    public FidoPatternInfo getPattern(String seq) {
        return mDBQuery.getPattern(seq);
    }


    /**
     * Both arguments are forwarded as strings. The pattern table created here has key and
     * company_code columns but no pin_type column.
     */
    public boolean updatePattern(String key, String pinType) {
        return mDBQuery.updatePattern(key, pinType);
    }


    /**
     * Voice error counts use the same update and read shape as the other authenticator tables,
     * stored as TEXT.
     */
    public boolean updateVoicePureErrorCount(String seq, String errorCount) {
        return mDBQuery.updateVoicePureErrorCount(seq, errorCount);
    }

    public boolean updateVoiceCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updateVoiceCertErrorCount(seq, errorCount);
    }

    public String getVoicePureErrorCount() {
        return mDBQuery.getVoicePureErrorCount();
    }

    public String getVoiceCertErrorCount() {
        return mDBQuery.getVoiceCertErrorCount();
    }

    /**
     * Only the pure count has a seq overload in this class. Cert counts for voice are read only
     * through the no-argument form.
     */
    public String getVoicePureErrorCount(String seq) {
        return mDBQuery.getVoicePureErrorCount(seq);
    }

    public boolean deleteVoiceErrorCount(String seq) {
        return mDBQuery.deleteVoiceErrorCount(seq);
    }

    /**
     * These init methods call the voice update methods unchanged.
     */
    public boolean initVoicePureErrorCount(String seq, String errorCount) {
        return mDBQuery.updateVoicePureErrorCount(seq, errorCount);
    }

    public boolean initVoiceCertErrorCount(String seq, String errorCount) {
        return mDBQuery.updateVoiceCertErrorCount(seq, errorCount);
    }


    /**
     * Deletes auth records matching both a user name and a company code.
     */
    public boolean deleteFidoAuthInfoByUserName(String userName, String companyCode) {
        return mDBQuery.deleteFidoAuthInfoByUserName(userName, companyCode);
    }

    /**
     * Despite its name, this overload's single parameter is keyId. It is forwarded to DBQuery's
     * one-argument overload, which decides the column it matches.
     */
    public boolean deleteFidoAuthInfoByUserName(String keyId) {
        return mDBQuery.deleteFidoAuthInfoByUserName(keyId);
    }

    /**
     * Looks up by user name and company code. The overload below looks up by user name only, and
     * getFidoAuthInfo looks up by key_id.
     */
    public FidoAuthInfo getFidoAuthInfoByUserName(String userName, String companyCode) {
        return mDBQuery.getFidoAuthInfoByUserName(userName, companyCode);
    }


    public FidoAuthInfo getFidoAuthInfo(String key_id) {
        return mDBQuery.getFidoAuthInfo(key_id);
    }

    public FidoAuthInfo getFidoAuthInfoByUserName(String userName) {
        return mDBQuery.getFidoAuthInfoByUserName(userName);
    }

    /**
     * Returns the auth records as a list built by DBQuery.
     */
    public List<FidoAuthInfo> getFidoAuthInfoList() {
        return mDBQuery.getFidoAuthInfoList();
    }

    /**
     * Takes a table name such as TableDef.FidoAuthInfo.TABLE_NAME, which is fido_auth_info, and
     * returns DBQuery's row count for that table.
     */
    public int getCount(String tableName) {
        return mDBQuery.getCount(tableName);
    }

    public boolean deleteFidoAuthInfo(String keyId) {
        return mDBQuery.deleteFidoAuthInfo(keyId);
    }

    /**
     * Deletes every auth record through DBQuery. The result is a boolean, not a count of rows
     * removed.
     */
    public boolean deleteFidoAuthInfoAllData(){
        return mDBQuery.deleteFidoAuthInfoAllData();
    }

    /**
     * Checks only that a file exists at the path taken from the context in the constructor. It
     * does not open the file or check its schema.
     */
    public boolean databaseExist() {
        return (new File(databasePath)).exists();
    }


    /**
     * Runs arbitrary SQL through DBQuery and reports the outcome as a boolean.
     */
    public boolean execSQL(String sql) {
        return mDBQuery.execSQL(sql);
    }

    /**
     * Returns DBQuery's answer on whether the named table has at least one row.
     */
    public boolean isExistRowInTable(String tableName) {
        return mDBQuery.isExistRowInTable(tableName);
    }

    /**
     * Refills the shared list with five statements, in the order auth, fingerprint, passcode,
     * pattern, voice, and returns that same list object. All use IF NOT EXISTS, so running them
     * against existing tables changes nothing.
     */
    public ArrayList<String> getCreateTableQuery() {
        if (null == alterTableQueries) {
            alterTableQueries = new ArrayList<String>();
        } else {
            alterTableQueries.clear();
        }

        // _id comes from TableDef's base table constant. cert, pincode_info_seq and
        // fingerprint_info_seq allow NULL, while the other columns are NOT NULL.
        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoAuthInfo.TABLE_NAME +
                        "(" + TableDef.FidoAuthInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        TableDef.FidoAuthInfo.KEY_ID + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.USER_NAME + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.KEY_HANDLE + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.AUTH_TYPE + " INTEGER NOT NULL," +
                        TableDef.FidoAuthInfo.COMPANY_CODE + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.CERT + " TEXT NULL," +
                        TableDef.FidoAuthInfo.PASSCODE_INFO_SEQ + " INTEGER NULL," +
                        TableDef.FidoAuthInfo.FINGERPRINT_INFO_SEQ + " INTEGER NULL," +
                        TableDef.FidoAuthInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        ");");

        // The fingerprint table has no key or company_code column. Its index, hash and error-count
        // columns are nullable TEXT.
        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoFingerprintInfo.TABLE_NAME +
                        "( " + TableDef.FidoFingerprintInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoFingerprintInfo.FINGERPRINT_INDEX + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.FINGERPRINT_HASH_UUID + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        // This is the only table with pin_type, an INTEGER NOT NULL column. key, user_name and
        // company_code are all required.
        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoPasscodeInfo.TABLE_NAME +
                        "(" + TableDef.FidoPasscodeInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoPasscodeInfo.KEY + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.PIN_TYPE + " INTEGER NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.COMPANY_CODE + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPasscodeInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPasscodeInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        // Same shape as the passcode table without pin_type. key, user_name and company_code are
        // required.
        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoPatternInfo.TABLE_NAME +
                        "(" + TableDef.FidoPatternInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoPatternInfo.KEY + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.COMPANY_CODE + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPatternInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPatternInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        // The smallest table: only user_name and reg_date_time are required, and it has no key or
        // company_code.
        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoVoiceInfo.TABLE_NAME +
                        " (" + TableDef.FidoVoiceInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoVoiceInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoVoiceInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoVoiceInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoVoiceInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        return alterTableQueries;
    }

    /**
     * Builds the same five CREATE TABLE IF NOT EXISTS statements as getCreateTableQuery, in the
     * same order and into the same shared list. Calling either method replaces the contents the
     * other returned.
     */
    public ArrayList<String> getAlterTableQuery() {
        if (null == alterTableQueries) {
            alterTableQueries = new ArrayList<String>();
        } else {
            alterTableQueries.clear();
        }

        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoAuthInfo.TABLE_NAME +
                        "(" + TableDef.FidoAuthInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        TableDef.FidoAuthInfo.KEY_ID + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.USER_NAME + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.KEY_HANDLE + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.AUTH_TYPE + " INTEGER NOT NULL," +
                        TableDef.FidoAuthInfo.COMPANY_CODE + " TEXT NOT NULL," +
                        TableDef.FidoAuthInfo.CERT + " TEXT NULL," +
                        TableDef.FidoAuthInfo.PASSCODE_INFO_SEQ + " INTEGER NULL," +
                        TableDef.FidoAuthInfo.FINGERPRINT_INFO_SEQ + " INTEGER NULL," +
                        TableDef.FidoAuthInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        ");");

        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoFingerprintInfo.TABLE_NAME +
                        "( " + TableDef.FidoFingerprintInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoFingerprintInfo.FINGERPRINT_INDEX + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.FINGERPRINT_HASH_UUID + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoFingerprintInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoPasscodeInfo.TABLE_NAME +
                        "(" + TableDef.FidoPasscodeInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoPasscodeInfo.KEY + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.PIN_TYPE + " INTEGER NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.COMPANY_CODE + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPasscodeInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPasscodeInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPasscodeInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoPatternInfo.TABLE_NAME +
                        "(" + TableDef.FidoPatternInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoPatternInfo.KEY + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.COMPANY_CODE + " TEXT NOT NULL" +
                        " ," + TableDef.FidoPatternInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPatternInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoPatternInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        alterTableQueries.add(
                "CREATE TABLE IF NOT EXISTS " + TableDef.FidoVoiceInfo.TABLE_NAME +
                        " (" + TableDef.FidoVoiceInfo.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        " ," + TableDef.FidoVoiceInfo.USER_NAME + " TEXT NOT NULL" +
                        " ," + TableDef.FidoVoiceInfo.USER_PURE_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoVoiceInfo.USER_CERT_AUTH_ERROR_COUNT + " TEXT" +
                        " ," + TableDef.FidoVoiceInfo.REG_DATE_TIME + " DATETIME NOT NULL" +
                        " );");

        return alterTableQueries;
    }


    /**
     * Returns the integer DBQuery gives for the category and authenticator type pair.
     */
    public int getUserVerification(String category, String authenticatorType) {
        return mDBQuery.getUserVerification(category, authenticatorType);
    }

    public String getUserCertificate(String category, String authenticatorType) {
        return mDBQuery.getUserCertificate(category, authenticatorType);
    }

    /**
     * Makes the same DBQuery.getUserCertificate call as getUserCertificate above, so both return
     * the same single String for the same arguments.
     */
    public String getUserCertificateList(String category, String authenticatorType) {
        return mDBQuery.getUserCertificate(category, authenticatorType);
    }

}
