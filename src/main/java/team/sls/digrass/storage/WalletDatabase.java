/*
 * Declares the Room database as one DAO accessor per table group. WalletDatabase_Impl supplies
 * each accessor by building the matching implementation on first use and returning that same
 * instance on every later call.
 */
package team.sls.digrass.storage;

import team.sls.digrass.storage.db.IssuedCheckDao;
import team.sls.digrass.storage.db.IssuedCheckGroupDao;
import team.sls.digrass.storage.db.ReceivedCheckDao;
import team.sls.digrass.storage.db.ReceivedCheckGroupDao;

abstract class WalletDatabase extends androidx.room.RoomDatabase {
  public abstract WalletDao walletDao();

  public abstract EmvWalletRelationDao emvWalletRelationDao();

  public abstract AccountDao accountDao();

  public abstract BalanceDao balanceDao();

  public abstract NotificationDao notificationDao();

  public abstract HistoryDao historyDao();

  public abstract CounterpartyDao counterpartyDao();

  public abstract CardDao cardDao();

  public abstract ReceivedCheckDao receivedCheckDao();

  public abstract ReceivedCheckGroupDao receivedCheckGroupDao();

  public abstract IssuedCheckDao issuedCheckDao();

  public abstract IssuedCheckGroupDao issuedCheckGroupDao();

  public abstract TerminalDao terminalDao();
}
