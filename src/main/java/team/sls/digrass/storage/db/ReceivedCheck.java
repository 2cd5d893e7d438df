package team.sls.digrass.storage.db;

import androidx.room.Entity;

import app.crypto.ByteBlock;
import app.card.DCheck;
import team.sls.digrass.checks.Check;

@Entity(tableName = "received_checks", primaryKeys = {"walletAddress", "checkBookId", "checkNumber"})
public class ReceivedCheck {
    public String walletAddress = "";
    public String checkBookId = "";
    public long checkNumber = 0;
    public String status;
    public String type;
    // Encoded check data.
    public byte[] dCheck;
    public long groupId;

    public ReceivedCheck() {
    }

    // status and type must be names that valueOf accepts, since fillFrom stores them with
    // toString, and dCheck must hold bytes that DCheck.parse can read.
    public Check toDomain() {
        DCheck dc = new DCheck();
        dc.parse(ByteBlock.wrap(dCheck));
        Check check = new Check(dc, Check.CheckStatus.valueOf(status), Check.CheckType.valueOf(type));
        check.groupId = groupId;
        return check;
    }

    public void fillFrom(ByteBlock owner, Check check) {
        walletAddress = owner.toHex();
        checkBookId = check.data.checkBookId.toHex();
        checkNumber = check.data.checkNumber;
        status = check.status.toString();
        type = check.type.toString();
        dCheck = check.data.encode().toByteArray();
        groupId = check.groupId;
    }
}
