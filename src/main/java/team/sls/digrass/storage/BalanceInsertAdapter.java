/*
 * Binds a Balance to Room's INSERT OR REPLACE for the balances table, so a row that conflicts on a
 * unique column is replaced instead of raising an error.
 */
package team.sls.digrass.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class BalanceInsertAdapter extends EntityInsertionAdapter<Balance>
{
    final BalanceDaoImpl daoImpl;

    BalanceInsertAdapter(BalanceDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "INSERT OR REPLACE INTO `balances` (`walletAddress`,`balanceInfo`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Balance entry)
    {
        // Null fields are bound as SQL NULL. Unlike the account blob, balanceInfo is bound as text
        // in parameter 2.
        if (entry.walletAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entry.walletAddress);
        }
        if (entry.balanceInfo == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entry.balanceInfo);
        }
    }
}
