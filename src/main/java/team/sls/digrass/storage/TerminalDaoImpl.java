/*
 * Reads, replaces and deletes rows of the terminals table through Room, each row tying a wallet
 * address to a validator private key and certificate stored as blobs. The constructor builds the
 * insertion adapter and the shared delete statements on one RoomDatabase. getTerminal maps the
 * first LIKE match into a TerminalEntry. insertTerminal, insertTerminals and deleteTerminal each
 * run in a transaction that commits only if the statement returns, and every method first asserts
 * there is no suspending transaction.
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

public final class TerminalDaoImpl implements TerminalDao
{
    private final RoomDatabase database;
    private final EntityInsertionAdapter<TerminalEntry> terminalInsertionAdapter;
    private final SharedSQLiteStatement deleteTerminalStatement;
    private final SharedSQLiteStatement deleteAllTerminalsStatement;

    public TerminalDaoImpl(RoomDatabase roomDatabase)
    {
        super();
        database = roomDatabase;
        terminalInsertionAdapter = new TerminalInsertAdapter(this, roomDatabase);
        deleteTerminalStatement = new TerminalDeleteByAddress(this, roomDatabase);
        deleteAllTerminalsStatement = new TerminalDeleteAll(this, roomDatabase);
    }

    public static List<Class<?>> getRequiredConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public TerminalEntry getTerminal(String address)
    {
        TerminalEntry entry = null;
        // LIKE ignores ASCII case and treats % or _ in the address as wildcards, while
        // deleteTerminal matches with =.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from terminals where walletAddress LIKE ?", 1);
        // A null address binds NULL, which matches no row, so the method returns null.
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            int indexOfWalletAddress = CursorUtil.getColumnIndexOrThrow(cursor, "walletAddress");
            int indexOfValidatorPrivateKey = CursorUtil.getColumnIndexOrThrow(cursor, "validatorPrivateKey");
            int indexOfValidatorCertificate = CursorUtil.getColumnIndexOrThrow(cursor, "validatorCertificate");
            // Only the first match is mapped, and there is no order by, so when several rows
            // match, SQLite decides which one that is.
            if (cursor.moveToFirst()) {
                entry = new TerminalEntry();
                if (cursor.isNull(indexOfWalletAddress)) {
                    entry.walletAddress = null;
                } else {
                    entry.walletAddress = cursor.getString(indexOfWalletAddress);
                }

                // The key and certificate come back as raw byte arrays, or null when the stored
                // column is NULL.
                if (cursor.isNull(indexOfValidatorPrivateKey)) {
                    entry.validatorPrivateKey = null;
                } else {
                    entry.validatorPrivateKey = cursor.getBlob(indexOfValidatorPrivateKey);
                }

                if (cursor.isNull(indexOfValidatorCertificate)) {
                    entry.validatorCertificate = null;
                } else {
                    entry.validatorCertificate = cursor.getBlob(indexOfValidatorCertificate);
                }
            }

            return entry;
        } finally {
            // The cursor is closed and the query released even when a column lookup throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertTerminals(List<TerminalEntry> terminals)
    {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure on any entry rolls all of
            // them back; an empty list writes nothing.
            this.terminalInsertionAdapter.insert(terminals);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insertTerminal(TerminalEntry terminal)
    {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.terminalInsertionAdapter.insert(terminal);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteTerminal(String address)
    {
        this.database.assertNotSuspendingTransaction();
        // Acquires the shared compiled delete, which is released in the finally block after the
        // transaction, on success or failure.
        SupportSQLiteStatement stmt = this.deleteTerminalStatement.acquire();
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
            this.deleteTerminalStatement.release(stmt);
        }
    }
}
