/*
 * Operations on counterparty rows, found or removed by wallet address; CounterpartyDaoImpl
 * implements them and WalletDatabase_Impl builds it.
 */
package team.sls.digrass.storage;

import java.util.List;

interface CounterpartyDao {
  long insert(CounterpartyEntity counterpartyEntity);

  List<CounterpartyEntity> findCounterpartiesByWallet(String walletAddress);

  CounterpartyEntity findCounterparty(String walletAddress, String counterpartyAddress);

  void deleteCounterpartiesByWallet(String walletAddress);
}
