/*
 * Concrete Room database for WalletDatabase. createOpenHelper wires the SQLite open helper to a
 * RoomOpenHelper that is given a WalletDatabaseCallback. createInvalidationTracker registers the
 * fourteen tables that observers can watch, and clearAllTables empties those same tables in one
 * transaction. Each DAO accessor builds its implementation on first use, with double-checked
 * locking on this object, and caches it in a volatile field, so all callers share one DAO instance
 * per type. callbacks() and open() expose protected RoomDatabase state to the callback class.
 */
package team.sls.digrass.storage;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import team.sls.digrass.storage.db.IssuedCheckDao;
import team.sls.digrass.storage.db.IssuedCheckDaoImpl;
import team.sls.digrass.storage.db.IssuedCheckGroupDao;
import team.sls.digrass.storage.db.IssuedCheckGroupDaoImpl;
import team.sls.digrass.storage.db.ReceivedCheckDao;
import team.sls.digrass.storage.db.ReceivedCheckDaoImpl;
import team.sls.digrass.storage.db.ReceivedCheckGroupDao;
import team.sls.digrass.storage.db.ReceivedCheckGroupDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WalletDatabase_Impl extends WalletDatabase {
  // Each DAO field is volatile, so a thread that sees it non-null also sees the fully built DAO;
  // it is only written inside synchronized(this).
  private volatile WalletDao _walletDao;

  private volatile EmvWalletRelationDao _emvWalletRelationDao;

  private volatile AccountDao _accountDao;

  private volatile BalanceDao _balanceDao;

  private volatile NotificationDao _notificationDao;

  private volatile HistoryDao _historyDao;

  private volatile CounterpartyDao _counterpartyDao;

  private volatile CardDao _cardDao;

  private volatile ReceivedCheckDao _receivedCheckDao;

  private volatile ReceivedCheckGroupDao _receivedCheckGroupDao;

  private volatile IssuedCheckDao _issuedCheckDao;

  private volatile IssuedCheckGroupDao _issuedCheckGroupDao;

  private volatile TerminalDao _terminalDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // RoomOpenHelper receives the configuration, a WalletDatabaseCallback for this database and
    // two fixed strings; the SQLite helper calls it on create, upgrade and open.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new WalletDatabaseCallback(this, 5), "100e2f08d4f6b646511156eea08cd9f4", "21c879e82fea2b5289e0ed36fd735242");
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _builder.name(config.name).callback(_openCallback);
    // The helper itself comes from config's factory, so the SQLite implementation is whatever the
    // builder configured; this method only names the database and attaches the callback.
    return config.sqliteOpenHelperFactory.create(_builder.build());
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so no shadow tables or views are tracked, only the plain tables listed
    // below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables the DAOs query. A table left out here never triggers
    // invalidation, so observers of it would not be notified.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "wallets","emvWalletRelations","accounts","balances","notifications","history","lastBlockHistory","counterparties","cards","received_checks","issued_checks","terminals","received_check_groups","issued_check_groups");
  }

  // Keys are DAO interfaces and values come from a static method of the matching implementation.
  // CardDao pairs with CardDaoImpl and HistoryDao with HistoryDaoImpl, because those are the
  // classes the accessors build. The shown implementations return empty lists.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WalletDao.class, WalletDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EmvWalletRelationDao.class, EmvWalletRelationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AccountDao.class, AccountDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BalanceDao.class, BalanceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CounterpartyDao.class, CounterpartyDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CardDao.class, CardDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReceivedCheckDao.class, ReceivedCheckDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReceivedCheckGroupDao.class, ReceivedCheckGroupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IssuedCheckDao.class, IssuedCheckDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IssuedCheckGroupDao.class, IssuedCheckGroupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TerminalDao.class, TerminalDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // RoomDatabase keeps these protected; WalletDatabaseCallback reaches them through this class.
  List<? extends RoomDatabase.Callback> callbacks() {
    return mCallbacks;
  }

  // Stores the opened connection as mDatabase, then sets up the invalidation tracker on it; the
  // tracker setup needs this connection, so the two lines stay in this order.
  void open(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  // Empties every table in one transaction, leaving the schema and room_master_table in place.
  @Override
  public void clearAllTables() {
    // Room's assertNotMainThread throws when this runs on the main thread, unless the builder
    // allowed main-thread queries.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Room's beginTransaction works on the same writable database fetched above, so the fourteen
    // DELETEs commit together or, if one throws, none do.
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `wallets`");
      _db.execSQL("DELETE FROM `emvWalletRelations`");
      _db.execSQL("DELETE FROM `accounts`");
      _db.execSQL("DELETE FROM `balances`");
      _db.execSQL("DELETE FROM `notifications`");
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `lastBlockHistory`");
      _db.execSQL("DELETE FROM `counterparties`");
      _db.execSQL("DELETE FROM `cards`");
      _db.execSQL("DELETE FROM `received_checks`");
      _db.execSQL("DELETE FROM `issued_checks`");
      _db.execSQL("DELETE FROM `terminals`");
      _db.execSQL("DELETE FROM `received_check_groups`");
      _db.execSQL("DELETE FROM `issued_check_groups`");
      // Reached only if every DELETE succeeded; without it, endTransaction rolls all of them back.
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  // The fast path reads the volatile field without locking. The second null check inside
  // synchronized(this) stops two racing threads from each building a DAO. For example, threads A
  // and B both see null, A takes the lock and builds AccountDaoImpl, then B takes it, finds the
  // field set, and returns A's instance.
  @Override
  public AccountDao accountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      // Every accessor locks on this same object, so building one DAO briefly blocks first calls
      // to the others.
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDaoImpl(this);
        }
        return _accountDao;
      }
    }
  }

  // Same double-checked pattern as accountDao, caching one BalanceDaoImpl.
  @Override
  public BalanceDao balanceDao() {
    if (_balanceDao != null) {
      return _balanceDao;
    } else {
      synchronized(this) {
        if(_balanceDao == null) {
          _balanceDao = new BalanceDaoImpl(this);
        }
        return _balanceDao;
      }
    }
  }

  // Builds a CardDaoImpl, the class that implements CardDao.
  @Override
  public CardDao cardDao() {
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDaoImpl(this);
        }
        return _cardDao;
      }
    }
  }

  // One CounterpartyDaoImpl per database, built under the instance lock on the first call.
  @Override
  public CounterpartyDao counterpartyDao() {
    if (_counterpartyDao != null) {
      return _counterpartyDao;
    } else {
      synchronized(this) {
        if(_counterpartyDao == null) {
          _counterpartyDao = new CounterpartyDaoImpl(this);
        }
        return _counterpartyDao;
      }
    }
  }

  // Builds and caches the EmvWalletRelationDaoImpl on first call in the same way.
  @Override
  public EmvWalletRelationDao emvWalletRelationDao() {
    if (_emvWalletRelationDao != null) {
      return _emvWalletRelationDao;
    } else {
      synchronized(this) {
        if(_emvWalletRelationDao == null) {
          _emvWalletRelationDao = new EmvWalletRelationDaoImpl(this);
        }
        return _emvWalletRelationDao;
      }
    }
  }

  // Builds HistoryDaoImpl, the HistoryDao implementation.
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }

  // Caches one ReceivedCheckDaoImpl, built under the instance lock on the first call.
  @Override
  public ReceivedCheckDao receivedCheckDao() {
    if (_receivedCheckDao != null) {
      return _receivedCheckDao;
    } else {
      synchronized(this) {
        if(_receivedCheckDao == null) {
          _receivedCheckDao = new ReceivedCheckDaoImpl(this);
        }
        return _receivedCheckDao;
      }
    }
  }

  // Caches one ReceivedCheckGroupDaoImpl, built on first use under the lock.
  @Override
  public ReceivedCheckGroupDao receivedCheckGroupDao() {
    if (_receivedCheckGroupDao != null) {
      return _receivedCheckGroupDao;
    } else {
      synchronized(this) {
        if(_receivedCheckGroupDao == null) {
          _receivedCheckGroupDao = new ReceivedCheckGroupDaoImpl(this);
        }
        return _receivedCheckGroupDao;
      }
    }
  }

  // Caches one IssuedCheckDaoImpl, built on first use under the lock.
  @Override
  public IssuedCheckDao issuedCheckDao() {
    if (_issuedCheckDao != null) {
      return _issuedCheckDao;
    } else {
      synchronized(this) {
        if(_issuedCheckDao == null) {
          _issuedCheckDao = new IssuedCheckDaoImpl(this);
        }
        return _issuedCheckDao;
      }
    }
  }

  // Caches one IssuedCheckGroupDaoImpl, built on first use under the lock.
  @Override
  public IssuedCheckGroupDao issuedCheckGroupDao() {
    if (_issuedCheckGroupDao != null) {
      return _issuedCheckGroupDao;
    } else {
      synchronized(this) {
        if(_issuedCheckGroupDao == null) {
          _issuedCheckGroupDao = new IssuedCheckGroupDaoImpl(this);
        }
        return _issuedCheckGroupDao;
      }
    }
  }

  // Caches one NotificationDaoImpl, built on first use under the lock.
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  // Caches one TerminalDaoImpl, built on first use under the lock.
  @Override
  public TerminalDao terminalDao() {
    if (_terminalDao != null) {
      return _terminalDao;
    } else {
      synchronized(this) {
        if(_terminalDao == null) {
          _terminalDao = new TerminalDaoImpl(this);
        }
        return _terminalDao;
      }
    }
  }

  // Caches one WalletDaoImpl, built on first use under the lock.
  @Override
  public WalletDao walletDao() {
    if (_walletDao != null) {
      return _walletDao;
    } else {
      synchronized(this) {
        if(_walletDao == null) {
          _walletDao = new WalletDaoImpl(this);
        }
        return _walletDao;
      }
    }
  }
}
