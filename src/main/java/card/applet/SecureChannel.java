package card.applet;

import app.crypto.ByteBlock;
import lib.core.ByteCursor;
import app.crypto.Check;
import lib.crypto.BlockCipher;
import lib.crypto.ShortKeyCipher;
import app.crypto.aes.CipherMode;
import app.crypto.aes.Padding;
import lib.crypto.MacMode;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ByteBlockReader;
import lib.core.codec.ReaderUtil;
import lib.core.codec.Stateful;
import lib.core.codec.Tlv;
import lib.core.codec.TlvReader;

import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardAids;
import app.card.emulator.keys.KeyDefaults;
import app.card.emulator.keys.KeyDerivation;

import java.util.Iterator;

/**
 * Represents a Secure Channel applet implementation compatible with
 * GlobalPlatform.
 * 
 * It supports symmetric mode only, for client authentication, secure
 * communication and applet installation.
 */
public class SecureChannel implements CardInstance {

  /** Applet AID */
  private ByteBlock aid = CardAids.DEFAULT_AID.clone();

  /** Current session keys */
  private BlockCipher encCipher, macCipher, rmacCipher, ecbCipher;
  private CardApplet owner;
  private boolean open;
  private ShortKeyCipher icvCipher;

  private ByteBlock cmacChain, rmacChain;
  private ByteBlock encKey, macKey, dekKey, hostCryptogram;

  /** Key version, sequence counter, security level and remaining attempts */
  private int keyVersion, sequenceCounter, securityLevel, remainingAttempts;

  ByteBlock responseBuffer = ByteBlock.empty();

  private final static ByteBlock ZERO_BLOCK = ByteBlock.allocate(16);

  /**
   * Sets up the Secure Channel applet.
   * 
   * @param appletAid Applet AID
   * @param owner     Parent card applet
   */
  public SecureChannel(ByteBlock appletAid, CardApplet owner) {
    this.hostCryptogram = ByteBlock.allocate(8);
    this.encCipher = new BlockCipher(ZERO_BLOCK);
    this.macCipher = new BlockCipher(ZERO_BLOCK);
    this.rmacCipher = new BlockCipher(ZERO_BLOCK);
    this.ecbCipher = new BlockCipher(ZERO_BLOCK);
    this.open = false;
    this.icvCipher = new ShortKeyCipher(ZERO_BLOCK.head(8));
    this.cmacChain = ByteBlock.empty();
    this.rmacChain = ByteBlock.empty();

    Check.require(appletAid.length() >= 5 && appletAid.length() <= 16, "AID must be 5 up to 16 bytes length");
    this.aid.copyFrom(appletAid);
    this.owner = owner;
    this.keyVersion = 1;
    this.sequenceCounter = 0;

    this.encKey = KeyDefaults.DEFAULT_KEY.clone();
    this.macKey = KeyDefaults.DEFAULT_KEY.clone();
    this.dekKey = KeyDefaults.DEFAULT_KEY.clone();
    this.remainingAttempts = 8;
  }

  /**
   * Reads one key field from data at c.position: tag, length 16, encrypted key, MAC length, MAC
   * bytes. It advances c past all of them.
   */
  private ByteBlock readEncryptedField(ByteBlock data, ByteCursor c, ByteBlock mac) {
    int tagId = data.getUnsigned(c.position++);
    // A tag of 255 fails with 6A80, and any tag other than 0x80 or 0x82 fails with 9484.
    Check.that(tagId != 255, 0x6A80);
    Check.that(tagId == 0x80 || tagId == 0x82, 0x9484);

    // Get value
    int valueSize = data.getUnsigned(c.position++);
    Check.that(valueSize == 16, 0x6A80);
    ByteBlock s = data.slice(c.position, valueSize);
    c.position += valueSize;

    // Get MAC
    int macSize = data.getUnsigned(c.position++);
    ByteBlock m = data.slice(c.position, macSize);
    c.position += macSize;

    // Decrypt value
    ByteBlock out = this.ecbCipher.decrypt(s, CipherMode.ECB, Padding.NONE);

    // Check MAC, if available
    if (!m.isEmpty()) {
      BlockCipher macc = new BlockCipher(out);
      ByteBlock macCheck = macc.encrypt(ByteBlock.allocate(8), CipherMode.ECB, Padding.NONE);
      Check.that(m.length() <= 8, 0x6A80);
      Check.that(macCheck.slice(0, m.length()).contentEquals(m), 0x9485);
      mac.append(m);
    }
    return out;
  }

