package team.sls.digrass.storage.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds IssuedCheck fields to the insert. A row whose composite key already exists is dropped
 * without error.
 */
class IssuedCheckInsertionAdapter extends EntityInsertionAdapter<IssuedCheck> {
  final IssuedCheckDaoImpl dao;

  IssuedCheckInsertionAdapter(IssuedCheckDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  /**
   * Bind the values in entity to a SQL Insert statement.
   *
   * @param statement SQLite statement to bind values on
   * @param entity    entity where values will be read from
   */
  @Override
  public void bind(SupportSQLiteStatement statement, IssuedCheck entity) {
    // Bind indexes follow the column order in createQuery. Reordering either side shifts every
    // value into the wrong column.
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
    // The primitive columns are bound directly and are never null.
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
  }

  /**
   * Create the SQL query that inserts an entity instance.
   *
   * @return INSERT query
   */
  @Override
  public String createQuery() {
    return "INSERT OR IGNORE INTO `issued_checks` (`walletAddress`,`checkBookId`,`checkNumber`,`status`,`type`,`dCheck`,`groupId`) VALUES (?,?,?,?,?,?,?)";
  }
}
