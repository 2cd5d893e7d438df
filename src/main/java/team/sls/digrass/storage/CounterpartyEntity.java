package team.sls.digrass.storage;

import c.a.b_2;

import team.sls.digrass.transfer.Counterparty;
import team.sls.digrass.wallet.AccountInfo;

/**
 * Row of the counterparties table. toProto and fromProto convert it to and from Counterparty.
 */
class CounterpartyEntity {
  public String walletAddress = "";
  public String counterpartyAddress = "";
  public String counterpartyPhone = "";
  public byte[] counterpartyAccount;

  public CounterpartyEntity() {}

  public Counterparty toProto() {
    Counterparty counterparty = new Counterparty();
    counterparty.key = new b_2(walletAddress);
    counterparty.address = new b_2(counterpartyAddress);
    counterparty.phone = counterpartyPhone;
    AccountInfo account = new AccountInfo();
    account.loadFields(b_2.a(counterpartyAccount));
    counterparty.account = account;
    return counterparty;
  }

  /**
   * Overwrites this object in place and returns it. proto.key, proto.address and proto.account
   * must be non-null, or a NullPointerException is thrown.
   */
  public CounterpartyEntity fromProto(Counterparty proto) {
    walletAddress = proto.key.b();
    counterpartyAddress = proto.address.b();
    counterpartyPhone = proto.phone;
    counterpartyAccount = proto.account.storeFields().i();
    return this;
  }
}