  private void handleGetData(ApduCommand c, ApduResponse r) {
    // P1 and P2 form the tag. P1 9F with P2 7F gives 0x9F7F, and P1 00 with P2 66 gives 0x66.
    int tagId = (c.p1 << 8) | (c.p2 & 0xFF);
    switch (tagId) {
      // Key Information tag
      case 0xE0: {
        ByteBlock keyInfo = ByteBlock.empty();
        ByteBlock[] keyData = new ByteBlock[3];
        ByteBlock kv = ByteBlock.empty();

        // Key ID=1 with the current key version, AES-128
        kv.appendByte(1);
        kv.appendByte(keyVersion);
        kv.appendHex("8010");
        keyData[0] = Tlv.of(0xC0, kv);

        // Key ID=2 with the current key version, AES-128
        kv = ByteBlock.empty();
        kv.appendByte(2);
        kv.appendByte(keyVersion);
        kv.appendHex("8010");
        keyData[1] = Tlv.of(0xC0, kv);

        // Key ID=3 with the current key version, AES-128
        kv = ByteBlock.empty();
        kv.appendByte(3);
        kv.appendByte(keyVersion);
        kv.appendHex("8010");
        keyData[2] = Tlv.of(0xC0, kv);
        keyInfo = Tlv.of(tagId, keyData);
        r.data = keyInfo;
        break;
      }
      case 0x9F7F: {
        // Card production life cycle data
        ByteBlock cp = ByteBlock.empty();
        cp.append(ByteBlock.fromHex("534C"));

        cp.appendHex("0000");
        cp.appendHex("454D");
        cp.append(ByteBlock.fromHex("0022"));

        cp.appendHex("0000");

        cp.append(ByteBlock.fromHex("0022"));
        // Bytes 4 to 7 of the card ID go into the life cycle data.
        cp.append(this.owner.getCardId().slice(4, 4));
        cp.appendHex("0000");

        cp.append(ByteBlock.fromHex("534C"));
        cp.append(ByteBlock.fromHex("0022"));
        cp.append(ByteBlock.fromHex("534C"));
        cp.append(ByteBlock.fromHex("0022"));
        cp.append(ByteBlock.fromHex("534C"));
        cp.append(ByteBlock.fromHex("0022"));

        cp.appendHex("00000000");
        cp.append(ByteBlock.fromHex("534C"));
        cp.append(ByteBlock.fromHex("0022"));
        cp.appendHex("00000000");
        r.data = Tlv.of(tagId, cp);
        break;
      }
      case 0x66: {
        // GP Card Data
        r.data = Tlv.of(tagId, Tlv.of(0x73, this.getKeyInfo()));
        break;
      }
      default:
        Check.fail(0x6A88);
    }
  }

