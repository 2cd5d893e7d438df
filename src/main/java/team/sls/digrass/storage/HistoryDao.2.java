package team.sls.digrass.storage;

import java.util.List;

/**
 * Reads and writes wallet history and the last block time kept for each wallet.
 */
public interface HistoryDao
{
    List<HistoryEntry> findHistoryByWallet(String address);

    void insertHistoryItems(List<HistoryEntry> items);

    void insertHistoryItem(HistoryEntry item);

    void insertLastBlockHistory(LastBlockEntry lbe);

    void deleteHistoryByWallet(String address);

    LastBlockEntry findLastBlockHistory(String address);

    void deleteLastBlockHistoryByWallet(String address);
}
