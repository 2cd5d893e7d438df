/*
 * Binds an AccountEntry to Room's INSERT OR REPLACE for the accounts table, so a row that
 * conflicts on a unique column is replaced instead of raising an error.
 */
package team.sls.digrass.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class AccountInsertAdapter extends EntityInsertionAdapter<AccountEntry>
{
    final AccountDaoImpl daoImpl;

    AccountInsertAdapter(AccountDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "INSERT OR REPLACE INTO `accounts` (`walletAddress`,`account`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AccountEntry entry)
    {
        // Null fields are bound as SQL NULL. Parameter 1 is the address and parameter 2 is the
        // account bytes, bound as a blob.
        if (entry.walletAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entry.walletAddress);
        }
        byte[] account = entry.account;
        if (account == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, account);
        }
    }
}