  private void handleGetStatus(ApduCommand c, ApduResponse r) {
    Check.that(this.isOpen(), 0x6982);
    switch (c.p1) {
      case 0x80:
        // Issuer security domain: AID followed by two status bytes
        r.data = ReaderUtil.join(new ByteBlock[]{this.aid});
        r.data.appendByte(0x0F);
        r.data.appendByte(0x9E);
        break;
      case 0x40:
        // AID of all applet instances
        for (ByteBlock k : this.owner.instances.keySet()) {
          r.data.append(ReaderUtil.join(new ByteBlock[]{k}));
          r.data.appendByte(0x07);
          r.data.appendByte(0);
        }
        break;
      case 0x20:
        // AID of all applet packages
        for (ByteBlock k : this.owner.packages.keySet()) {
          r.data.append(ReaderUtil.join(new ByteBlock[]{k}));
          r.data.appendByte(0x01);
          r.data.appendByte(0);
        }
        break;
      case 0x10:
        // Packages with their instance AID
        for (CardInstance i : this.owner.packages.values()) {
          r.data.append(ReaderUtil.join(new ByteBlock[]{i.getPackageAid()}));
          r.data.appendByte(0x07);
          r.data.appendByte(0);
          r.data.appendByte(0x01);
          r.data.append(ReaderUtil.join(new ByteBlock[]{i.getInstanceAid()}));
        }
        break;
      default:
        Check.fail(0x6A86);
    }
  }

  private void handleDelete(ApduCommand c) {
    Check.that(this.isOpen(), 0x6982);

    // Extract package or applet AID
    ByteBlock aid = new TlvReader(c.data).find(0x4f).value;
    // The secure channel's own AID cannot be deleted.
    Check.that(!aid.contentEquals(this.aid), 0x6985);

    // Check if it is a package
    CardInstance pkg = this.owner.packages.get(aid);
    // An AID that is not a package removes one instance. A package AID removes all its instances
    // but keeps the package.
    if (pkg == null) {
      // If no package, directly remove object
      pkg = this.owner.instances.remove(aid);
      Check.that(pkg != null, 0x6A82);
      pkg.onRemove();
      return;
    }

    // Remove all applet instances associated with the package
    Iterator<CardInstance> ccs = this.owner.instances.values().iterator();
    while (ccs.hasNext()) {
      CardInstance i = ccs.next();
      if (i.getPackageAid().contentEquals(pkg.getPackageAid())) {
        ccs.remove();
        i.onRemove();
      }
    }
  }

  private void handlePutKey(ApduCommand c, ApduResponse r) {

    Check.that(this.isOpen(), 0x6982);

    // Check key version
    if ((c.p1 & 0x80) != 0)
      Check.that(false, 0x6A86);
    int nKv = c.p1 & 0x7F;
    Check.that(nKv != 0, 0x6A86);
    // P1 must name the current key version, from 1 to 127. The new version is the first data byte.
    Check.that(this.keyVersion == nKv, 0x6A88);

    // Key identifier and the new key version
    int d = c.p2 & 0x7F;
    ByteCursor cur = new ByteCursor(0);
    ByteBlock key, mac;
    int kv = c.data.getUnsigned(cur.position++);
    mac = ByteBlock.empty();
    mac.appendByte(kv);

    // P2 bit 0x80 replaces all three keys and needs identifier 1. Otherwise identifier 1, 2 or 3
    // selects one key.
    if ((c.p2 & 0x80) == 0x80) {
      Check.that(d == 1, 0x6A88);
      key = this.readEncryptedField(c.data, cur, mac);
      ByteBlock macKey = this.readEncryptedField(c.data, cur, mac);
      ByteBlock dek = this.readEncryptedField(c.data, cur, mac);
      // The fields must use exactly Lc bytes, so extra data fails with 6700.
      Check.that(cur.position == c.getLc(), 0x6700);
      this.encKey = key;
      this.macKey = macKey;
      this.dekKey = dek;
    } else {
      // Decrypt the key
      Check.that(d >= 1 && d <= 3, 0x6A88);
      key = this.readEncryptedField(c.data, cur, mac);
      Check.that(cur.position == c.getLc(), 0x6700);
      if (d == 1)
        this.encKey = key;
      else if (d == 2)
        this.macKey = key;
      else if (d == 3)
        this.dekKey = key;
    }
    // Changing keys restarts the sequence counter, so the next INITIALIZE UPDATE derives from
    // counter 0.
    this.keyVersion = kv;
    this.sequenceCounter = 0;
    // The response holds the new key version followed by each field's check value.
    r.data.append(mac);
  }

