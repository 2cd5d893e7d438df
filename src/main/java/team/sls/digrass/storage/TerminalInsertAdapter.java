/*
 * Binds a TerminalEntry to Room's INSERT OR REPLACE for the terminals table, so insertTerminal and
 * insertTerminals replace a row that conflicts on a unique column instead of failing.
 */
package team.sls.digrass.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class TerminalInsertAdapter extends EntityInsertionAdapter<TerminalEntry>
{
    final TerminalDaoImpl daoImpl;

    TerminalInsertAdapter(TerminalDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "INSERT OR REPLACE INTO `terminals` (`walletAddress`,`validatorPrivateKey`,`validatorCertificate`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, TerminalEntry entry)
    {
        // Parameters follow the column list: 1 is the address as text, 2 the private key and 3 the
        // certificate, both as blobs, and each is bound as SQL NULL when its field is null.
        if (entry.walletAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entry.walletAddress);
        }
        byte[] validatorPrivateKey = entry.validatorPrivateKey;
        if (validatorPrivateKey == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, validatorPrivateKey);
        }
        byte[] validatorCertificate = entry.validatorCertificate;
        if (validatorCertificate == null) {
            statement.bindNull(3);
        } else {
            statement.bindBlob(3, validatorCertificate);
        }
    }
}
