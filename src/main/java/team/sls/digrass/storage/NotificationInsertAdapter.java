package team.sls.digrass.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class NotificationInsertAdapter extends EntityInsertionAdapter<NotificationEntry>
{
    final NotificationDaoImpl daoImpl;

    NotificationInsertAdapter(NotificationDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        // OR REPLACE drops any conflicting row before writing, so inserting for an existing wallet
        // overwrites that row.
        return "INSERT OR REPLACE INTO `notifications` (`walletAddress`,`hasUpdates`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stemt, NotificationEntry item)
    {
        if (item.walletAddress == null) {
            stemt.bindNull(1);
        } else {
            stemt.bindString(1, item.walletAddress);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stemt.bindLong(2, (long) (item.hasUpdates ? 1 : 0));
    }
}
