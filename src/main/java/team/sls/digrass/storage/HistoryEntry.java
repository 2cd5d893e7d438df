/*
 * Holds one history row, with the wallet address and user signature as hex, the time, and the
 * whole HistoryItem as JSON text, and converts it to and from HistoryItem.
 */
package team.sls.digrass.storage;

import platform.core.data.ParamMap;

class HistoryEntry
{
    public String userSignature = "";

    public String walletAddress = "";

    public long time;

    public String historyItem;

    public HistoryEntry()
    {
    }

    public team.sls.digrass.history.HistoryItem toProto()
    {
        try {
            team.sls.digrass.history.HistoryItem item = new team.sls.digrass.history.HistoryItem();
            item.fromJson(new ParamMap(historyItem));
            return item;
        } catch (Throwable cause) {
            return null;
        }
    }

    public HistoryEntry fromProto(team.sls.digrass.history.HistoryItem item)
    {
        walletAddress = item.walletAddress.toHex();
        userSignature = item.userSignature.toHex();
        time = item.time;
        try {
            historyItem = item.toJson().toString();
        } catch (Throwable cause) {
        }
        return this;
    }
}
