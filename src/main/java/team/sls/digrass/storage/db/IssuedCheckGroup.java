package team.sls.digrass.storage.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "issued_check_groups")
public class IssuedCheckGroup {
    // An id of 0 lets SQLite assign one on insert.
    @PrimaryKey(autoGenerate = true)
    public long id = 0;

    /**
     * Defaults to empty. It is matched exactly (=) when groups are deleted.
     */
    public String walletAddress = "";
}
