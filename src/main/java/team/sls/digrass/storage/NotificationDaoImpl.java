/*
 * Reads, replaces and deletes rows of the notifications table through Room, each row holding a
 * wallet address and a hasUpdates flag stored as an integer. The constructor wires one insertion
 * adapter and two shared delete statements to a single RoomDatabase. getNotification and
 * getAllNotifications map cursor rows into NotificationEntry objects and read any non-zero flag as
 * true. insertNotification and deleteNotification each run in their own transaction after
 * asserting that no suspending transaction is active.
 */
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
            // Returns the SQLite rowid of the row written by the adapter's INSERT OR REPLACE. The
            // transaction commits only if this call returns normally.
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
        // The compiled delete is shared, so it is acquired here and released in the finally block
        // after the transaction ends.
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
        // hasUpdates starts true and is cleared only when the stored integer is 0, so a stored 1
        // or any other non-zero value reads as true.
        boolean hasUpdates = true;
        NotificationEntry result = null;
        // LIKE ignores ASCII case and treats % or _ as wildcards. A null address binds NULL,
        // matches nothing, and the method returns null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from notifications where walletAddress like ?", 1);
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfHasUpdates = CursorUtil.getColumnIndexOrThrow(cursor, "hasUpdates");
            // Only the first matching row is mapped.
            if (cursor.moveToFirst()) {
                result = new NotificationEntry();
                if (cursor.isNull(indexOfWalletAddress))
                    result.walletAddress = null;
                else
                    result.walletAddress = cursor.getString(indexOfWalletAddress);
                if (cursor.getInt(indexOfHasUpdates) == 0) {
                    hasUpdates = false;
                }
                result.hasUpdates = hasUpdates;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<NotificationEntry> getAllNotifications()
    {
        List<NotificationEntry> entries;
        // The query takes no bind arguments and has no order by, so the list comes back in
        // whatever order SQLite returns.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from notifications", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfHasUpdates = CursorUtil.getColumnIndexOrThrow(cursor, "hasUpdates");

            // The list is sized to the row count, and an empty table gives an empty list, not
            // null.
            entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                NotificationEntry entry = new NotificationEntry();
                if (cursor.isNull(indexOfWalletAddress)) {
                    entry.walletAddress = null;
                } else {
                    entry.walletAddress = cursor.getString(indexOfWalletAddress);
                }
                // Uses the same non-zero-is-true rule as getNotification: a stored 0 gives false
                // and a stored 1 gives true.
                entry.hasUpdates = (cursor.getInt(indexOfHasUpdates) != 0);
                entries.add(entry);
            }
            return entries;
        } finally {
            // The cursor is closed and the query released even if a column lookup throws.
            cursor.close();
            query.release();
        }
    }
}
