package team.sls.digrass.storage;

import java.util.List;

/**
 * Storage operations on CardEntity rows, looked up and deleted by name.
 */
interface AccountDao2 {

    CardEntity findByName(String name);

    void insertAll(List<CardEntity> cardEntities);

    void insert(CardEntity cardEntity);

    void saveKey(byte[] keyBytes,String key);

    void deleteByName(String name);

}
