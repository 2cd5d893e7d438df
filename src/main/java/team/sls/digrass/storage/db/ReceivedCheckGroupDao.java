/*
 * Declares two operations: inserting a received check group to get its new row id, and deleting a
 * wallet's groups by exact address.
 */
package team.sls.digrass.storage.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface ReceivedCheckGroupDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertAndGetId(ReceivedCheckGroup group);

    @Query("delete from received_check_groups where walletAddress = :walletAddress")
    void deleteByWalletAddress(String walletAddress);
}
