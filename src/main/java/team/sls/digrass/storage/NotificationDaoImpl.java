package team.sls.digrass.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the notifications table. Its statements are built once and reused.
 */
public final class NotificationDaoImpl implements NotificationDao
{
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NotificationEntry> insertionAdapter;
    private final SharedSQLiteStatement deleteNotificationStatement;
    private final SharedSQLiteStatement deleteAllNotificationsStatement;

    public NotificationDaoImpl(RoomDatabase roomDatabase)
    {
        database = roomDatabase;
        insertionAdapter = new NotificationInsertAdapter(this, roomDatabase);
        deleteNotificationStatement = new NotificationDeleteByAddress(this, roomDatabase);
        deleteAllNotificationsStatement = new NotificationDeleteAll(this, roomDatabase);
    }

    public static List<Class<?>> getRequiredConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public long insertNotification(NotificationEntry item)
    {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long rowId;
        try {
            // Returns the rowid SQLite assigned to the written row.
            rowId = insertionAdapter.insertAndReturnId(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    @Override
    public void deleteNotification(String address)
    {
        database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction and released only after it ends, so no
        // other caller uses it meanwhile.
        SupportSQLiteStatement stmt = deleteNotificationStatement.acquire();
        if (address == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, address);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteNotificationStatement.release(stmt);
        }
    }

    @Override
    public NotificationEntry getNotification(String address)
    {
        // Any nonzero hasUpdates reads as true; only 0 gives false.
        boolean bool = true;
        NotificationEntry result = null;
        // Only the first like match is mapped. The result is null when nothing matches or the
        // address is null.
        RoomSQLiteQuery cursor = RoomSQLiteQuery.acquire("select * from notifications where walletAddress like ?", 1);
        if (address == null) {
            cursor.bindNull(1);
        } else {
            cursor.bindString(1, address);
        }
        database.assertNotSuspendingTransaction();
        // The cursor is not copied into memory, and the read cannot be cancelled.
        Cursor _cursor = DBUtil.query(database, cursor, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
            int id2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hasUpdates");
            if (_cursor.moveToFirst()) {
                result = new NotificationEntry();
                if (_cursor.isNull(id))
                    result.walletAddress = null;
                else
                    result.walletAddress = _cursor.getString(id);
                if (_cursor.getInt(id2) == 0) {
                    bool = false;
                }
                result.hasUpdates = bool;
            }
            // The finally block still runs after this return, closing the cursor and returning the
            // query to the pool.
            return result;
        } finally {
            _cursor.close();
            cursor.release();
        }
    }

    @Override
    public List<NotificationEntry> getAllNotifications()
    {
        List<NotificationEntry> entries;
        // Zero bindings because this query has no arguments.
        RoomSQLiteQuery cursor = RoomSQLiteQuery.acquire("select * from notifications", 0);
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, cursor, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(_cursor, "walletAddress");
            int id2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hasUpdates");

            entries = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                NotificationEntry addr = new NotificationEntry();
                if (_cursor.isNull(id)) {
                    addr.walletAddress = null;
                } else {
                    addr.walletAddress = _cursor.getString(id);
                }
                // Uses the same rule as getNotification: any nonzero value reads as true.
                addr.hasUpdates = (_cursor.getInt(id2) != 0);
                entries.add(addr);
            }
            return entries;
        } finally {
            _cursor.close();
            cursor.release();
        }
    }
}
