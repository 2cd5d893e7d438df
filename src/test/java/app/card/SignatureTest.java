/*
 * A KeySigner signature is checked here the way a validator certificate is checked. A signed body
 * is built around the signer's public key, the signature is appended, and the result is verified
 * with a key rebuilt from its compressed form. Single flipped bits and a foreign key must fail.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.ByteBlock;
import lib.base.crypto.sign.SignatureVerifier;
import org.junit.Test;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;
import team.sls.digrass.wallet.KeySigner;

public class SignatureTest {

    @Test
    public void keySignerSignatureVerifiesOnValidatorCertificate() {
        KeySigner signer = new KeySigner().generateKeys();
        // the same key read back from its 32 private bytes gives the same public key
        assertEquals(signer.getPublicKey(), new KeySigner().setPrivateKey(signer.getPrivateKey()).getPublicKey());

        // 154 signed bytes carrying the signer's key, then the 64-byte signature
        ByteBlock body = ByteBlock.fromHex("D1C20001 0D 00");
        // Layout: 6 header bytes, 32 random, the 65-byte key, 2, 48 random and 1 make
        // 6+32+65+2+48+1 = 154.
        body.appendRandom(32);
        body.append(signer.getPublicKey());
        body.appendHex("0001");
        body.appendRandom(48);
        body.appendByte(1);
        ByteBlock encoded = ByteBlock.concat(body, signer.sign(body));
        ValidatorCertificate cert = new ValidatorCertificate().parse(encoded);

        ByteBlock key = signer.getPublicKey();
        // Compressed point: prefix 2 or 3 from the parity of the key's last byte (the end of Y),
        // then the 32 X bytes from offset 1.
        ByteBlock compressed = ByteBlock.fromLong(2 + (key.getUnsigned(64) & 1), 1).append(key.slice(1, 32));
        SignatureVerifier verifier = new SignatureVerifier(new SigningAlgorithm()).setPublicKey(compressed);
        assertEquals(key, verifier.getPublicKey());
        assertTrue(cert.verify(verifier));

        // Byte 5 lies in the header, byte 150 in the 48 random bytes (105 to 152) and byte 200 in
        // the signature (154 to 217).
        for (int i : new int[]{5, 150, 200}) {
            ByteBlock changed = encoded.clone();
            changed.setByte(i, changed.getUnsigned(i) ^ 0x01);
            assertFalse("byte " + i, new ValidatorCertificate().parse(changed).verify(verifier));
        }
        assertFalse(cert.verify(new SignatureVerifier(new SigningAlgorithm()).generateKeys()));
    }
}
