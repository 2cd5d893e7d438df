/*
 * Inserts and looks up links between an emvWalletAddress and a walletAddress, searchable from
 * either side; EmvWalletRelationDaoImpl implements it.
 */
package team.sls.digrass.storage;

import java.util.List;

interface EmvWalletRelationDao {
  long insert(EmvWalletRelationEntity emvWalletRelationEntity);

  void insertAll(List<EmvWalletRelationEntity> emvWalletRelationEntityList);

  void deleteByWalletAddress(String walletAddress);

  List<EmvWalletRelationEntity> findByEmvWalletAddress(String emvWalletAddress);

  List<EmvWalletRelationEntity> findByWalletAddress(String walletAddress);
}
