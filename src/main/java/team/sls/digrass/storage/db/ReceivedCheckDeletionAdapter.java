package team.sls.digrass.storage.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Deletes one row per entity by exact composite key. An entity with no matching row is skipped
 * without error.
 */
class ReceivedCheckDeletionAdapter extends EntityDeletionOrUpdateAdapter<ReceivedCheck> {
  final ReceivedCheckDaoImpl dao;

  ReceivedCheckDeletionAdapter(ReceivedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  /**
   * Create the SQL query that deletes an entity instance.
   *
   * @return DELETE query
   */
  @Override
  public String createQuery() {
    return "DELETE FROM `received_checks` WHERE `walletAddress` = ? AND `checkBookId` = ? AND `checkNumber` = ?";
  }

  /**
   * Bind the values in entity to a SQL Delete statement.
   *
   * @param statement SQLite statement to bind values on
   * @param entity    entity where values will be read from
   */
  @Override
  public void bind(SupportSQLiteStatement statement, ReceivedCheck entity) {
    // A null key part binds NULL, which equals nothing, so such an entity deletes no row.
    if (entity.walletAddress == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.walletAddress);
    }
    if (entity.checkBookId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.checkBookId);
    }
    statement.bindLong(3, entity.checkNumber);
  }
}
