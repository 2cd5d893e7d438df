/*
 * Binds a CardWrapper to Room's INSERT OR REPLACE for the wallets table, so a row that conflicts
 * on a unique column is replaced instead of raising an error.
 */
package team.sls.digrass.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class WalletInsertAdapter extends EntityInsertionAdapter<CardWrapper>
{
    final WalletDaoImpl daoImpl;

    WalletInsertAdapter(WalletDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "INSERT OR REPLACE INTO `wallets` (`address`,`pam`,`phone`,`privateKey`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, CardWrapper wrap)
    {
        // The fields fill the four placeholders in order: walletAddress, phone, label, then state
        // as a blob. Any null field is bound as SQL NULL.
        if (wrap.walletAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, wrap.walletAddress);
        }
        if (wrap.phone == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, wrap.phone);
        }
        if (wrap.label == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, wrap.label);
        }
        if (wrap.state == null) {
            statement.bindNull(4);
        } else {
            statement.bindBlob(4, wrap.state);
        }
    }
}
