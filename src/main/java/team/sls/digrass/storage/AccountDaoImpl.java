/*
 * Reads, replaces and deletes rows of the accounts table through Room, each row keyed by a wallet
 * address and holding the account as a blob. The constructor builds the insertion adapter and the
 * shared delete statements on one RoomDatabase. getAccount runs a LIKE query and maps the first
 * row into an AccountEntry. insertAccount and deleteAccount each run in their own transaction, and
 * every method first asserts it is not inside a suspending transaction.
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

import java.util.Collections;
import java.util.List;

public final class AccountDaoImpl implements AccountDao
{
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AccountEntry> accountInsertionAdapter;
    private final SharedSQLiteStatement deleteAccountStatement;
    private final SharedSQLiteStatement deleteAllAccountsStatement;

    public AccountDaoImpl(RoomDatabase roomDatabase)
    {
        super();
        database = roomDatabase;
        accountInsertionAdapter = new AccountInsertAdapter(this, roomDatabase);
        deleteAccountStatement = new AccountDeleteByAddress(this, roomDatabase);
        deleteAllAccountsStatement = new AccountDeleteAll(this, roomDatabase);
    }

    public static List<Class<?>> getRequiredConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public AccountEntry getAccount(String address)
    {
        AccountEntry entry = null;
        // LIKE ignores ASCII letter case and treats % and _ in the address as wildcards, so a
        // lookup can match rows that the = in the delete statement would not.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from accounts where walletAddress like ?", 1);
        // A null address binds SQL NULL, and LIKE NULL never matches, so the method then returns
        // null.
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        this.database.assertNotSuspendingTransaction();

        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");

            // Only the first row is mapped, and the query has no order by, so when several rows
            // match, SQLite decides which one is returned.
            if (cursor.moveToFirst()) {
                entry = new AccountEntry();
                if (cursor.isNull(indexOfWalletAddress)) {
                    entry.walletAddress = null;
                } else {
                    entry.walletAddress = cursor.getString(indexOfWalletAddress);
                }

                if (cursor.isNull(indexOfAccount)) {
                    entry.account = null;
                } else {
                    entry.account = cursor.getBlob(indexOfAccount);
                }
            }

            return entry;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertAccount(AccountEntry account)
    {
        long rowId;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            rowId = this.accountInsertionAdapter.insertAndReturnId(account);
            // The transaction is marked successful only after the insert returns; if the insert
            // throws, endTransaction rolls it back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return rowId;
    }

    @Override
    public void deleteAccount(String address)
    {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteAccountStatement.acquire();
        if (address == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, address);
        }

        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The shared statement goes back to its pool after the transaction ends, whether it
            // succeeded or failed.
            this.deleteAccountStatement.release(stmt);
        }
    }
}
