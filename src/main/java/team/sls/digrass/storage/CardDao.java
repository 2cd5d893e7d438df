package team.sls.digrass.storage;

import java.util.List;

/**
 * Storage operations on CardEntity rows, looked up and deleted by wallet address.
 */
interface CardDao {

    CardEntity findByWalletAddress(String walletAddress);

    void insertAll(List<CardEntity> cardEntities);

    void insert(CardEntity cardEntity);

    void updateState(byte[] state, String walletAddress);

    void deleteByWalletAddress(String walletAddress);

}