  private void handleInstall(ApduCommand c) {
    // P1 0C installs. P1 02 is accepted and ignored, even with no open session.
    Check.state(c.p1 == 0x0C || c.p1 == 0x02);
    if (c.p1 == 0x02)
      return;

    Check.that(this.isOpen(), 0x6982);

    // Extract package, instance, and parameters
    ByteBlock[] elements = ReaderUtil.split(c.data);
    // Split elements: index 0 is the package AID, 2 is the instance AID, and 4 holds parameters
    // under tag C9.
    ByteBlock pack = elements[0];
    ByteBlock inst = elements[2];

    CardInstance pkg;
    // An existing instance AID is refused with 6A80 before the package lookup.
    Check.that(this.owner.instances.get(inst) == null, 0x6A80);

    // Install the instance
    ByteBlock param = new TlvReader(elements[4]).find(0xC9).value;
    pkg = this.owner.packages.get(pack);
    Check.that(pkg != null, 0x6A82);
    CardInstance i = pkg.createInstance(inst, param);
    this.owner.instances.put(inst, i);
  }

  private void handleSelect(ApduCommand c, ApduResponse r) {
    // Any SELECT closes the session first, even if the checks below fail.
    this.reset();
    // The owner sets processing only when a SELECT switched to this instance. A SELECT forwarded
    // to the already current instance fails with 6A82.
    Check.that(this.owner.isProcessing(), 0x6A82);
    Check.that(c.p1 == 0x04, 0x6A86);

    r.data = Tlv.of(0x6F,
        Tlv.of(0x84, aid),
        Tlv.of(0xA5,
            Tlv.of(0x73, this.getKeyInfo()),
            Tlv.of(0x9F65, ByteBlock.fromHex("FF"))));
  }

  private ApduResponse dispatchCommand(ApduCommand c) {
    ApduResponse r = new ApduResponse(0x9000);

    // SELECT is answered directly
    if (c.cla == 0 && c.ins == 0xA4) {
      this.handleSelect(c, r);
      return r;
    }

    Check.that(c.cla == 0x80 || c.cla == 0x84, 0x6E00);
    ApduCommand u;

    // Unwrap command, if required
    if (c.cla == 0x84 && c.ins != 0x82) {
      try {
        u = this.unwrapCommand(c);
      } catch (Throwable e) {
        // Cryptogram check failed
        // Reject the command and mark session as finished
        this.reset();
        throw e;
      }
    } else {
      // A session opened with C-MAC takes only secured commands, except a new INITIALIZE UPDATE.
      Check.that(!this.isOpen() || (this.securityLevel & 1) == 0 || c.cla == 0x84 || c.ins == 0x50, 0x6982);
      u = c;
    }

    // Process command
    switch (u.ins) {
      case 0x50:
        this.handleInitUpdate(u, r);
        break;
      case 0x82:
        this.handleExternalAuth(u);
        break;
      case 0xCA:
        this.handleGetData(u, r);
        break;
      case 0xD8:
        this.handlePutKey(u, r);
        break;
      case 0xE4:
        this.handleDelete(u);
        break;
      case 0xE6:
        this.handleInstall(u);
        break;
      case 0xE8:
        // Accepted without processing
        break;
      case 0xF2:
        this.handleGetStatus(u, r);
        break;
      default:
        Check.fail(0x6D00);
    }

    // Wrap the response if the command was secured
    return (c.cla == 0x84 && u.ins != 0x82) ? this.wrapResponse(r) : r;
  }

