package app.securechannel;

import static org.junit.Assert.assertEquals;

import app.card.emulator.keys.KeyDefaults;
import app.crypto.ByteBlock;
import app.crypto.aes.Padding;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardAids;
import card.applet.CardApplet;
import lib.crypto.BlockCipher;
import lib.crypto.MacMode;
import org.junit.Test;

/** The host SecureChannel opens an SCP02 channel to the emulated card's security domain. */
public class Scp02Test {

    @Test
    public void handshakeThenSecuredCommand() {
        CardApplet card = new CardApplet();
        ApduResponse r = card.transmit(new ApduCommand(0x00, 0xA4, 0x04, 0x00, CardAids.DEFAULT_AID, 256));
        assertEquals(0x9000, r.status);
        assertEquals(0x6F, r.data.getUnsigned(0));

        // INITIALIZE UPDATE: card data, key version, SCP 02, sequence counter, card challenge, card cryptogram
        ByteBlock hostChallenge = ByteBlock.empty().appendRandom(8);
        r = card.transmit(new ApduCommand(0x80, 0x50, 0x00, 0x00, hostChallenge, 256));
        assertEquals(0x9000, r.status);
        assertEquals(28, r.data.length());
        ByteBlock seq = r.data.slice(12, 2), cardChallenge = r.data.slice(14, 6);
        ByteBlock key = KeyDefaults.DEFAULT_KEY;
        SecureChannel.SessionKeys keys = new SecureChannel.SessionKeys(key, key, key, seq);
        assertEquals(SecureChannel.cryptogram(keys.encKey, ByteBlock.concat(hostChallenge, seq, cardChallenge)), r.data.tail(8));

        // EXTERNAL AUTHENTICATE at C-MAC + encryption + R-MAC; its MAC seeds both chains
        int level = 0x13;
        ByteBlock hostCryptogram = SecureChannel.cryptogram(keys.encKey, ByteBlock.concat(seq, cardChallenge, hostChallenge));
        ByteBlock mac = new BlockCipher(keys.macKey).mac(
                ByteBlock.fromHex("8482").appendByte(level).appendHex("0010").append(hostCryptogram), Padding.BLOCK, MacMode.FAST);
        r = card.transmit(new ApduCommand(0x84, 0x82, level, 0x00, ByteBlock.concat(hostCryptogram, mac), 0));
        assertEquals(0x9000, r.status);
        SecureChannel host = new SecureChannel();
        host.start(keys, level, mac, 1);

        // GET STATUS of the security domain over the card channel, wrapped by the host (R-MAC checked);
        // sent plain (class 80) in this C-MAC session it is refused
        ApduCommand getStatus = new ApduCommand(0x80, 0xF2, 0x80, 0x00, ByteBlock.fromHex("4F00"), 256);
        assertEquals(0x6982, card.transmit(getStatus).status);
        r = card.transceiveWrapped(host, getStatus, ApduResponse.ACCEPT_SUCCESS);
        assertEquals(0x9000, r.status);
        ByteBlock aid = card.getSecureChannel().getAid();
        assertEquals(ByteBlock.fromLong(aid.length(), 1).append(aid).appendHex("0F9E"), r.data);

        // a secured command with a changed MAC byte is refused, and the session closes
        ApduCommand wrapped = host.wrapCommand(getStatus);
        int last = wrapped.data.length() - 1;
        wrapped.data.setByte(last, wrapped.data.getUnsigned(last) ^ 1);
        assertEquals(0x6982, card.transmit(wrapped).status);
        assertEquals(0x6985, card.transmit(host.wrapCommand(getStatus)).status);
    }
}
