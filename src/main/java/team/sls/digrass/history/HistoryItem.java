/*
 * Holds one transaction history entry in public mutable fields and converts it to and from a
 * ParamMap, so the entry can travel between screens as a string. toJson and fromJson must use
 * identical keys. The status is stored by its enum name and read back with valueOf.
 */
package team.sls.digrass.history;

import app.crypto.ByteBlock;
import platform.core.data.ParamMap;

import team.sls.digrass.wallet.TransactionRecord;

public class HistoryItem {

    /**
     * Stored by name; a saved string whose status name matches no constant fails in fromJson.
     */
    public enum HistoryStatus {
        APPROVED, PAYMENT_ORDER
    }

    /**
     * Optional: toJson writes this key only when the field is set, and fromJson leaves the field
     * null when the key is absent.
     */
    public TransactionRecord digrassRecord;

    public ByteBlock walletAddress;

    public ByteBlock userSignature;

    public long amount;

    public long time;

    public String comment;

    public HistoryStatus status;

    public ByteBlock senderAddress;

    public String senderPam;

    public ByteBlock destinationAddress;

    public String destinationPam;

    /**
     * Used before fromJson, which fills every field.
     */
    public HistoryItem() {

    }

    public HistoryItem(ByteBlock walletAddress,
                       ByteBlock userSignature,
                       long amount,
                       long time,
                       String comment,
                       HistoryStatus status,
                       ByteBlock senderAddress,
                       String senderPam,
                       ByteBlock destinationAddress,
                       String destinationPam,
                       TransactionRecord digrassRecord) {

        this.walletAddress = walletAddress;
        this.userSignature = userSignature;
        this.amount = amount;
        this.time = time;
        this.comment = comment;
        this.status = status;
        this.senderAddress = senderAddress;
        this.senderPam = senderPam;
        this.destinationAddress = destinationAddress;
        this.destinationPam = destinationPam;
        this.digrassRecord = digrassRecord;

    }

    /**
     * The status must be non-null, since calling toString on a null status throws here; the other
     * fields are written as they are, nulls included.
     */
    public ParamMap toJson() {
        final ParamMap json = new ParamMap();

        if (digrassRecord != null) {
            json.put("Digrass history record", digrassRecord.toRecord());
        }

        json.put("Wallet address", walletAddress);
        json.put("User signature", userSignature);
        json.put("Amount", amount);
        json.put("Time", time);
        json.put("Comment", comment);
        json.put("Status", status.toString());
        json.put("Sender address", senderAddress);
        json.put("Sender PAM", senderPam);
        json.put("Destination address", destinationAddress);
        json.put("Destination PAM", destinationPam);

        return json;
    }

    public void fromJson(ParamMap json) {
        final ParamMap digrassRecord = json.getMap("Digrass history record");

        if (digrassRecord != null) {
            this.digrassRecord = new TransactionRecord(digrassRecord);
        }

        this.walletAddress = json.getByteBlock("Wallet address");
        this.userSignature = json.getByteBlock("User signature");
        this.amount = json.getLong("Amount");
        this.time = json.getLong("Time");
        this.comment = json.getString("Comment");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a missing one; HistoryDetailFragment.showItem catches both and shows nothing.
        this.status = HistoryStatus.valueOf(json.getString("Status"));
        this.senderAddress = json.getByteBlock("Sender address");
        this.senderPam = json.getString("Sender PAM");
        this.destinationAddress = json.getByteBlock("Destination address");
        this.destinationPam = json.getString("Destination PAM");
    }

}
