/*
 * Binds a NotificationEntry to Room's INSERT OR REPLACE for the notifications table, replacing any
 * row that conflicts on a unique column.
 */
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
        return "INSERT OR REPLACE INTO `notifications` (`walletAddress`,`hasUpdates`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, NotificationEntry item)
    {
        if (item.walletAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, item.walletAddress);
        }
        // The flag is stored as 1 or 0, and the DAO reads it back with any non-zero value meaning
        // true.
        statement.bindLong(2, item.hasUpdates ? 1 : 0);
    }
}
