package team.sls.digrass.storage.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Rewrites the row found by its composite key. If no row matches, nothing changes and nothing
 * throws.
 */
class IssuedCheckUpdateAdapter extends EntityDeletionOrUpdateAdapter<IssuedCheck> {
  final IssuedCheckDaoImpl dao;

  IssuedCheckUpdateAdapter(IssuedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  /**
   * Create the SQL query that updates an entity instance.
   *
   * @return UPDATE query
   */
  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `issued_checks` SET `walletAddress` = ?,`checkBookId` = ?,`checkNumber` = ?,`status` = ?,`type` = ?,`dCheck` = ?,`groupId` = ? WHERE `walletAddress` = ? AND `checkBookId` = ? AND `checkNumber` = ?";
  }

  /**
   * Bind the values in entity to a SQL Update statement.
   *
   * @param statement SQLite statement to bind values on
   * @param entity    entity where values will be read from
   */
  @Override
  public void bind(SupportSQLiteStatement statement, IssuedCheck entity) {
    // Indexes 1 to 7 follow the SET column order in createQuery.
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
    if (entity.status == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.status);
    }
    if (entity.type == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.type);
    }
    if (entity.dCheck == null) {
      statement.bindNull(6);
    } else {
      statement.bindBlob(6, entity.dCheck);
    }
    statement.bindLong(7, entity.groupId);
    // Indexes 8 to 10 repeat the key for the WHERE clause, so an update never moves a row to a
    // different key.
    if (entity.walletAddress == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.walletAddress);
    }
    if (entity.checkBookId == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.checkBookId);
    }
    statement.bindLong(10, entity.checkNumber);
  }
}
