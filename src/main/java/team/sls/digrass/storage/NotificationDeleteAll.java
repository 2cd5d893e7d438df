/*
 * Gives Room the statement that removes every row of the notifications table, compiled once and
 * shared through SharedSQLiteStatement.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NotificationDeleteAll extends SharedSQLiteStatement
{
    final NotificationDaoImpl daoImpl;

    NotificationDeleteAll(NotificationDaoImpl daoImpl, RoomDatabase database)
    {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery()
    {
        return "delete from notifications";
    }
}
