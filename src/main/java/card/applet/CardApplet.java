/*
 * Emulates a card that routes APDU commands to applet instances. A SELECT by AID (CLA 00, INS A4,
 * P1 04) goes through processWithInstance, which picks the secure channel or a registered
 * instance, deselects the previous one and makes the new one current. Any other command goes to
 * the current instance, or gets 6D00 if there is none. Registered packages act as templates:
 * restore rebuilds instances from them by package AID, so addPackage must run before restore.
 * snapshot and restore handle the card ID, secure channel, filesystem and instances in the same
 * order.
 */
package card.applet;

import app.crypto.ByteBlock;
import app.crypto.Check;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ByteBlockReader;
import lib.core.codec.Stateful;

import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardAids;
import app.ixbevio.CardChannel;
import app.mifare.MifareCard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Emulated card that dispatches commands to its applet instances. */
public class CardApplet extends CardChannel implements Stateful {
  private final ByteBlock atr = ByteBlock.fromHex("3B80800101");
  private ByteBlock cardId = ByteBlock.allocate(8);
  private SecureChannel secureChannel;
  private MifareCard fileSystem;

  /**
   * Applet instance that receives the commands after a SELECT by AID.
   */
  private CardInstance currentInstance;
  /**
   * True only while a SELECT that matched an instance is being handled; SecureChannel answers
   * SELECT with 6A82 unless this is set.
   */
  private boolean processing = false;

  Map<ByteBlock, CardInstance> packages = new HashMap<>();
  /**
   * Insertion order is kept, so prefix search and snapshot follow install order.
   */
  Map<ByteBlock, CardInstance> instances = new LinkedHashMap<>();

  public CardApplet() {

    // Initialize an 8-byte card ID
    ByteBlock cardId = ByteBlock.empty();
    cardId.appendRandom(8);
    this.cardId = cardId.clone();

    // Initialize Secure Channel
    this.secureChannel = new SecureChannel(CardAids.DEFAULT_AID, this);

    // Create a card with a 7-byte UID
    ByteBlock uid = ByteBlock.empty();
    uid.appendRandom(7);
    fileSystem = new MifareCard(64, uid);
  }

  public CardApplet(ByteBlock cardId, ByteBlock appletAid, int dataCapacity) {

    // Store the card ID
    Check.require(cardId.length() == 8, "Card ID must be 8 bytes length");
    this.cardId = cardId.clone();

    // Initialize Secure Channel
    this.secureChannel = new SecureChannel(appletAid, this);

    // Create the MIFARE card filesystem
    ByteBlock uid = ByteBlock.empty();
    uid.appendRandom(7);
    fileSystem = new MifareCard(dataCapacity, uid);
  }

  /**
   * True when b is a leading part of prefix: prefix A0000001515350 with b A000000151 gives true,
   * and any b longer than prefix gives false.
   */
  static boolean isAidPrefix(ByteBlock prefix, ByteBlock b) {
    if (b.length() > prefix.length())
      return false;
    return prefix.head(b.length()).contentEquals(b);
  }

  private ApduResponse processWithInstance(ApduCommand c) {
    CardInstance instance;
    ByteBlock appletAid = c.data;
    // Empty SELECT data, or any leading part of the secure channel AID, selects the secure
    // channel.
    if (appletAid.isEmpty() || isAidPrefix(this.secureChannel.getAid(), appletAid))
      instance = this.secureChannel;
    else {
      instance = this.findInstanceByAid(appletAid);
    }
    try {
      // With no match the current instance stays selected and receives the SELECT; with no current
      // instance this fails with 6A82.
      if (instance != null) {
        this.deselect();
        this.currentInstance = instance;
        this.processing = true;
      }
      Check.that(this.currentInstance != null, 0x6A82);
      return this.currentInstance.processCommand(c);
    } finally {
      this.processing = false;
    }
  }

  private void deselect() {
    if (this.currentInstance != null) {
      this.currentInstance.deselect();
      this.currentInstance = null;
    }
  }

