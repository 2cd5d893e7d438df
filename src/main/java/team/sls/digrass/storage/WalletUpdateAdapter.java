/*
 * Binds a CardWrapper to Room's UPDATE OR ABORT on the wallets table. A constraint violation
 * aborts the statement, undoes its changes and raises an error.
 */
package team.sls.digrass.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class WalletUpdateAdapter extends EntityDeletionOrUpdateAdapter<CardWrapper>
{
    final WalletDaoImpl daoImpl;

    WalletUpdateAdapter(WalletDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "UPDATE OR ABORT `wallets` SET `address` = ?,`pam` = ?,`phone` = ?,`privateKey` = ? WHERE `address` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, CardWrapper wrap)
    {
        // Placeholders 1 to 4 take walletAddress, phone, label and state in that order, with nulls
        // bound as SQL NULL.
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
        // The fifth placeholder is the WHERE key and reuses walletAddress, so the row is found by
        // the same address it writes. An entry whose address matches no row updates nothing.
        if (wrap.walletAddress == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, wrap.walletAddress);
        }
    }
}
