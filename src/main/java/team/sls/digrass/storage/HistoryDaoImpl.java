/*
 * Runs Room reads and writes over two tables: history, which holds many timestamped items per
 * wallet, and lastBlockHistory, which holds a last block time per wallet. The constructor wires
 * two insertion adapters and five shared delete statements to one RoomDatabase. The finders match
 * the address with LIKE and build each entry column by column. Each write runs in its own
 * transaction, which commits only when the statement returns, and every method first asserts it is
 * not in a suspending transaction.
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

public final class HistoryDaoImpl implements HistoryDao
{
    private final RoomDatabase database;
    private final EntityInsertionAdapter<HistoryEntry> historyInsertionAdapter;
    private final EntityInsertionAdapter<LastBlockEntry> lastBlockInsertionAdapter;
    private final SharedSQLiteStatement deleteLastBlockStatement;
    private final SharedSQLiteStatement deleteAllHistoryStatement;
    private final SharedSQLiteStatement deleteAllLastBlocksStatement;
    private final SharedSQLiteStatement deleteHistoryStatement;
    private final SharedSQLiteStatement deleteHistoryItemStatement;

    public HistoryDaoImpl(RoomDatabase roomDatabase)
    {
        database = roomDatabase;
        historyInsertionAdapter = new HistoryInsertionAdapter(this, roomDatabase);
        lastBlockInsertionAdapter = new LastBlockHistoryInsertionAdapter(this, roomDatabase);
        deleteLastBlockStatement = new DeleteLastBlockHistoryByWalletQuery(this, roomDatabase);
        deleteAllHistoryStatement = new DeleteAllHistoryQuery(this, roomDatabase);
        deleteAllLastBlocksStatement = new DeleteAllLastBlockHistoryQuery(this, roomDatabase);
        deleteHistoryStatement = new DeleteHistoryByWalletQuery(this, roomDatabase);
        deleteHistoryItemStatement = new DeleteHistoryBySignatureAndWalletQuery(this, roomDatabase);
    }

    public static List<Class<?>> getRequiredConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public List<HistoryEntry> findHistoryByWallet(String address)
    {
        // The order by time desc returns the newest item first. LIKE ignores ASCII case and lets %
        // or _ in the address act as wildcards.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from history where walletAddress like ? order by time desc", 1);
        // A null address binds NULL, which matches no row, so the method returns an empty list
        // rather than null.
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<HistoryEntry> entries;
        try {
            int indexOfUserSignature = CursorUtil.getColumnIndexOrThrow(cursor, "userSignature");
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int indexOfHistoryItem = CursorUtil.getColumnIndexOrThrow(cursor, "historyItem");
            // The list is sized to the row count so it does not have to grow while it fills.
            entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                HistoryEntry entry = new HistoryEntry();
                if (cursor.isNull(indexOfUserSignature)) {
                    entry.userSignature = null;
                } else {
                    entry.userSignature = cursor.getString(indexOfUserSignature);
                }
                if (cursor.isNull(indexOfWalletAddress)) {
                    entry.walletAddress = null;
                } else {
                    entry.walletAddress = cursor.getString(indexOfWalletAddress);
                }
                // time maps to a primitive long, so unlike the text columns it gets no null check.
                entry.time = cursor.getLong(indexOfTime);
                if (cursor.isNull(indexOfHistoryItem)) {
                    entry.historyItem = null;
                } else {
                    entry.historyItem = cursor.getString(indexOfHistoryItem);
                }
                entries.add(entry);
            }
        } finally {
            // The cursor is closed and the query released even if a column lookup throws, for
            // example when a column is missing.
            cursor.close();
            query.release();
        }
        return entries;
    }

    @Override
    public void insertHistoryItems(List<HistoryEntry> items)
    {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All items are inserted under one transaction, so if any insert throws, the whole
            // batch is rolled back.
            historyInsertionAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertHistoryItem(HistoryEntry item)
    {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Follows the same transaction pattern as the batch insert, for a single item.
            historyInsertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertLastBlockHistory(LastBlockEntry entry)
    {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The transaction commits only if this insert returns without throwing.
            lastBlockInsertionAdapter.insert(entry);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteHistoryByWallet(String address)
    {
        database.assertNotSuspendingTransaction();
        // acquire hands out a compiled statement shared by all callers of this DAO, so it must be
        // released in the finally block below.
        SupportSQLiteStatement stmt = deleteHistoryStatement.acquire();
        if (address == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, address);
        }
        database.beginTransaction();
        try {
            // Removes every row whose address equals the given one; only the finders match with like.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after endTransaction, so it goes back to the pool even
            // when the delete throws.
            deleteHistoryStatement.release(stmt);
        }
    }

    @Override
    public LastBlockEntry findLastBlockHistory(String address)
    {
        // Only the first matching row is read below. LIKE follows the same case and wildcard rules
        // as in findHistoryByWallet.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from lastBlockHistory where walletAddress like ?", 1);
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        database.assertNotSuspendingTransaction();
        // entry stays null when no row matches, and the method then returns that null.
        LastBlockEntry entry = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfLastBlockTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastBlockTime");
            if (cursor.moveToFirst()) {
                entry = new LastBlockEntry();
                if (cursor.isNull(indexOfWalletAddress)) {
                    entry.walletAddress = null;
                } else {
                    entry.walletAddress = cursor.getString(indexOfWalletAddress);
                }
                // lastBlockTime is a primitive long and, like time in history rows, is read
                // without a null check.
                entry.lastBlockTime = cursor.getLong(indexOfLastBlockTime);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return entry;
    }

    @Override
    public void deleteLastBlockHistoryByWallet(String address)
    {
        database.assertNotSuspendingTransaction();
        // Follows the same acquire, bind, transaction and release order as deleteHistoryByWallet,
        // against the lastBlockHistory table.
        SupportSQLiteStatement stmt = deleteLastBlockStatement.acquire();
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
            deleteLastBlockStatement.release(stmt);
        }
    }
}
