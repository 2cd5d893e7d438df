/*
 * Holds one check: its parsed DCheck data, a cashing status and whether it came by NFC or QR.
 * toJson writes the keys dCheck, status and type, which the ParamMap constructor reads back.
 * groupId is not written, so it comes back as zero.
 */
package team.sls.digrass.checks;

import platform.core.data.ParamMap;

import app.card.DCheck;

public class Check {
    public DCheck data = new DCheck();
    public CheckStatus status;
    public long groupId;
    public CheckType type;

    public enum CheckStatus {
        UNKNOWN,
        NOT_SUBMITTED,
        PROCESSING,
        SUBMITTED,
        ERROR
    }

    public enum CheckType {
        NFC,
        QR
    }

    public Check(DCheck dCheck, CheckStatus checkStatus, CheckType checkType) {
        this.data = dCheck;
        this.status = checkStatus;
        this.type = checkType;
    }

    /**
     * Any failure, such as a missing key, unparsable bytes or an unknown enum name, drops
     * everything read so far and falls back to an empty DCheck with status UNKNOWN and type NFC.
     */
    public Check(ParamMap params) {
        try {
            DCheck dCheck = new DCheck();
            dCheck.parse(params.getBytes("dCheck"));
            this.data = dCheck;
            this.status = CheckStatus.valueOf(params.getString("status"));
            this.type = CheckType.valueOf(params.getString("type"));
        } catch (Throwable e) {
            this.data = new DCheck();
            this.status = CheckStatus.UNKNOWN;
            this.type = CheckType.NFC;
        }
    }

    public ParamMap toJson() {
        ParamMap params = new ParamMap();
        params.put("dCheck", this.data.encode());
        // Enums are stored by name so that valueOf in the constructor can restore them; renaming a
        // constant breaks reading stored records.
        params.put("status", this.status.toString());
        params.put("type", this.type.toString());
        return params;
    }
}
