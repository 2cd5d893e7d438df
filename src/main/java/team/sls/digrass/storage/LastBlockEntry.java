/*
 * Holds one lastBlockHistory row: a wallet address and its last block time.
 */
package team.sls.digrass.storage;

class LastBlockEntry
{
    public String walletAddress = "";

    public long lastBlockTime;

    public LastBlockEntry()
    {
    }
}
