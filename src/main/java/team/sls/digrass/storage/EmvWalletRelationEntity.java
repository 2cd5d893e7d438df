/*
 * One emvWalletRelations row. The second constructor copies walletAddress from two CardWrapper
 * objects, and the first one fills emvWalletAddress.
 */
package team.sls.digrass.storage;

class EmvWalletRelationEntity {
  public String emvWalletAddress = "";
  public String walletAddress = "";

  public EmvWalletRelationEntity() {}

  public EmvWalletRelationEntity(CardWrapper emvWallet, CardWrapper wallet) {
    this.emvWalletAddress = emvWallet.walletAddress;
    this.walletAddress = wallet.walletAddress;
  }
}
