package app.fido.storage;

import app.fido.log.Logger;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

public final class FidoDatabase {

    /**
     * Static and replaced by every constructor taking a database, so all instances share the most
     * recently given database.
     */
    public static SQLiteDatabase database;
    public final String logTag;

    public static Cursor query(String sql) {

        // The cursor is already moved to its first row; callers must close it.
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor;
    }

    // Runs a query whose values are bound as arguments instead of written into the SQL.
    public static Cursor query(String sql, String[] args) {

        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns false and logs instead of throwing when the statement fails.
     */
    public boolean execSQL(String sql) {

        boolean success;
        try {
            database.execSQL(sql);
            success = true;
        } catch (SQLException e) {
            String message = e.toString();
            Logger.error(logTag, message);
            success = false;
        }
        return success;
    }

    // Runs a statement whose values are bound as arguments instead of written into the SQL.
    public boolean execSQL(String sql, Object[] args) {

        boolean success;
        try {
            database.execSQL(sql, args);
            success = true;
        } catch (SQLException e) {
            String message = e.toString();
            Logger.error(logTag, message);
            success = false;
        }
        return success;
    }

    // Keeps the latest pure error count and stores the given cert error count.
    public boolean insertPincodePureInfo(String userName, String certErrorCount) {

        String sql = "INSERT or REPLACE into fido_pincode_info (" +
                "seq," +
                "key," +
                "user_name," +
                "user_pure_auth_error_count," +
                "user_cert_auth_error_count," +
                "pin_type," +
                "company_code," +
                "reg_date_time " +
                ") VALUES ( " +
                "     ( " +
                "     SELECT max(seq) " +
                "     FROM fido_pincode_info " +
                "     WHERE user_name=? " +
                "     )," +
                "'',?, " +
                "     ( " +
                "       SELECT user_pure_auth_error_count " +
                "       FROM fido_pincode_info " +
                "       WHERE user_name=? " +
                "       ORDER BY reg_date_time DESC " +
                "       LIMIT 1 " +
                "       ) ," +
                "?,1,'',datetime('now', 'localtime') )";

        // Arguments fill, in order, the seq lookup user, the stored user, the pure count lookup user and the cert count.
        return execSQL(sql, new Object[]{String.valueOf(userName), String.valueOf(userName), String.valueOf(userName), String.valueOf(certErrorCount)});
    }

    // Stores the given pure error count and keeps the latest cert error count.
    public boolean insertPincodeCertInfo(String userName, String pureErrorCount) {

        String sql = "INSERT or REPLACE into fido_pincode_info (" +
                "seq," +
                "key," +
                "user_name," +
                "user_pure_auth_error_count," +
                "user_cert_auth_error_count," +
                "pin_type," +
                "company_code," +
                "reg_date_time " +
                ") VALUES ( " +
                "     ( " +
                "     SELECT max(seq) " +
                "     FROM fido_pincode_info " +
                "     WHERE user_name=? " +
                "     )," +
                "'',?,?, " +
                "     ( " +
                "       SELECT user_cert_auth_error_count " +
                "       FROM fido_pincode_info " +
                "       WHERE user_name=? " +
                "       ORDER BY reg_date_time DESC " +
                "       LIMIT 1 " +
                "       ) ," +
                "1,'',datetime('now', 'localtime') )";

        // The third argument fills the pure count column, and the cert count is copied from the
        // newest row of the same user.
        return execSQL(sql, new Object[]{String.valueOf(userName), String.valueOf(userName), String.valueOf(pureErrorCount), String.valueOf(userName)});
    }

    public FidoDatabase(SQLiteDatabase sqliteDatabase) {

        logTag = FidoDatabase.class.getSimpleName();
        new ReentrantLock();

        database = sqliteDatabase;
    }

    /**
     * Leaves the shared database unchanged; only the tag used for logging and matching is set.
     */
    public FidoDatabase(String logTag) {
        this.logTag = logTag;
    }
}
