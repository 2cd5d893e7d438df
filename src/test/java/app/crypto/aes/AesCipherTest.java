/*
 * The tests check AesCipher against the JDK's AES for every key size and CipherMode, padding the
 * input by hand for the JDK. They also check the call without an IV and the failures on bad input.
 */
package app.crypto.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import app.crypto.ByteBlock;
import app.crypto.Check;

import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class AesCipherTest {

    @Test
    public void modesMatchJdkAes() throws Exception {
        // A fixed seed makes the keys, IVs and data repeat, so a failing mode and key size can be
        // rerun.
        Random random = new Random(7);
        for (int keySize : new int[]{16, 24, 32}) {
            for (CipherMode mode : CipherMode.values()) {
                // 37 bytes pad to 48, three blocks: the 0x80 at index 37, then ten zeros.
                byte[] key = new byte[keySize], iv = new byte[16], plain = new byte[37];
                random.nextBytes(key);
                random.nextBytes(iv);
                random.nextBytes(plain);
                // ISO 9797-1 method 2: 80 then zeros up to the block size
                byte[] padded = Arrays.copyOf(plain, 48);
                padded[37] = (byte) 0x80;

                // The transformation uses the mode's string form, so each CipherMode must print as
                // a JDK mode name.
                Cipher jdk = Cipher.getInstance("AES/" + mode + "/NoPadding");
                // The JDK's ECB takes no IV, so only the other modes get one.
                if (mode == CipherMode.ECB)
                    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                else
                    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] expected = jdk.doFinal(padded);

                AesCipher aes = new AesCipher(new ByteBlock(key));
                ByteBlock cipherText = aes.encrypt(new ByteBlock(plain), mode, Padding.BLOCK, new ByteBlock(iv));
                assertArrayEquals(mode + "/" + keySize, expected, cipherText.toByteArray());
                // Decrypting must strip the padding back to exactly the 37 plain bytes.
                assertArrayEquals(plain, aes.decrypt(cipherText, mode, Padding.BLOCK, new ByteBlock(iv)).toByteArray());
            }
        }
    }

    @Test
    public void defaultIvIsZeroAndBadInputFails() throws Exception {
        byte[] key = new byte[32];
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] block = new byte[16];
        AesCipher aes = new AesCipher(new ByteBlock(key));
        // Leaving out the IV must equal CBC with 16 zero bytes; Padding.NONE on a full block adds
        // nothing.
        assertArrayEquals(jdk.doFinal(block), aes.encrypt(new ByteBlock(block), CipherMode.CBC, Padding.NONE).toByteArray());

        // 15 bytes is no whole number of 16-byte blocks.
        assertThrows(Check.class, () -> aes.decrypt(ByteBlock.allocate(15), CipherMode.CBC, Padding.BLOCK));
        // a block that decrypts to no valid padding is refused
        assertThrows(Check.class, () -> aes.decrypt(ByteBlock.allocate(16), CipherMode.CBC, Padding.BLOCK));
    }
}