  private ByteBlock getKeyInfo() {
    return ByteBlock.concat(
        Tlv.ofHex(0x06, "2A 8648 86FC6B 01"),
        Tlv.of(0x60, Tlv.ofHex(0x06, "2A 8648 86FC6B 02 02 01 01")),
        Tlv.of(0x63, Tlv.ofHex(0x06, "2A 8648 86FC6B 03")),
        Tlv.of(0x64, Tlv.ofHex(0x06, "2A 8648 86FC6B 04 02 55")),
        Tlv.of(0x65, Tlv.ofHex(0x06, "2B 85 10 86 48 64 02 01  03")),
        Tlv.of(0x66, Tlv.ofHex(0x06, "2B 06 01 04 01 2A 02 6E 01 02")));
  }

  @Override
  public Stateful restore(ByteBlock b, int p) {
    ByteBlockReader r = new ByteBlockReader(b);
    this.keyVersion = r.readInt();
    this.sequenceCounter = r.readInt();
    this.encKey = r.readBytes();
    this.macKey = r.readBytes();
    this.dekKey = r.readBytes();
    this.remainingAttempts = r.readInt();
    return this;
  }

  @Override
  public ByteBlock getAid() {
    return this.aid.clone();
  }

  @Override
  public SecureChannel createInstance(ByteBlock instanceAid, ByteBlock param) {
    return new SecureChannel(this.aid, owner);
  }

  @Override
  public ApduResponse processCommand(ApduCommand c) {
    ApduResponse r = new ApduResponse(0x9000);
    try {
      r = this.dispatchCommand(c);
    } catch (Check e) {
      r.status = 0x6F00;

      // Keep 6xxx and 9xxx status words
      int m = ((e.status & 0xFFFF) >>> 12);
      if (m == 0x6 || m == 0x9)
        r.status = e.status;
    } catch (Throwable e) {
      r.status = 0x6F00;
    }
    return r;
  }

  public ApduResponse wrapResponse(ApduResponse r) {
    Check.that(this.isOpen(), 0x6985);

    // Copy the response
    r = r.clone();

    // Append a response MAC, if the security level requires it
    if ((this.securityLevel & 0x10) != 0) {
      // responseBuffer already holds the unwrapped command from unwrapCommand. The response data
      // and status are added before the R-MAC.
      this.responseBuffer.append(ReaderUtil.join(new ByteBlock[]{r.data}));
      this.responseBuffer.appendShort(r.status);
      // A shorter chain is zero-padded to 8 bytes. For example, a 5-byte chain gets 3 zero bytes.
      if ((this.rmacChain.length() % 8) != 0) {
        int padding = 8 - this.rmacChain.length();
        this.rmacChain.append(ByteBlock.filled(padding, 0));
      }
      this.rmacChain = this.rmacCipher.mac(
          responseBuffer,
          Padding.BLOCK,
          MacMode.FAST,
          this.rmacChain);

      r.data.append(this.rmacChain);
    }
    return r;
  }