  @Override
  public Stateful restore(ByteBlock b, int pos) {
    // Packages are kept, because restored instances are built from them.
    this.instances.clear();
    this.currentInstance = null;

    ByteBlockReader r = new ByteBlockReader(b, pos);

    // Load data
    this.cardId = r.readBytes();
    this.secureChannel.load(r.readBytes());
    this.fileSystem.load(r.readBytes());
    int instancesCount = r.readInt();
    for (int i = 0; i < instancesCount; ++i) {
      ByteBlock pkgAid = r.readBytes();
      ByteBlock state = r.readBytes();
      CardInstance pkg = this.packages.get(pkgAid);
      // A saved package AID that has not been registered aborts the restore.
      Check.require(pkg != null, "Package " + pkgAid.toHex() + " not found");
      pkg = pkg.withParameters(state);
      this.instances.put(pkg.getAid(), pkg);
    }
    return this;
  }

  public void addPackage(CardInstance p) {
    this.packages.put(p.getPackageAid(), p);
  }

  /**
   * Always reports the card as powered.
   */
  @Override
  public boolean waitUntilPowered(int timeout) {
    return true;
  }

  /**
   * Finds an applet instance by its AID, using a loose match.
   */
  public CardInstance findInstanceByAid(ByteBlock appletAid) {
    // AIDs shorter than 5 bytes fail with 6700 before any lookup.
    Check.that(appletAid.length() >= 5, 0x6700);

    // Try to find with an exact match
    CardInstance appletInstance = this.instances.get(appletAid);
    if (appletInstance == null) {
      // Search the first value that matches the AID prefix
      for (ByteBlock a : this.instances.keySet()) {
        // Returns the first instance, in install order, whose AID starts with the requested bytes.
        if (isAidPrefix(a, appletAid))
          return this.instances.get(a);
      }
    }
    return appletInstance;
  }

  @Override
  public ApduResponse transmit(ApduCommand c) {
    try {
      if (c.cla == 0x00 && c.ins == 0xA4 && c.p1 == 0x04)
        return processWithInstance(c);
      if (this.currentInstance == null)
        return new ApduResponse(0x6D00);
      return this.currentInstance.processCommand(c);
    } catch (Check e) {
      // Only 6xxx status words pass through: 0x6A82 & ~0x0FFF is 0x6000 and is kept, while 0x9484
      // gives 0x9000 and becomes 6F00.
      if ((e.status & ~0x0FFF) == 0x6000)
        return new ApduResponse(e.status);
      return new ApduResponse(0x6F00);
    } catch (Throwable e) {
      return new ApduResponse(0x6F00);
    }
  }

  @Override
  public boolean waitUntilUnpowered(int timeout) {
    return false;
  }

  @Override
  public void close() {
  }

  @Override
  public ByteBlock snapshot() {
    ByteBlockWriter db = new ByteBlockWriter();
    db.writeBytes(this.cardId);
    db.writeBytes(this.secureChannel.snapshot());
    db.writeBytes(fileSystem.snapshot());
    db.writeInt(this.instances.size());
    for (CardInstance c : this.instances.values()) {
      db.writeBytes(c.getPackageAid());
      db.writeState(c);
    }
    return db.toBytes();
  }

  @Override
  public boolean isPowered() {
    return true;
  }

  @Override
  protected void disconnect() {
    this.deselect();
  }

  @Override
  protected ByteBlock fetchAtr() {
    return atr.clone();
  }

  @Override
  protected ByteBlock fetchAtrReset() {
    // A reset deselects the current instance, then returns the same ATR.
    this.disconnect();
    return this.fetchAtr();
  }

  public SecureChannel getSecureChannel() {
    return this.secureChannel;
  }

  public ByteBlock getCardId() {
    // Returns a clone, so callers cannot change the stored ID.
    return this.cardId.clone();
  }

  public boolean isProcessing() {
    return this.processing;
  }
}
