/*
 * Declares the reads and writes on received_checks that ReceivedCheckDaoImpl carries out,
 * including deleting a given list of checks.
 */
package team.sls.digrass.storage.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ReceivedCheckDao {
    /**
     * The match uses LIKE, so % and _ in the argument act as wildcards.
     */
    @Query("select * from received_checks where walletAddress like :walletAddress")
    List<ReceivedCheck> findByWalletAddress(String walletAddress);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<ReceivedCheck> checks);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(ReceivedCheck check);

    /**
     * Each row is found by its three key fields alone.
     */
    @Delete
    void deleteAll(List<ReceivedCheck> checks);

    @Query("delete from received_checks where walletAddress = :walletAddress")
    void deleteByWalletAddress(String walletAddress);
}