  public void handleInitUpdate(ApduCommand command, ApduResponse r) {
    // INITIALIZE UPDATE command supports only the symmetric key scheme
    this.reset();
    Check.that(command.data.length() == 8, 0x6700);
    Check.that(command.p1 == 0 || command.p1 == this.keyVersion, 0x6A86);
    // Failed EXTERNAL AUTHENTICATE and unwrap attempts lower this count, and success restores it
    // to 8. After eight failures in a row, INITIALIZE UPDATE fails with 6983.
    Check.that(this.remainingAttempts > 0, 0x6983);

    // Load device-specific data
    ByteBlock cardData, cardChallenge, seq, keyInformation;
    cardData = ByteBlock.allocate(2);
    cardData.append(this.owner.getCardId());
    // Only the low 16 bits are sent. For example, counter 0x10003 becomes 0003.
    seq = ByteBlock.fromLong(this.sequenceCounter & 0xFFFF, 2);
    keyInformation = ByteBlock.empty();
    keyInformation.appendByte(this.keyVersion);
    keyInformation.appendByte(0x02);

    cardChallenge = ByteBlock.empty();
    cardChallenge.appendRandom(6);

    KeyDerivation.SessionKeys sk = new KeyDerivation.SessionKeys(this.encKey, this.macKey, this.dekKey, seq);

    // Configure ciphers
    this.encCipher.setKey(sk.encKey);
    this.macCipher.setKey(sk.macKey);
    this.rmacCipher.setKey(sk.rmacKey);
    this.ecbCipher.setKey(sk.dekKey);
    this.icvCipher.setKey(sk.macKey.head(8));

    // Compute the card cryptogram and the expected host cryptogram
    ByteBlock cardCrypto = KeyDerivation.derive(
        sk.encKey, ByteBlock.concat(command.data, seq, cardChallenge));
    this.hostCryptogram = KeyDerivation.derive(
        sk.encKey, ByteBlock.concat(seq, cardChallenge, command.data));

    // Load card data
    cardData.append(keyInformation);
    cardData.append(seq);
    cardData.append(cardChallenge);
    cardData.append(cardCrypto);
    r.data.copyFrom(cardData);

    // Compute new sequence counter
    this.sequenceCounter++;
  }

  @Override
  public ByteBlock getInstanceAid() {
    return ByteBlock.fromHex("A0 00 00 01 51 53 50 41");
  }

  @Override
  public SecureChannel withParameters(ByteBlock state) {
    SecureChannel i = new SecureChannel(this.aid, this.owner);
    i.load(state);
    return i;
  }

  public void handleExternalAuth(ApduCommand c) {
    // EXTERNAL AUTHENTICATE command supports only the symmetric key scheme
    ByteBlock hostCrypto = this.hostCryptogram.clone();
    this.hostCryptogram.clear();
    Check.that(!hostCrypto.isEmpty(), 0x6985);
    // The attempt is counted before verification, so failures stay counted. Only success restores
    // the count to 8.
    this.remainingAttempts--;

    // Allowed levels combine 0x01 C-MAC, 0x02 decryption and 0x10 R-MAC, as tested in
    // unwrapCommand and wrapResponse.
    Check.that(c.p1 == 0x00 ||
        c.p1 == 0x01 ||
        c.p1 == 0x10 ||
        c.p1 == 0x11 ||
        c.p1 == 0x03 ||
        c.p1 == 0x13,
        0x6A86);

    Check.that(c.getLc() == 16, 0x6700);

    // Compute the MAC value and compare it
    ByteBlock macBuffer = ByteBlock.empty();
    macBuffer.appendByte(c.cla);
    macBuffer.appendByte(c.ins);
    macBuffer.appendByte(c.p1);
    macBuffer.appendByte(c.p2);
    macBuffer.appendByte(c.getLc());
    macBuffer.append(hostCrypto);
    ByteBlock macValue = this.macCipher.mac(
        macBuffer, Padding.BLOCK, MacMode.FAST);
    // The last 8 data bytes are the MAC over the header and stored cryptogram. The first 8 bytes
    // must equal the host cryptogram.
    Check.that(c.data.tail(8).contentEquals(macValue), 0x6982);

    // The MAC integrity is valid, so compare the client crypto
    Check.that(c.data.head(8).contentEquals(hostCrypto), 0x6982);

    // Client is authenticated, so configure security and open session
    this.remainingAttempts = 8;
    this.securityLevel = c.p1;
    this.open = true;
    // Both the C-MAC and R-MAC chains start from the authentication MAC.
    this.cmacChain.copyFrom(macValue);

    // Initialize RMAC chain
    this.rmacChain.copyFrom(macValue);
  }

  /** Decipher data assuming an ECB cipher */
  public ByteBlock unwrapEcb(ByteBlock c) {
    return this.ecbCipher.decrypt(c, CipherMode.ECB, Padding.NONE);
  }

