/*
 * Gives Room the shared statement that deletes notifications rows whose walletAddress exactly
 * equals one bound parameter, with no LIKE case folding or wildcards.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NotificationDeleteByAddress extends SharedSQLiteStatement
{
    final NotificationDaoImpl daoImpl;

    NotificationDeleteByAddress(NotificationDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from notifications where walletAddress = ?";
    }
}
