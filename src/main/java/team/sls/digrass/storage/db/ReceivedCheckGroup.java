package team.sls.digrass.storage.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row per received check group; insertAndGetId hands back its id.
 */
@Entity(tableName = "received_check_groups")
public class ReceivedCheckGroup {
    // An id of 0 lets SQLite assign one on insert.
    @PrimaryKey(autoGenerate = true)
    public long id = 0;

    public String walletAddress = "";
}
