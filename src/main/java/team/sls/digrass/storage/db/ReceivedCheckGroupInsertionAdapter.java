package team.sls.digrass.storage.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class ReceivedCheckGroupInsertionAdapter extends EntityInsertionAdapter<ReceivedCheckGroup> {
  final ReceivedCheckGroupDaoImpl dao;

  ReceivedCheckGroupInsertionAdapter(ReceivedCheckGroupDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  /**
   * Create the SQL query that inserts an entity instance.
   *
   * @return INSERT query
   */
  @Override
  public String createQuery() {
    // nullif turns an id of 0 into NULL, so SQLite assigns the next rowid. Any other id is stored
    // as given.
    return "INSERT OR IGNORE INTO `received_check_groups` (`id`,`walletAddress`) VALUES (nullif(?, 0),?)";
  }

  /**
   * Bind the values in entity to a SQL Insert statement.
   *
   * @param statement SQLite statement to bind values on
   * @param entity    entity where values will be read from
   */
  @Override
  public void bind(SupportSQLiteStatement statement, ReceivedCheckGroup entity) {
    // Index 1 is the id and index 2 the address, matching createQuery.
    statement.bindLong(1, entity.id);
    if (entity.walletAddress == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.walletAddress);
    }
  }
}
