/*
 * Declares the reads and writes on issued_checks that IssuedCheckDaoImpl carries out.
 */
package team.sls.digrass.storage.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface IssuedCheckDao {
    /**
     * The match uses LIKE, so % and _ in the argument act as wildcards.
     */
    @Query("select * from issued_checks where walletAddress like :walletAddress")
    List<IssuedCheck> findByWalletAddress(String walletAddress);

    /**
     * A row whose key already exists is skipped, not overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<IssuedCheck> checks);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(IssuedCheck check);

    @Query("delete from issued_checks where walletAddress = :walletAddress")
    void deleteByWalletAddress(String walletAddress);
}
