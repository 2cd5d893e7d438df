package team.sls.digrass.storage;

/**
 * Stores one packed account record per wallet address.
 */
interface AccountDao
{
    /**
     * Find account info for specific wallet.
     */
    AccountEntry getAccount(String address);

    /**
     * Insert account info for specific wallet,
     * replacing an existing one.
     */
    long insertAccount(AccountEntry account);

    /**
     * Delete account info for a specific wallet.
     */
    void deleteAccount(String address);
}
