/*
 * Declares listing, finding, inserting and deleting stored wallets, each held as a CardWrapper.
 */
package team.sls.digrass.storage;

import java.util.List;

interface WalletDao
{
    List<CardWrapper> getAllWallets();

    CardWrapper getWallet(String address);

    long insertWallet(CardWrapper item);

    void deleteWallet(String address);
}
