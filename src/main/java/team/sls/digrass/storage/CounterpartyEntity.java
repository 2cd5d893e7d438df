/*
 * Maps a counterparties row to and from a Counterparty object. fromProto fills the four columns
 * from hex addresses, the phone number and the serialized account bytes, and toProto rebuilds the
 * ByteBlock addresses and an AccountInfo from those columns.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.transfer.Counterparty;
import team.sls.digrass.wallet.AccountInfo;

class CounterpartyEntity {
  public String walletAddress = "";
  public String counterpartyAddress = "";
  public String counterpartyPhone = "";
  /**
   * Serialized AccountInfo bytes, null until set by fromProto or read from the table.
   */
  public byte[] counterpartyAccount;

  public CounterpartyEntity() {}

  /**
   * Builds a new Counterparty on each call and leaves this entity unchanged.
   */
  public Counterparty toProto() {
    Counterparty counterparty = new Counterparty();
    counterparty.walletAddress = new ByteBlock(walletAddress);
    counterparty.address = new ByteBlock(counterpartyAddress);
    counterparty.phone = counterpartyPhone;
    AccountInfo account = new AccountInfo();
    account.fromByteBlock(ByteBlock.wrap(counterpartyAccount), 0);
    counterparty.account = account;
    return counterparty;
  }

  /**
   * Overwrites this object in place and returns it. proto.walletAddress, proto.address and
   * proto.account must be non-null, or a NullPointerException is thrown.
   */
  public CounterpartyEntity fromProto(Counterparty proto) {
    walletAddress = proto.walletAddress.toHex();
    counterpartyAddress = proto.address.toHex();
    counterpartyPhone = proto.phone;
    counterpartyAccount = proto.account.toByteBlock().toByteArray();
    return this;
  }
}
