package team.sls.digrass.storage;

import java.util.List;

/**
 * Implemented by HistoryDaoImpl. It covers the history and lastBlockHistory tables, each with its own
 * inserts and deletes.
 */
interface HistoryDao {

  List<HistoryEntry> findHistoryByWallet(String walletAddress);

  void insertHistoryItems(List<HistoryEntry> items);

  void insertHistoryItem(HistoryEntry item);

  void insertLastBlockHistory(LastBlockEntry entry);

  void deleteHistoryByWallet(String walletAddress);

  LastBlockEntry findLastBlockHistory(String walletAddress);

  void deleteLastBlockHistoryByWallet(String walletAddress);
}