  /** Deciphers and authenticates a secure command */
  public ApduCommand unwrapCommand(ApduCommand c) {
    Check.that(this.isOpen(), 0x6985);

    // Compute remaining attempt count
    this.remainingAttempts--;
    ByteBlock mac = null;

    ByteBlock data = c.data.clone();
    // The MAC covers the decrypted data, so it is removed first and checked after decryption.
    if ((this.securityLevel & 1) != 0) {
      Check.that(data.length() >= 8, 0x6700);
      mac = data.tail(8);
      data.truncate(data.length() - 8);
    }
    if ((this.securityLevel & 2) != 0) {
      if (!data.isEmpty()) {
        // The whole field, MAC included, must be a multiple of 8 bytes.
        Check.that((c.data.length() & 0x7) == 0, 0x6700);
        data = this.encCipher.decrypt(data, CipherMode.CBC, Padding.BLOCK);
      }
    }

    // Reserve room for the response MAC, if required
    int le = c.getLe();
    // Le shrinks by 8 to leave room for the R-MAC appended by wrapResponse.
    if ((this.securityLevel & 0x10) != 0)
      le -= 8;

    // Check the MAC of the encrypted data
    if ((this.securityLevel & 1) != 0) {
      ByteBlock buffer = ByteBlock.empty();
      buffer.appendByte(c.cla);
      buffer.appendByte(c.ins);
      buffer.appendByte(c.p1);
      buffer.appendByte(c.p2);
      // The Lc in the MAC input counts the decrypted data plus the 8-byte MAC.
      buffer.appendByte(data.length() + 8);
      buffer.append(data);

      // Chain the MAC with the previous C-MAC
      ByteBlock icv = this.icvCipher.encrypt(
          this.cmacChain, CipherMode.ECB, Padding.NONE);
      this.cmacChain = this.macCipher.mac(
          buffer, Padding.BLOCK, MacMode.FAST,
          icv);

      // Verify the MAC
      Check.that(mac.contentEquals(this.cmacChain), 0x6982);
    }

    // The command is authenticated
    // It is necessary to create an offline APDU, representing the command with
    // the MAC bit off and the encrypted fields decrypted
    ApduCommand out = new ApduCommand(c.cla & ~4, c.ins, c.p1, c.p2, data, le);

    // Start the response buffer with the unwrapped command
    this.responseBuffer.truncate(0);
    this.responseBuffer.appendByte(out.cla);
    this.responseBuffer.appendByte(out.ins);
    this.responseBuffer.appendByte(out.p1);
    this.responseBuffer.appendByte(out.p2);
    this.responseBuffer.appendByte(out.getLc());
    this.responseBuffer.append(out.data);

    // Update remaining attempt count
    this.remainingAttempts = 8;
    return out;
  }

  @Override
  public ByteBlock getPackageAid() {
    return ByteBlock.fromHex("A0 00 00 01 51 53 50");
  }

  public boolean isOpen() {
    return this.open;
  }

  /**
   * Closing clears ciphers, chains and level but keeps the keys, key version, counter and attempt
   * count.
   */
  public void reset() {
    this.encCipher.setKey(ZERO_BLOCK);
    this.macCipher.setKey(ZERO_BLOCK);
    this.rmacCipher.setKey(ZERO_BLOCK);
    this.ecbCipher.setKey(ZERO_BLOCK);
    this.hostCryptogram.clear();
    this.cmacChain.clear();
    this.rmacChain.clear();
    this.securityLevel = 0;
    this.open = false;
  }

  @Override
  public void deselect() {
    this.reset();
  }

  @Override
  public ByteBlock snapshot() {
    ByteBlockWriter db = new ByteBlockWriter();
    db.writeInt(this.keyVersion);
    db.writeInt(this.sequenceCounter);
    db.writeBytes(this.encKey);
    db.writeBytes(this.macKey);
    db.writeBytes(this.dekKey);
    db.writeInt(this.remainingAttempts);
    return db.toBytes();
  }
}
