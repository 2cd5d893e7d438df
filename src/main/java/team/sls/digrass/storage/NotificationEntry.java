/*
 * Holds one notifications row and converts it to and from NotificationItem, storing the wallet
 * address as hex text.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.notification.NotificationItem;

/**
 * hasUpdates maps to the item's hasUpdates flag in both directions.
 */
class NotificationEntry
{
    public String walletAddress = "";

    public boolean hasUpdates;

    public NotificationEntry()
    {
    }

    public NotificationItem toProto()
    {
        NotificationItem item = new NotificationItem();
        // Hex decoding here reverses the toHex done in fromProto.
        item.walletAddress = ByteBlock.fromHex(walletAddress);
        item.hasUpdates = hasUpdates;
        return item;
    }

    public NotificationEntry fromProto(NotificationItem proto)
    {
        walletAddress = proto.walletAddress.toHex();
        hasUpdates = proto.hasUpdates;
        return this;
    }
}
