/*
 * Stores and reads FIDO registration data through one SQLiteDatabase handle. Registered keys go in
 * fido_auth_info. PIN, pattern, fingerprint and voice records sit in their own tables, each
 * holding a user's entry and two failure counters stored as text. Each public method hands off to
 * a private helper that builds one SQL string, with quoted values passed through escapeSql. Writes
 * go through execSQL, which reports an SQLException as false; reads go through rawQuery, take the
 * first row and close the cursor. Counter updates overwrite the user's highest-seq row and copy
 * the other counter from the user's newest row. The static handle must be supplied by getInstance
 * before any call.
 */
package com.fendetra.fidota.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendetra.fidota.common.CCFido;
import com.fendetra.fidota.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DBQuery {
    /**
     * Static, so every DBQuery shares this one handle. Each getInstance call rebinds it for all
     * existing instances, and closeDB on any instance closes it for all of them.
     */
    private static SQLiteDatabase mSQLiteDB;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Private, so instances come only from getInstance, which is also the only place the shared
     * handle is set.
     */
    private DBQuery(SQLiteDatabase db) {
        mSQLiteDB = db;
    }

    /*
    //////////////////////////////////////////////////////////
    //      INTERFACE DECLARE
    /////////////////////////////////////////////////////////
    * */
    public static DBQuery getInstance(SQLiteDatabase db) {
        // Builds a new wrapper on every call rather than caching one. Because the field is static,
        // the handle passed here becomes the one all earlier instances use as well.
        return new DBQuery(db);
    }

    public void closeDB() {
        // The field keeps pointing at the closed handle afterwards. Any later query through any
        // instance reaches a closed database until getInstance supplies an open one.
        if (mSQLiteDB != null)
            mSQLiteDB.close();
    }


    public boolean execSQL(final String query) {
        // The string is run exactly as given, with no escaping here, so callers building it from
        // input must quote values through escapeSql first.
        return executeRawSql(query);
    }


    /**
     * FidoAuthInfo Table
     */

    /**
     * FidoAuthInfo 에 유저정보 등록
     */
    public boolean insertUserInfo(String userName, String keyId, String keyHandle, String code,
                                  String cert, int authType) {
        // Null text arguments are stored as empty text. authType is also written unquoted as a
        // number and decides which detail table's seq gets linked; see insertAuthInfo.
        return insertAuthInfo(userName, keyId, keyHandle, code, cert, authType);
    }


    /**
     * FidoAuthInfo 조회
     */
    public FidoAuthInfo getFidoAuthInfo(String keyId) {
        // Returns null when no row has this key_id. Only key id, user name, key handle and auth
        // type are filled; certificate, company code, link seqs and date stay unset.
        return getAuthInfo(keyId);
    }


    /**
     * FidoAuthInfo 조회
     */
    public FidoAuthInfo getFidoAuthInfoByUserName(String userName) {
        return getAuthInfo(userName);
    }

    /**
     * FidoAuthInfo 조회
     */
    public FidoAuthInfo getFidoAuthInfoByUserName(String userName, String code) {
        // Both user name and company code must match. When several rows match, the first row of
        // the unordered result is the one returned.
        return getAuthInfo(userName, code);
    }

    public boolean deleteFidoAuthInfo(String keyId) {
        // Removes every row with this key_id. Returns true even when nothing matched, because a
        // DELETE that removes no rows is not an SQL error.
        return deleteAuthInfo(keyId);
    }

    public boolean deleteFidoAuthInfoAllData() {
        // Empties the whole fido_auth_info table for every user and company code; the detail
        // tables are left as they are.
        return deleteAllAuthInfo();
    }

    public boolean deleteFidoAuthInfoByUserName(String userName) {
        // Removes the user's rows under every company code, unlike the two-argument overload,
        // which limits the delete to one code.
        return deleteAuthInfoByUserName(userName);
    }

    public boolean deleteFidoAuthInfoByUserName(String userName, String code) {
        return deleteAuthInfoByUserNameAndCode(userName, code);
    }

    public String getUserCertificate(String userName, String code) {
        // Returns the certificate text from the newest matching row by reg_date_time, or null when
        // the user has no row under that code.
        return getAuthInfoByUserNameAndCode(userName, code);
    }

    public List<FidoAuthInfo> getFidoAuthInfoList() {
        // Returns an empty list, never null, when the table has no rows.
        return getAuthInfoList();
    }

    /**
     * Pin code 조회
     */
    public FidoPasscodeInfo getPasscode(String key) {
        // Matches the key across all users and company codes and takes the newest matching row by
        // reg_date_time.
        return getPasscodeInfoRecByKey(key);
    }

    public FidoPasscodeInfo getPasscode(String userName, String key) {
        // Adds two filters to the key match: the user name, and the company code currently held by
        // CCFido rather than a parameter.
        return getPasscodeInfoRecByKey(userName, key);
    }

    public int getUserVerification(String userName, String code) {
        // Returns 0 when no row matches, so 0 cannot be told apart from a stored auth_type of 0.
        return getUserVerificationType(userName, code);
    }

    public FidoPasscodeInfo getPasscode() {
        // Takes no arguments and applies no ordering, so the row returned is whichever one the
        // unordered SELECT yields first.
        return getLastestPasscode();
    }

    /**
     * Pin code 수정
     */
    public boolean updatePasscode(String userName, String key) {
        // Rewrites the key and the date on every row of this user under the current CCFido company
        // code; returns true even if no row matched.
        return updatePasscodeInfoKey(userName, key);
    }


    public boolean updatePasscodeCertErrorCount(String errorCount) {
        // Applies to every row of fido_pincode_info, for all users at once. Example: passing "0"
        // sets the cert count to "0" on every user's rows.
        return resetPasscodeErrorCount(errorCount);
    }

    public boolean updatePasscodePureErrorCount(String errorCount) {
        // Same table-wide write as updatePasscodeCertErrorCount(String), but on the pure counter
        // column.
        return resetPasscodePureErrorCount(errorCount);
    }


    /**
     * Pin code  등록
     */
    public boolean insertPasscode(String key, int pinType, String userName) {
        // The company code comes from CCFido, not from a parameter. The two counter columns are
        // not given, so they take whatever default the schema defines.
        return insertPasscodeInfo(key, pinType, userName);
    }

    public boolean insertPasscodeCertErrorCount(String userName, String count) {
        // Always adds a new row, with empty key and company code and pin_type 1, rather than
        // changing an existing one. The two-argument update rewrites the user's highest-seq row
        // instead.
        return insertPasscodeInfoCertErrorCount(userName, count);
    }

    public boolean insertPasscodePureErrorCount(String userName, String count) {
        // Like insertPasscodeCertErrorCount, but writes the given value into the pure counter
        // column of the new row.
        return insertPasscodeInfoPureErrorCount(userName, count);
    }


    /**
     * Reads the first row found for the user, with no ordering, so with several rows the result
     * depends on SQLite's scan order. Returns null when the user has no row.
     */
    public String getPasscodeCertErrorCount(String userName) {
        return getPasscodeCertErrorCountByKey(userName);
    }

    /**
     * Pure-counter counterpart of the cert read above; the same unordered first-row rule and null
     * result apply.
     */
    public String getPasscodePureErrorCount(String userName) {
        return getPasscodePureErrorCountByKey(userName);
    }

    /**
     * Returns the newest row's value across every user in the table, not tied to any one user;
     * null when the table is empty.
     */
    public String getPasscodeCertErrorCount() {
        return getLatestPasscodeCertErrorCount();
    }

    /**
     * Pure-counter form of the table-wide newest read; null when fido_pincode_info holds no rows.
     */
    public String getPasscodePureErrorCount() {
        return getLatestPasscodePureErrorCount();
    }

    public boolean updatePasscodePureErrorCount(String userName, String errorCount) {
        // Overwrites the user's highest-seq pincode row; see updatePasscodeInfoPureErrorCount for
        // how the other columns are filled.
        return updatePasscodeInfoPureErrorCount(userName, errorCount);
    }


    public boolean updatePasscodeCertErrorCount(String userName, String errorCount) {
        // Overwrites the user's highest-seq pincode row with this cert count, copying the pure
        // count from the user's newest row.
        return updatePasscodeInfoCertErrorCount(userName, errorCount);
    }


    public boolean deletePasscode(String userName) {
        // Deletes every pincode row of the user, under any company code, including the row holding
        // the PIN key.
        return deletePasscodeInfo(userName);
    }

    public boolean deletePasscodeErrorCount(String userName) {
        // Runs the same DELETE as deletePasscode, so clearing the counters also removes the user's
        // stored PIN key row.
        return deletePasscodeErrorCountRec(userName);
    }




    /**
     * pattern code 조회
     */
    public FidoPatternInfo getPattern(String key) {
        // Matches the pattern key across all users and company codes and returns the newest
        // matching row, or null.
        return getPatternInfoRecByKey(key);
    }

    public FidoPatternInfo getPattern(String userName, String key) {
        // Narrows the match to this user and to the company code currently held by CCFido.
        return getPatternInfoRecByKey(userName, key);
    }

    /**
     * Pattern code 수정
     */
    public boolean updatePattern(String userName, String key) {
        // Rewrites the key and the date on every pattern row of the user under the current company
        // code.
        return updatePatternInfoKey(userName, key);
    }

    /**
     * Pattern code  등록
     */

    public boolean insertPatternCertErrorCount(String userName, String count) {
        // Always appends a new pattern row with an empty key and company code; the pure counter
        // takes its column default.
        return insertPatternInfoCertErrorCount(userName, count);
    }

    public boolean insertPatternPureErrorCount(String userName, String count) {
        // Appends a new pattern row holding only the pure count; the cert counter takes its column
        // default.
        return insertPatternInfoPureErrorCount(userName, count);
    }


    public String getPatternPureErrorCount(String userName) {
        // Returns the first row found for the user, with no ordering, or null when the user has no
        // pattern row.
        return getPatternPureErrorCountByKey(userName);
    }

    public String getPatternCertErrorCount(String userName) {
        // Cert-counter counterpart of the unordered per-user read; null when the user has no
        // pattern row.
        return getPatternCertErrorCountByKey(userName);
    }

    public String getPatternPureErrorCount() {
        // Newest value across all users of fido_pattern_info, or null when the table is empty.
        return getLatestPatternPureErrorCount();
    }

    public String getPatternCertErrorCount() {
        // Cert-counter form of the table-wide newest read from fido_pattern_info.
        return getLatestPatternCertErrorCount();
    }


    public boolean updatePatternPureErrorCount(String errorCount) {
        // Sets the pure count on every row of fido_pattern_info, for all users at once.
        return resetPatternErrorCount(errorCount);
    }

    public boolean updatePatternCertErrorCount(String errorCount) {
        // Sets the cert count on every row of fido_pattern_info, for all users at once.
        return resetPatternCertErrorCount(errorCount);
    }

    public boolean updatePatternPureErrorCount(String userName, String errorCount) {
        // Overwrites the user's highest-seq pattern row, copying the cert count from the user's
        // newest row.
        return updatePatternInfoPureErrorCount(userName, errorCount);
    }


    public boolean updatePatternCertErrorCount(String userName, String errorCount) {
        // Overwrites the user's highest-seq pattern row with this cert count, copying the pure
        // count from the user's newest row.
        return updatePatternInfoCertErrorCount(userName, errorCount);
    }


    public boolean deletePattern(String userName) {
        // Deletes every pattern row of the user, including the row holding the pattern key.
        return deletePatternInfo(userName);
    }

    public boolean deletePatternErrorCount(String userName) {
        // Runs the same DELETE as deletePattern, so the user's pattern key row goes too.
        return deletePatternErrorCountRec(userName);
    }


    /**
     * FingerPrint 관련
     */

    public boolean updateFingerprintPureErrorCount(String userName, String FingerPrintPureError) {
        // Upsert keyed by the user's highest seq; the cert count is copied from the user's newest
        // row.
        return updateFingerPrintPureCount(userName, FingerPrintPureError);
    }

    public boolean insertFingerprintPureErrorCount(String userName, String FingerPrintPureError) {
        // Always appends a new fingerprint row; the cert counter is not given and takes its column
        // default.
        return insertFingerPrintPureCount(userName, FingerPrintPureError);
    }

    public boolean updateFingerprintCertErrorCount(String userName, String FingerPrintCertError) {
        // Mirror of updateFingerprintPureErrorCount: writes the cert count and copies the pure
        // count from the user's newest row.
        return updateFingerPrintCertCount(userName, FingerPrintCertError);
    }

    public boolean insertFingerprintCertErrorCount(String userName, String FingerPrintCertError) {
        // Appends a new fingerprint row holding only the cert count; the pure counter takes its
        // column default.
        return insertFingerPrintCertCount(userName, FingerPrintCertError);
    }


    public String getFingerprintPureErrorCount(String userName) {
        // Returns the first row found for the user, with no ordering, or null when the user has no
        // fingerprint row.
        return getFingerprintPureErrorCountByUserName(userName);
    }


    public String getFingerprintCertErrorCount(String userName) {
        return getFingerprintCertErrorCountByUserName(userName);
    }

    public String getFingerprintPureErrorCount() {
        // Reads the newest fingerprint row of any user, not of a particular one.
        return getLatestfingerprintPureErrorCount();
    }

    public String getFingerprintCertErrorCount() {
        return getLatestfingerprintCertErrorCount();
    }

    public boolean deleteFingerprintErrorCount(String userName) {
        // Removes every fingerprint row of the user.
        return deleteFingerPrintErrorCount(userName);
    }



    /**
     * Voice 관련
     */

    public String getVoicePureErrorCount(String userName) {
        // Returns the first voice row found for the user, with no ordering, or null when there is
        // none.
        return getVoicePureErrorCountByUserName(userName);
    }

    public String getVoiceCertErrorCount(String userName) {
        return getVoiceCertErrorCountByUserName(userName);
    }

    public String getVoicePureErrorCount() {
        // Reads the newest voice row of any user; null when fido_voice_info is empty.
        return getLatestvoicePureErrorCount();
    }

    public String getVoiceCertErrorCount() {
        return getLatestvoiceCertErrorCount();
    }

    public boolean updateVoicePureErrorCount(String userName, String errorCount) {
        // Upsert keyed by the user's highest seq; the cert count is copied from the user's newest
        // row.
        return updateVoicePureErrorCountRecod(userName, errorCount);
    }

    public boolean updateVoiceCertErrorCount(String userName, String errorCount) {
        // Writes the cert count over the user's highest-seq voice row and copies the pure count
        // from the user's newest row.
        return updateVoiceCertErrorCountRecod(userName, errorCount);
    }

    public boolean insertVoicePureErrorCount(String userName, String errorCount) {
        // Always appends a new voice row; the cert counter takes its column default.
        return insertVoicePureErrorCountRecod(userName, errorCount);
    }

    public boolean insertVoiceCertErrorCount(String userName, String errorCount) {
        // Always appends a new voice row; the pure counter takes its column default.
        return insertVoiceCertErrorCountRecod(userName, errorCount);
    }

    public boolean deleteVoiceErrorCount(String userName) {
        // Removes every voice row of the user.
        return deleteVoice(userName);
    }



    /*
    //////////////////////////////////////////////////////////
    //      Inner Database Operation
    /////////////////////////////////////////////////////////
    * */
    /**
     * raw query sql 실행
     */
    public Cursor rawQuery(String query) {
        Cursor cursor = null;

        // No selection arguments are passed, so every value must already be inlined in the string.
        // The caller owns the returned cursor and must close it.
        cursor = mSQLiteDB.rawQuery(query, null);
        // The result of moveToFirst is ignored here. On an empty result it returns false, so
        // callers call moveToFirst again to learn whether any row exists.
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Escapes single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value inside its single-quoted literal: O'Neil becomes
        // O''Neil. A null becomes the four-letter text null, so the stored or compared value is
        // that text rather than SQL NULL. Table names and numbers elsewhere are concatenated
        // without this.
        return (value == null) ? "null" : value.replace("'", "''");
    }

    public boolean isExistRowInTable(String tableName) {
        // The table name is placed into the SQL unquoted and unescaped, so it must be an exact
        // table name.
        return isExistRow(tableName);
    }

    private boolean isExistRow(String tableName) {
        boolean result = false;
        String sql = "SELECT *  FROM " + tableName;

        Cursor cursor = rawQuery(sql);

        // True as soon as one row exists; no row data is read.
        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }

        if(cursor != null)
            cursor.close();

        return result;
    }


    private String getFingerprintPureErrorCountByUserName(String userName) {
        String ret = null;
        // With no ORDER BY, a user with several fingerprint rows gets whichever row SQLite yields
        // first.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_fingerprint_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }




    private String getFingerprintCertErrorCountByUserName(String userName) {
        String ret = null;
        String sql = "SELECT user_cert_auth_error_count" +
                " FROM fido_fingerprint_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private boolean updateFingerPrintPureCount(String userName, String pureCount) {
        // Example: user u1 has rows seq 3 and seq 7, and the row with the newest reg_date_time
        // holds cert count '5'. Passing '1' writes (7, 'u1', '1', '5', now), so the row with seq 7
        // is replaced. When u1 has no row yet, both subqueries yield NULL, so seq and the cert
        // count are supplied as NULL.
        String sql = "INSERT or REPLACE into fido_fingerprint_info" +
                " (seq,user_name,user_pure_auth_error_count,user_cert_auth_error_count,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_fingerprint_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'" + escapeSql(userName) + "'," +
                "'" + escapeSql(pureCount) + "'," +
                "      (" +
                "        SELECT user_cert_auth_error_count" +
                "        FROM fido_fingerprint_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);
    }


    /**
     * Both subqueries run before the replacement is written, so the copied pure count is the value
     * as it stood before this call.
     */
    private boolean updateFingerPrintCertCount(String userName, String certCount) {

        // Same upsert as updateFingerPrintPureCount with the roles swapped: the pure count is
        // copied from the user's newest row and certCount is written.
        String sql = "INSERT or REPLACE into fido_fingerprint_info" +
                " (seq,user_name,user_pure_auth_error_count,user_cert_auth_error_count,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_fingerprint_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'" + escapeSql(userName) + "'," +
                "      (" +
                "        SELECT user_pure_auth_error_count" +
                "        FROM fido_fingerprint_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "'" + escapeSql(certCount) + "'," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);
    }


    /*
     * 핑거프린트 에러 카운트
     */
    private boolean insertFingerPrintPureCount(String userName, String insertCount) {
        // Null arguments are turned into empty text before escapeSql, so these inserts store empty
        // text where the update helpers would store the text null.
        String insertSql = "INSERT INTO fido_fingerprint_info" +
                " ( user_name,user_pure_auth_error_count,reg_date_time ) " +
                "VALUES ( '" + escapeSql((userName == null) ? "" : userName) + "','" +
                escapeSql((insertCount == null) ? "" : insertCount) + "'" +
                ", DateTime('now', 'localtime') ) ";
        return execSQL(insertSql);
    }

    private boolean insertFingerPrintCertCount(String userName, String insertCount) {
        // Lists only the cert column, so the pure counter of the new row is left to its column
        // default.
        String insertSql = "INSERT INTO fido_fingerprint_info" +
                "(user_name,user_cert_auth_error_count,reg_date_time) " +
                "VALUES ( '" + escapeSql((userName == null) ? "" : userName) + "','" +
                escapeSql((insertCount == null) ? "" : insertCount) + "'" +
                ", DateTime('now', 'localtime'));";
        return execSQL(insertSql);
    }

    private String getLatestfingerprintPureErrorCount() {
        String ret = null;

        // datetime('now','localtime') writes text as YYYY-MM-DD HH:MM:SS, so sorting the text also
        // sorts by time. Rows written in the same second tie, and either may come first.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_fingerprint_info " +
                "ORDER BY reg_date_time DESC";

        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getLatestfingerprintCertErrorCount() {
        String ret = null;

        String sql = "SELECT user_cert_auth_error_count" +
                " FROM fido_fingerprint_info " +
                "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }


    private boolean deleteFingerPrintErrorCount(String userName) {
        // Removes all of the user's fingerprint rows, so the next upsert finds no seq and no
        // counter to copy.
        String dropSql = "DELETE FROM fido_fingerprint_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }


    private boolean updateVoicePureErrorCountRecod(String userName, String userPureErrorCount) {
        // Example: if u1's highest seq is 4 and the newest row's cert count is '3', passing '2'
        // writes (4, 'u1', '2', '3', now). The user's other rows are left unchanged.
        String updateSql = "INSERT or REPLACE into fido_voice_info" +
                " (seq,user_name,user_pure_auth_error_count,user_cert_auth_error_count,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_voice_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'" + escapeSql(userName) + "'," +
                "'" + escapeSql(userPureErrorCount) + "'," +
                "      (" +
                "        SELECT user_cert_auth_error_count" +
                "        FROM fido_voice_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(updateSql);
    }

    private boolean updateVoiceCertErrorCountRecod(String userName, String userCertErrorCount) {

        // Mirrors updateVoicePureErrorCountRecod. The pure count comes from the user's newest voice
        // row.
        String updateSql = "INSERT or REPLACE into fido_voice_info" +
                " (seq,user_name,user_pure_auth_error_count,user_cert_auth_error_count,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_voice_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'" + escapeSql(userName) + "'," +
                "      (" +
                "        SELECT user_pure_auth_error_count" +
                "        FROM fido_voice_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "'" + escapeSql(userCertErrorCount) + "'," +
                "datetime('now', 'localtime')" +
                " )";
        // Reports only whether the statement ran; a user with no voice row still gets a row,
        // written with a NULL seq and a NULL pure count.
        return execSQL(updateSql);
    }

    private boolean insertVoicePureErrorCountRecod(String userName, String voicePureErrorCount) {
        // Null arguments become empty text before escaping; the cert counter is left to its column
        // default.
        String sql = "INSERT INTO fido_voice_info" +
                " ( user_name,user_pure_auth_error_count,reg_date_time ) " +
                "VALUES ( '" + escapeSql((userName == null) ? "" : userName) + "','" +
                escapeSql((voicePureErrorCount == null) ? "" : voicePureErrorCount) + "'" +
                ", DateTime('now', 'localtime') ) ";

        return execSQL(sql);
    }

    private boolean insertVoiceCertErrorCountRecod(String userName, String voiceCertErrorCount) {
        String sql = "INSERT INTO fido_voice_info" +
                " ( user_name,user_cert_auth_error_count,reg_date_time )  " +
                "VALUES ( '" + escapeSql((userName == null) ? "" : userName) + "','" +
                escapeSql((voiceCertErrorCount == null) ? "" : voiceCertErrorCount) + "'" +
                ", DateTime('now', 'localtime') ) ";

        return execSQL(sql);
    }


    private String getLatestvoicePureErrorCount() {
        String ret = null;
        // Sorted across all users, so the first row is the newest voice row of anyone.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_voice_info " +
                "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getLatestvoiceCertErrorCount() {
        String ret = null;

        String sql = "SELECT user_cert_auth_error_count " +
                " FROM fido_voice_info " +
                "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getVoicePureErrorCountByUserName(String userName) {
        String ret = null;
        // Unordered per-user read; a user with several voice rows gets whichever row SQLite yields
        // first.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_voice_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }




    private String getVoiceCertErrorCountByUserName(String userName) {
        String ret = null;
        String sql = "SELECT user_cert_auth_error_count " +
                " FROM fido_voice_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }


    private boolean deleteVoice(String userName) {
        // Deletes all of the user's voice rows in a single statement.
        String dropSql = "DELETE FROM fido_voice_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }

    private boolean executeRawSql(String query) {
        boolean result = false;
        try {
            // Only android.database.SQLException is caught; any other runtime exception from the
            // call reaches the caller.
            mSQLiteDB.execSQL(query);
            result = true;
        } catch (SQLException e) {
            // The failure is logged with the exception message only, and the method then returns
            // false.
            LogUtil.error(DBQuery.class.getSimpleName(), "SQLException occurred (" + e.getMessage() + ")");
        }

        return result;
    }

    /**
     * Get tableName Row Count
     */
    public int getCount(String tableName) {
        return getCountRow(tableName);
    }

    private int getCountRow(String tableName) {
        int result = 0;
        // Every row is selected just to count them, so the cost grows with the size of the table.
        String sql = "SELECT * FROM " + tableName + ";";
        Cursor cursor = rawQuery(sql);

        if (cursor.moveToFirst()) {
            // getCount gives the total number of rows in the result, not the cursor position; an
            // empty result leaves the count at 0.
            result = cursor.getCount();
        }

        cursor.close();
        return result;
    }

    private List<FidoAuthInfo> getAuthInfoList() {
        List<FidoAuthInfo> list = new ArrayList<>();

        // The link seq columns are read with getString, so numeric seqs come back as text and
        // empty links as empty text.
        Cursor cursor = rawQuery("SELECT key_id,user_name,key_handle,company_code,cert,auth_type,pincode_info_seq,fingerprint_info_seq,reg_date_time FROM fido_auth_info");
        FidoAuthInfo userInfo;
        // An empty table skips the loop and returns the empty list without closing the cursor
        // here.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            // A do-while is used because the cursor already sits on the first row; each pass
            // builds one FidoAuthInfo from the current row.
            do {
                userInfo = new FidoAuthInfo();
                userInfo.setKeyId(cursor.getString(cursor.getColumnIndex("key_id")));
                userInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                userInfo.setKeyHandle(cursor.getString(cursor.getColumnIndex("key_handle")));
                userInfo.setCompanyCode(cursor.getString(cursor.getColumnIndex("company_code")));
                userInfo.setCertificate(cursor.getString(cursor.getColumnIndex("cert")));
                userInfo.setAuthType(cursor.getInt(cursor.getColumnIndex("auth_type")));
                userInfo.setPasscodeInfoSeq(cursor.getString(cursor.getColumnIndex("pincode_info_seq")));
                userInfo.setFingerprintInfoSeq(cursor.getString(cursor.getColumnIndex("fingerprint_info_seq")));
                userInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));

                list.add(userInfo);
            } while (cursor.moveToNext());
            cursor.close();
        }

        return list;
    }

    private FidoAuthInfo getAuthInfo(String keyId) {
        FidoAuthInfo userInfo = null;
        // _id is selected but never read; only the four fields set below reach the result.
        Cursor cursor = rawQuery("SELECT _id,key_id,user_name,key_handle,auth_type " +
                " FROM fido_auth_info WHERE key_id = '" + escapeSql(keyId) + "';");

        if (cursor.moveToFirst()) {
            userInfo = new FidoAuthInfo();
            userInfo.setKeyId(cursor.getString(cursor.getColumnIndex("key_id")));
            userInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            userInfo.setKeyHandle(cursor.getString(cursor.getColumnIndex("key_handle")));
            userInfo.setAuthType(cursor.getInt(cursor.getColumnIndex("auth_type")));
        }
        cursor.close();

        return userInfo;
    }

    private FidoAuthInfo getAuthInfo(String userName, String code) {
        FidoAuthInfo userInfo = null;
        // Matches on user name and company code with no ordering; if several rows match, the first
        // one SQLite yields is used.
        Cursor cursor = rawQuery("SELECT _id,key_id,user_name,key_handle,auth_type " +
                " FROM fido_auth_info  WHERE user_name = '" + escapeSql(userName) + "' AND company_code = '" + escapeSql(code) + "';");

        if (cursor.moveToFirst()) {
            userInfo = new FidoAuthInfo();
            userInfo.setKeyId(cursor.getString(cursor.getColumnIndex("key_id")));
            userInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            userInfo.setKeyHandle(cursor.getString(cursor.getColumnIndex("key_handle")));
            userInfo.setAuthType(cursor.getInt(cursor.getColumnIndex("auth_type")));
        }
        cursor.close();

        return userInfo;
    }



    private int getUserVerificationType(String userName, String code) {
        int authType = 0;

        // Sorting by reg_date_time descending makes the most recent registration for this user and
        // code decide the type.
        String selectQuery = " SELECT auth_type FROM fido_auth_info WHERE user_name = '" + escapeSql(userName) + "' AND company_code = '" + escapeSql(code) + "' ORDER BY reg_date_time DESC";

        Cursor cursor = rawQuery(selectQuery);
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
            }
            cursor.close();
        }

        return authType;
    }

    private String getAuthInfoByUserNameAndCode(String userName, String code) {
        String cert = null;

        // The newest row by reg_date_time supplies the certificate when the user has several under
        // one company code.
        final String query = "SELECT cert FROM fido_auth_info WHERE user_name = '" + escapeSql(userName)
                + "' AND company_code = '" + escapeSql(code) + "' ORDER BY reg_date_time DESC";

        Cursor cursor = rawQuery(query);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cert = cursor.getString(cursor.getColumnIndex("cert"));
            cursor.close();
        }

        return cert;
    }

    private boolean insertAuthInfo(String userName, String keyId, String keyHandle, String code, String cert, int authType) {

        // The values go in the listed column order, so the two link values appended below must
        // come before the date. Example: authType 4 ends as ...,4,'code','cert',(SELECT MAX(seq)
        // FROM fido_pincode_info),'', DateTime(...)).
        String sql = "INSERT INTO fido_auth_info" +
                "(key_id,user_name,key_handle,auth_type,company_code,cert,pincode_info_seq,fingerprint_info_seq,reg_date_time" +
                ") VALUES ( '" + escapeSql((keyId == null) ? "" : keyId) + "','" + escapeSql((userName == null) ? "" : userName) + "','" + escapeSql((keyHandle == null) ? "" : keyHandle) + "'," +
                authType + ",'" + escapeSql((code == null) ? "" : code) + "','" + escapeSql((cert == null) ? "" : cert) + "',";

        // passcode registrations link the latest pincode row
        if (authType == 4)
            sql += "(SELECT MAX(seq) FROM fido_pincode_info),";
        else
            sql += "'',";

        // biometric registrations link the latest fingerprint row
        if (authType == 2)
            sql += "(SELECT MAX(seq) FROM fido_fingerprint_info),";
        else
            sql += "'',";

        // Each branch above ends with a comma, so this date becomes the ninth value, matching the
        // nine listed columns. The MAX(seq) links ignore the user and give NULL when their table
        // is empty.
        sql += " DateTime('now', 'localtime')" +
                ");";

        return execSQL(sql);
    }

    private boolean deleteAuthInfo(String keyId) {
        // Deletes all rows sharing this key_id, whatever user or company code they carry.
        String dropSql = "DELETE FROM fido_auth_info WHERE key_id = '" + escapeSql(keyId) + "'";
        return execSQL(dropSql);
    }

    private boolean deleteAuthInfoByUserName(String userName) {
        String dropSql = "DELETE FROM fido_auth_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }

    private boolean deleteAuthInfoByUserNameAndCode(String userName, String code) {
        // Limits the delete to one user under one company code, leaving the user's rows under
        // other codes.
        String dropSql = "DELETE FROM fido_auth_info WHERE user_name = '" + escapeSql(userName) + "'" +
                " AND company_code = '" + escapeSql(code) + "'";
        return execSQL(dropSql);
    }

    private boolean deleteAllAuthInfo() {
        // Deletes without a WHERE clause, so every registration of every user is removed.
        String dropSql = "DELETE FROM fido_auth_info";
        return execSQL(dropSql);
    }

    /**
     * Pin Table
     */
    private FidoPasscodeInfo getPasscodeInfoRecByKey(String key) {
        FidoPasscodeInfo passcodeInfo = null;
        // The key alone decides the match, across users and company codes; the newest matching row
        // is returned.
        Cursor cursor = rawQuery("SELECT *  FROM fido_pincode_info" +
                " WHERE key = '" + escapeSql(key) + "' ORDER BY reg_date_time DESC");
        if (cursor.moveToFirst()) {
            passcodeInfo = new FidoPasscodeInfo();
            passcodeInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            passcodeInfo.setPinType(cursor.getInt(cursor.getColumnIndex("pin_type")));
            passcodeInfo.setPureAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count")));
            passcodeInfo.setCertAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count")));
            passcodeInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));
        }
        cursor.close();
        return passcodeInfo;
    }

    private FidoPasscodeInfo getPasscodeInfoRecByKey(String userName, String key) {
        FidoPasscodeInfo passcodeInfo = null;
        // The company code is read from CCFido on every call, so results change when that code
        // changes.
        Cursor cursor = rawQuery("SELECT *  FROM fido_pincode_info" +
                " WHERE user_name = '" + escapeSql(userName) + "' AND company_code = '" + CCFido.getInstance().getCODE()
                + "' AND key = '" + escapeSql(key) + "' ORDER BY reg_date_time DESC ");
        if (cursor.moveToFirst()) {
            passcodeInfo = new FidoPasscodeInfo();
            passcodeInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            passcodeInfo.setPinType(cursor.getInt(cursor.getColumnIndex("pin_type")));
            passcodeInfo.setPureAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count")));
            passcodeInfo.setCertAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count")));
            passcodeInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));
        }
        cursor.close();
        return passcodeInfo;
    }

    private String getPasscodeCertErrorCountByKey(String userName) {
        String ret = null;
        // With no ordering, a user with several pincode rows, such as a key row and counter rows,
        // gets whichever row SQLite yields first.
        String sql = "SELECT user_cert_auth_error_count" +
                " FROM fido_pincode_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getPasscodePureErrorCountByKey(String userName) {
        String ret = null;
        // Same unordered per-user read as the cert helper above, on the pure counter column.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_pincode_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getLatestPasscodeCertErrorCount() {
        String ret = null;

        // Ordered over the whole table, so the newest row of any user supplies the value.
        String sql = "SELECT user_cert_auth_error_count" +
                " FROM fido_pincode_info "
                + "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private FidoPasscodeInfo getLastestPasscode() {
        FidoPasscodeInfo passcodeInfo = null;
        // Selects every pincode row without a filter or ordering and keeps only the first one
        // returned.
        Cursor cursor = rawQuery("SELECT *  FROM fido_pincode_info");
        if (cursor.moveToFirst()) {
            passcodeInfo = new FidoPasscodeInfo();
            passcodeInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            passcodeInfo.setPinType(cursor.getInt(cursor.getColumnIndex("pin_type")));
            passcodeInfo.setPureAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count")));
            passcodeInfo.setCertAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count")));
            passcodeInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));
        }
        cursor.close();
        return passcodeInfo;
    }

    private String getLatestPasscodePureErrorCount() {
        String ret = null;
        // Returns the pure count from the newest pincode row of any user, or null for an empty
        // table.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_pincode_info "
                + "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private boolean resetPasscodeErrorCount(String errorCount) {
        boolean update = false;

        // There is no WHERE clause, so every pincode row of every user receives this value.
        String updateSql = "UPDATE fido_pincode_info SET user_cert_auth_error_count = '" + escapeSql(errorCount) + "'";
        update = execSQL(updateSql);

        return update;
    }

    private boolean resetPasscodePureErrorCount(String errorCount) {
        boolean update = false;

        // Applies to every pincode row of every user, like resetPasscodeErrorCount, but on the
        // pure counter.
        String updateSql = "UPDATE fido_pincode_info SET user_pure_auth_error_count = '" + escapeSql(errorCount) + "'";
        update = execSQL(updateSql);

        return update;
    }

    private boolean insertPasscodeInfo(String key, int pinType, String userName) {
        // pinType is concatenated as a bare number. The counter columns are omitted, so the new
        // row takes their defaults.
        String sql = "INSERT INTO fido_pincode_info" +
                " ( key,user_name,pin_type,company_code,reg_date_time ) VALUES (" +
                " '" + escapeSql((key == null) ? "" : key) +
                "','" + escapeSql((userName == null) ? "" : userName) + "'," + pinType + "," +
                "'" + CCFido.getInstance().getCODE() + "'," +
                " DateTime('now', 'localtime') )";

        return execSQL(sql);
    }

    private boolean insertPasscodeInfoCertErrorCount(String userName, String errorCount) {
        // Builds a counter-only row: empty key, pin_type fixed at 1, empty company code, and the
        // given cert count.
        String sql = "INSERT INTO fido_pincode_info" +
                " ( key,user_name,user_cert_auth_error_count,pin_type,company_code,reg_date_time )  VALUES ( " +
                "'" + "" + "'," +
                "'" + escapeSql((userName == null) ? "" : userName) + "'," +
                "'" + escapeSql((errorCount == null) ? "" : errorCount) + "'," + 1 + "," +
                "'" + "" + "'," +
                " DateTime('now', 'localtime') )";

        sql += " ";

        return execSQL(sql);
    }

    private boolean insertPasscodeInfoPureErrorCount(String userName, String errorCount) {
        // Same counter-only row as the cert insert, with the value placed in the pure counter
        // column instead.
        String sql = "INSERT INTO fido_pincode_info" +
                " ( key,user_name,user_pure_auth_error_count,pin_type,company_code,reg_date_time ) VALUES ( " +
                "'" + "" + "'," +
                "'" + escapeSql((userName == null) ? "" : userName) + "'," +
                "'" + escapeSql((errorCount == null) ? "" : errorCount) + "'," + 1 + "," +
                "'" + "" + "'," +
                " DateTime('now', 'localtime') ) ";

        return execSQL(sql);
    }

    private boolean updatePasscodeInfoKey(String userName, String key) {
        // Also moves reg_date_time to now, so these rows become the newest ones for the lookups
        // ordered by date.
        String updateSql = "UPDATE fido_pincode_info SET key" +
                " = '" + escapeSql((key == null) ? "" : key) + "',"
                + "reg_date_time = DateTime('now', 'localtime') "
                + " WHERE user_name = '" + escapeSql(userName) + "' AND "
                + "company_code"
                + " = '" + CCFido.getInstance().getCODE() + "'";
        return execSQL(updateSql);
    }

    private boolean updatePasscodeInfoPureErrorCount(String userName, String errorCount) {
        // The replacement row always has an empty key and company code and pin_type 1, whatever
        // the replaced row held. Example: u1's highest seq is 9 and the newest cert count is '2';
        // passing '0' writes (9, '', 'u1', '0', '2', 1, '', now).
        String sql = "INSERT or REPLACE into fido_pincode_info" +
                " (seq,key,user_name,user_pure_auth_error_count,user_cert_auth_error_count,pin_type,company_code,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_pincode_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'','" + escapeSql(userName) + "'," +
                "'" + escapeSql(errorCount) + "'," +
                "      (" +
                "        SELECT user_cert_auth_error_count" +
                "        FROM fido_pincode_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "1," +
                "'" + "" + "'," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);

    }

    private boolean updatePasscodeInfoCertErrorCount(String userName, String errorCount) {
        // Same upsert as the pure variant. The pure count is copied from the user's newest row,
        // and key and company_code are cleared.
        String sql = "INSERT or REPLACE into fido_pincode_info" +
                " (seq,key,user_name,user_pure_auth_error_count,user_cert_auth_error_count,pin_type,company_code,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_pincode_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'','" + escapeSql(userName) + "'," +
                "      (" +
                "        SELECT user_pure_auth_error_count" +
                "        FROM fido_pincode_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "'" + escapeSql(errorCount) + "'," +
                "1," +
                "'" + "" + "'," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);
    }

    private boolean deletePasscodeInfo(String userName) {
        // Deletes all of the user's pincode rows, under every company code.
        String dropSql = "DELETE FROM fido_pincode_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }

    private boolean deletePasscodeErrorCountRec(String userName) {
        // Identical DELETE to deletePasscodeInfo: every pincode row of the user goes.
        String dropSql = "DELETE FROM fido_pincode_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }
















    /**
     * Pattern Table
     */
    private FidoPatternInfo getPatternInfoRecByKey(String key) {
        FidoPatternInfo patternInfo = null;
        // Matches the key across every user and company code and returns the newest matching
        // pattern row.
        Cursor cursor = rawQuery("SELECT *  FROM fido_pattern_info WHERE key = '" + escapeSql(key) + "' ORDER BY reg_date_time DESC");
        if (cursor.moveToFirst()) {
            patternInfo = new FidoPatternInfo();
            patternInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            patternInfo.setPureAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count")));
            patternInfo.setCertAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count")));
            patternInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));
        }
        cursor.close();
        return patternInfo;
    }

    private FidoPatternInfo getPatternInfoRecByKey(String userName, String key) {
        FidoPatternInfo patternInfo = null;
        // The company code filter uses the current CCFido value rather than a parameter.
        Cursor cursor = rawQuery("SELECT *  FROM fido_pattern_info" +
                " WHERE user_name = '" + escapeSql(userName) + "' AND company_code = '" + CCFido.getInstance().getCODE()
                + "' AND key = '" + escapeSql(key) + "' ORDER BY reg_date_time DESC");
        if (cursor.moveToFirst()) {
            patternInfo = new FidoPatternInfo();
            patternInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            patternInfo.setPureAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count")));
            patternInfo.setCertAuthErrorCount(cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count")));
            patternInfo.setRegDate(cursor.getString(cursor.getColumnIndex("reg_date_time")));
        }
        cursor.close();
        return patternInfo;
    }

    private String getPatternCertErrorCountByKey(String userName) {
        String ret = null;
        // With no ordering, a user with several pattern rows gets whichever row SQLite yields
        // first.
        String sql = "SELECT user_cert_auth_error_count " +
                " FROM fido_pattern_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getPatternPureErrorCountByKey(String userName) {
        String ret = null;
        // Same unordered first-row read as the cert helper above, on the pure counter column.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_pattern_info " +
                "WHERE user_name = '" + escapeSql(userName) + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }


    private boolean resetPatternErrorCount(String errorCount) {
        boolean update = false;

        // There is no WHERE clause, so the pure count is set on every pattern row of every user.
        String updateSql = "UPDATE fido_pattern_info SET user_pure_auth_error_count = '" + escapeSql(errorCount) + "'";
        update = execSQL(updateSql);

        return update;
    }

    private boolean resetPatternCertErrorCount(String errorCount) {
        boolean update = false;

        // Table-wide write like resetPatternErrorCount, on the cert counter column.
        String updateSql = "UPDATE fido_pattern_info SET user_cert_auth_error_count = '" + escapeSql(errorCount) + "'";
        update = execSQL(updateSql);

        return update;
    }



    private boolean insertPatternInfoCertErrorCount(String userName, String errorCount) {
        // The pattern table has no pin_type column here, so only key, user, cert count, company
        // code and date are written.
        String sql = "INSERT INTO fido_pattern_info" +
                " ( key,user_name,user_cert_auth_error_count,company_code,reg_date_time )  VALUES ( " +
                "'" + "" + "'," +
                "'" + escapeSql((userName == null) ? "" : userName) + "'," +
                "'" + escapeSql((errorCount == null) ? "" : errorCount) + "'," +
                "'" + "" + "'," +
                " DateTime('now', 'localtime') ) ";

        return execSQL(sql);
    }

    private boolean insertPatternInfoPureErrorCount(String userName, String errorCount) {
        // Appends a counter-only pattern row with an empty key and company code and the given pure
        // count.
        String sql = "INSERT INTO fido_pattern_info" +
                " ( key,user_name,user_pure_auth_error_count,company_code,reg_date_time ) VALUES ( " +
                "'" + "" + "'," +
                "'" + escapeSql((userName == null) ? "" : userName) + "'," +
                "'" + escapeSql((errorCount == null) ? "" : errorCount) + "'," +
                "'" + "" + "'," +
                " DateTime('now', 'localtime') ) ";

        return execSQL(sql);
    }

    private boolean updatePatternInfoKey(String userName, String key) {
        // Refreshes reg_date_time too, making these rows the newest for the date-ordered lookups.
        String updateSql = "UPDATE fido_pattern_info SET key" +
                " = '" + escapeSql((key == null) ? "" : key) + "',"
                + "reg_date_time = DateTime('now', 'localtime') "
                + " WHERE user_name = '" + escapeSql(userName) + "' AND "
                + "company_code = '" + CCFido.getInstance().getCODE() + "'";
        return execSQL(updateSql);
    }

    private boolean updatePatternInfoPureErrorCount(String userName, String errorCount) {
        // The replacement row is given an empty key and company code. Example: u1's highest seq is
        // 6 and the newest cert count is '1'; passing '0' writes (6, '', 'u1', '0', '1', '', now).
        String sql = "INSERT or REPLACE into fido_pattern_info" +
                " (seq,key,user_name,user_pure_auth_error_count,user_cert_auth_error_count,company_code,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_pattern_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'','" + escapeSql(userName) + "'," +
                "'" + escapeSql(errorCount) + "'," +
                "      (" +
                "        SELECT user_cert_auth_error_count" +
                "        FROM fido_pattern_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "'" + "" + "'," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);

    }


    private boolean updatePatternInfoCertErrorCount(String userName, String errorCount) {
        // Mirror of the pure variant. The pure count comes from the user's newest pattern row.
        String sql = "INSERT or REPLACE into fido_pattern_info" +
                " (seq,key,user_name,user_pure_auth_error_count,user_cert_auth_error_count,company_code,reg_date_time )" +
                " VALUES (" +
                "      (" +
                "      SELECT max(seq)" +
                "      FROM fido_pattern_info" +
                "      WHERE user_name='" + escapeSql(userName) + "'" +
                "      )," +
                "'','" + escapeSql(userName) + "'," +
                "      (" +
                "        SELECT user_pure_auth_error_count" +
                "        FROM fido_pattern_info" +
                "        WHERE user_name='" + escapeSql(userName) + "'" +
                "        ORDER BY reg_date_time DESC" +
                "        LIMIT 1" +
                "        ) ," +
                "'" + escapeSql(errorCount) + "'," +
                "'" + "" + "'," +
                "datetime('now', 'localtime')" +
                " )";
        return execSQL(sql);
    }

    private boolean deletePatternInfo(String userName) {
        // Deletes every pattern row of the user, under every company code.
        String dropSql = "DELETE FROM fido_pattern_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }

    private boolean deletePatternErrorCountRec(String userName) {
        // Identical DELETE to deletePatternInfo, so the pattern key row is removed as well.
        String dropSql = "DELETE FROM fido_pattern_info WHERE user_name = '" + escapeSql(userName) + "'";
        return execSQL(dropSql);
    }

    private String getLatestPatternPureErrorCount() {
        String ret = null;
        // Sorted across all users, so the newest pattern row of anyone supplies the pure count.
        String sql = "SELECT user_pure_auth_error_count" +
                " FROM fido_pattern_info " +
                "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_pure_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

    private String getLatestPatternCertErrorCount() {
        String ret = null;

        // Newest cert count across all users of fido_pattern_info; null when the table is empty.
        String sql = "SELECT user_cert_auth_error_count" +
                " FROM fido_pattern_info " +
                "ORDER BY reg_date_time DESC";
        Cursor cursor = rawQuery(sql);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("user_cert_auth_error_count"));
        }
        cursor.close();
        return ret;
    }

}
