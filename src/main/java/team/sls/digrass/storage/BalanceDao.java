package team.sls.digrass.storage;

/**
 * Holds one balance row per wallet, with balanceInfo kept as text.
 */
interface BalanceDao
{
    /**
     * Find a balance item of specific wallet.
     */
    Balance getBalance(String address);

    /**
     * Insert balance item for specific wallet,
     * replacing an existing one.
     */
    long insertBalance(Balance bal);

    /**
     * Delete balance item.
     */
    void deleteBalance(String address);
}
