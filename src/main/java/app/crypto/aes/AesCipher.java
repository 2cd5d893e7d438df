package app.crypto.aes;

import app.crypto.ByteBlock;
import app.crypto.Check;

/**
 * AES cipher in ECB, CBC, CFB (full-block) and OFB modes with configurable
 * padding. Supports 128/192/256-bit keys.
 */
public class AesCipher {

    private static final int   BLOCK_SIZE = 16;
    private static final ByteBlock zeroIv = new ByteBlock(BLOCK_SIZE);

    private CipherMode mode;
    private Padding    padding;
    private ByteBlock  key;
    private int rounds;     // number of cipher rounds (derived from key length)
    private int keyWords;   // key length in 32-bit words
    private int totalWords; // total round key words = 4 * (rounds + 1)

    // Round keys: encryptKeys for encryption, decryptKeys for decryption
    // (decryptKeys are pre-converted using Inverse MixColumns for inv-cipher efficiency)
    private int[] encryptKeys;
    private int[] decryptKeys;

    private ByteBlock chainBlock = ByteBlock.allocate(BLOCK_SIZE); // current CBC/CFB/OFB chaining value
    private ByteBlock workBlock  = ByteBlock.allocate(BLOCK_SIZE); // scratch buffer for one block
    private ByteBlock savedBlock = ByteBlock.allocate(BLOCK_SIZE); // saves ciphertext for CBC/CFB chaining

    // ── S-Box and precomputed T-tables ────────────────────────────────────────

    // AES S-Box (Rijndael affine substitution)
    private static final byte[] sBox = {
        (byte)0x63,(byte)0x7c,(byte)0x77,(byte)0x7b,(byte)0xf2,(byte)0x6b,(byte)0x6f,(byte)0xc5,
        (byte)0x30,(byte)0x01,(byte)0x67,(byte)0x2b,(byte)0xfe,(byte)0xd7,(byte)0xab,(byte)0x76,
        (byte)0xca,(byte)0x82,(byte)0xc9,(byte)0x7d,(byte)0xfa,(byte)0x59,(byte)0x47,(byte)0xf0,
        (byte)0xad,(byte)0xd4,(byte)0xa2,(byte)0xaf,(byte)0x9c,(byte)0xa4,(byte)0x72,(byte)0xc0,
        (byte)0xb7,(byte)0xfd,(byte)0x93,(byte)0x26,(byte)0x36,(byte)0x3f,(byte)0xf7,(byte)0xcc,
        (byte)0x34,(byte)0xa5,(byte)0xe5,(byte)0xf1,(byte)0x71,(byte)0xd8,(byte)0x31,(byte)0x15,
        (byte)0x04,(byte)0xc7,(byte)0x23,(byte)0xc3,(byte)0x18,(byte)0x96,(byte)0x05,(byte)0x9a,
        (byte)0x07,(byte)0x12,(byte)0x80,(byte)0xe2,(byte)0xeb,(byte)0x27,(byte)0xb2,(byte)0x75,
        (byte)0x09,(byte)0x83,(byte)0x2c,(byte)0x1a,(byte)0x1b,(byte)0x6e,(byte)0x5a,(byte)0xa0,
        (byte)0x52,(byte)0x3b,(byte)0xd6,(byte)0xb3,(byte)0x29,(byte)0xe3,(byte)0x2f,(byte)0x84,
        (byte)0x53,(byte)0xd1,(byte)0x00,(byte)0xed,(byte)0x20,(byte)0xfc,(byte)0xb1,(byte)0x5b,
        (byte)0x6a,(byte)0xcb,(byte)0xbe,(byte)0x39,(byte)0x4a,(byte)0x4c,(byte)0x58,(byte)0xcf,
        (byte)0xd0,(byte)0xef,(byte)0xaa,(byte)0xfb,(byte)0x43,(byte)0x4d,(byte)0x33,(byte)0x85,
        (byte)0x45,(byte)0xf9,(byte)0x02,(byte)0x7f,(byte)0x50,(byte)0x3c,(byte)0x9f,(byte)0xa8,
        (byte)0x51,(byte)0xa3,(byte)0x40,(byte)0x8f,(byte)0x92,(byte)0x9d,(byte)0x38,(byte)0xf5,
        (byte)0xbc,(byte)0xb6,(byte)0xda,(byte)0x21,(byte)0x10,(byte)0xff,(byte)0xf3,(byte)0xd2,
        (byte)0xcd,(byte)0x0c,(byte)0x13,(byte)0xec,(byte)0x5f,(byte)0x97,(byte)0x44,(byte)0x17,
        (byte)0xc4,(byte)0xa7,(byte)0x7e,(byte)0x3d,(byte)0x64,(byte)0x5d,(byte)0x19,(byte)0x73,
        (byte)0x60,(byte)0x81,(byte)0x4f,(byte)0xdc,(byte)0x22,(byte)0x2a,(byte)0x90,(byte)0x88,
        (byte)0x46,(byte)0xee,(byte)0xb8,(byte)0x14,(byte)0xde,(byte)0x5e,(byte)0x0b,(byte)0xdb,
        (byte)0xe0,(byte)0x32,(byte)0x3a,(byte)0x0a,(byte)0x49,(byte)0x06,(byte)0x24,(byte)0x5c,
        (byte)0xc2,(byte)0xd3,(byte)0xac,(byte)0x62,(byte)0x91,(byte)0x95,(byte)0xe4,(byte)0x79,
        (byte)0xe7,(byte)0xc8,(byte)0x37,(byte)0x6d,(byte)0x8d,(byte)0xd5,(byte)0x4e,(byte)0xa9,
        (byte)0x6c,(byte)0x56,(byte)0xf4,(byte)0xea,(byte)0x65,(byte)0x7a,(byte)0xae,(byte)0x08,
        (byte)0xba,(byte)0x78,(byte)0x25,(byte)0x2e,(byte)0x1c,(byte)0xa6,(byte)0xb4,(byte)0xc6,
        (byte)0xe8,(byte)0xdd,(byte)0x74,(byte)0x1f,(byte)0x4b,(byte)0xbd,(byte)0x8b,(byte)0x8a,
        (byte)0x70,(byte)0x3e,(byte)0xb5,(byte)0x66,(byte)0x48,(byte)0x03,(byte)0xf6,(byte)0x0e,
        (byte)0x61,(byte)0x35,(byte)0x57,(byte)0xb9,(byte)0x86,(byte)0xc1,(byte)0x1d,(byte)0x9e,
        (byte)0xe1,(byte)0xf8,(byte)0x98,(byte)0x11,(byte)0x69,(byte)0xd9,(byte)0x8e,(byte)0x94,
        (byte)0x9b,(byte)0x1e,(byte)0x87,(byte)0xe9,(byte)0xce,(byte)0x55,(byte)0x28,(byte)0xdf,
        (byte)0x8c,(byte)0xa1,(byte)0x89,(byte)0x0d,(byte)0xbf,(byte)0xe6,(byte)0x42,(byte)0x68,
        (byte)0x41,(byte)0x99,(byte)0x2d,(byte)0x0f,(byte)0xb0,(byte)0x54,(byte)0xbb,(byte)0x16
    };

    // T-tables: combined SubBytes + MixColumns (and the inverse operations) as 32-bit words
    private static final int[] encTable0 = new int[256];
    private static final int[] encTable1 = new int[256];
    private static final int[] encTable2 = new int[256];
    private static final int[] encTable3 = new int[256];
    private static final byte[] invSBox = new byte[256];
    private static final int[] decTable0 = new int[256];
    private static final int[] decTable1 = new int[256];
    private static final int[] decTable2 = new int[256];
    private static final int[] decTable3 = new int[256];

    // Round constants for key expansion: rcon[i] = (2^i mod GF(2^8)) << 24
    private static final int[] roundConstants = new int[10];

    static {
        int tmp, x;
        for (int i = 0; i < 256; i++) {
            // GF(2^8) xtime: out = 2*in in Rijndael field (mod x^8+x^4+x^3+x+1)
            x = sBox[i] & 0xFF;
            int doubled = x << 1;
            if (doubled >= 0x100) doubled ^= 0x11B;
            int tripled = doubled ^ x; // 3*sBox[i]

            int inv = i;
            int invDouble = inv << 1; if (invDouble >= 0x100) invDouble ^= 0x11B;
            int invQuad   = invDouble << 1; if (invQuad >= 0x100) invQuad ^= 0x11B;
            int invOct    = invQuad << 1;  if (invOct  >= 0x100) invOct  ^= 0x11B;
            int invMul9   = invOct ^ inv;
            int invMulB   = invMul9 ^ invDouble;
            int invMulD   = invMul9 ^ invQuad;
            int invMulE   = invDouble ^ invQuad ^ invOct;

            tmp = (doubled << 24) | (x << 16) | (x << 8) | tripled;
            encTable3[i] = (tmp << 8) | (tmp >>> 24); // rotate left 8
            encTable2[i] = (tmp << 16) | (tmp >>> 16);
            encTable1[i] = (tmp << 24) | (tmp >>> 8);
            encTable0[i] = tmp;

            invSBox[x]       = (byte) i;
            tmp = (invMulE << 24) | (invMul9 << 16) | (invMulD << 8) | invMulB;
            decTable3[x] = (tmp << 8) | (tmp >>> 24);
            decTable2[x] = (tmp << 16) | (tmp >>> 16);
            decTable1[x] = (tmp << 24) | (tmp >>> 8);
            decTable0[x] = tmp;
        }
        roundConstants[0] = 0x01000000;
        int rcon = 1;
        for (int i = 1; i < 10; i++) {
            rcon <<= 1;
            if (rcon >= 0x100) rcon ^= 0x11B;
            roundConstants[i] = rcon << 24;
        }
    }

    private static void checkKeySize(int keySize) {
        Check.require(keySize == 16 || keySize == 24 || keySize == 32, "Invalid AES key size");
    }

    /**
     * Converts encryptKeys into the decryption key schedule: the round keys are taken in
     * reverse order and Inverse MixColumns (decTable lookup) is applied to each middle round key,
     * so the inverse cipher can use the same T-table structure as encryption.
     */
    private void deriveDecryptKeys() {
        int encIdx = rounds * 4;
        int decIdx = 0;
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        encIdx -= 8;
        for (int round = 1; round < rounds; round++) {
            for (int col = 0; col < 4; col++) {
                int w = encryptKeys[encIdx + col];
                decryptKeys[decIdx + col] = decTable0[sBox[w >>> 24] & 0xFF] ^
                    decTable1[sBox[(w >>> 16) & 0xFF] & 0xFF] ^
                    decTable2[sBox[(w >>> 8) & 0xFF] & 0xFF] ^
                    decTable3[sBox[w & 0xFF] & 0xFF];
            }
            decIdx += 4;
            encIdx -= 4;
        }
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx++] = encryptKeys[encIdx++];
        decryptKeys[decIdx]   = encryptKeys[encIdx];
    }

    private void expandKey(ByteBlock key) {
        int t = 0;
        for (int i = 0; i < keyWords; i++) {
            encryptKeys[i] = key.getInt(t);
            t += 4;
        }

        int rconIdx = 0;
        for (int i = keyWords; i < totalWords; i++) {
            int temp = encryptKeys[i - 1];
            int m = i % keyWords;

            if (m == 0) {
                // Rotate the word, apply the S-Box to each byte, then XOR with the round constant
                temp = (sBox[(temp >>> 16) & 0xFF] & 0xFF) << 24 |
                    (sBox[(temp >>> 8) & 0xFF] & 0xFF) << 16 |
                    (sBox[temp & 0xFF] & 0xFF) << 8 |
                    (sBox[temp >>> 24] & 0xFF);
                temp = temp ^ roundConstants[rconIdx];
                rconIdx++;
            } else if ((keyWords == 8) && (m == 4)) {
                temp = (sBox[temp >>> 24] & 0xFF) << 24 |
                    (sBox[(temp >>> 16) & 0xFF] & 0xFF) << 16 |
                    (sBox[(temp >>> 8) & 0xFF] & 0xFF) << 8 |
                    (sBox[temp & 0xFF] & 0xFF);
            }

            encryptKeys[i] = encryptKeys[(i - keyWords)] ^ temp;
        }
    }

    /**
     * Decrypts {@code data} with the default IV and removes the padding.
     * ECB mode ignores the IV.
     *
     * @param data    ciphertext; must be a multiple of {@code BLOCK_SIZE}
     * @param mode    chaining mode
     * @param padding padding scheme
     * @return plaintext with padding removed
     */
    public ByteBlock decrypt(ByteBlock data, CipherMode mode, Padding padding) {
        return decrypt(data, mode, padding, zeroIv);
    }

    /**
     * Decrypts {@code data} with the given IV and removes the padding.
     *
     * @param data    ciphertext; must be a multiple of {@code BLOCK_SIZE}
     * @param mode    chaining mode
     * @param padding padding scheme
     * @param iv      16-byte initialization vector
     * @return plaintext with padding removed
     */
    public ByteBlock decrypt(ByteBlock data, CipherMode mode, Padding padding, ByteBlock iv) {
        Check.require(iv.length() == BLOCK_SIZE, "Wrong IV length. Must be BLOCK_SIZE.");
        Check.require((data.length() & 0x0F) == 0, "Wrong data. Must be multiple of BLOCK_SIZE");
        ByteBlock result = ByteBlock.allocate(data.length());
        configureDecrypt(ByteBlock.empty(), ByteBlock.empty(), mode, padding, iv);
        decrypt(data, result);
        BlockPadding.unpad(result, BLOCK_SIZE, padding);
        return result;
    }

    /**
     * Decrypts a single 16-byte block in-place using the inverse T-tables
     * and {@code decryptKeys}.
     *
     * @param block must be exactly {@code BLOCK_SIZE} bytes; modified in-place
     */
    public void decryptBlock(ByteBlock block) {
        Check.require(block.length() == BLOCK_SIZE, "Incorrect block size");
        int t0 = block.getInt(0) ^ decryptKeys[0];
        int t1 = block.getInt(4) ^ decryptKeys[1];
        int t2 = block.getInt(8) ^ decryptKeys[2];
        int t3 = block.getInt(12) ^ decryptKeys[3];

        int base = 0;
        for (int r = 1; r < rounds; r++) {
            base += 4;
            int s0 = decTable0[t0 >>> 24] ^ decTable1[(t3 >>> 16) & 0xFF] ^ decTable2[(t2 >>> 8) & 0xFF] ^ decTable3[t1 & 0xFF] ^ decryptKeys[base];
            int s1 = decTable0[t1 >>> 24] ^ decTable1[(t0 >>> 16) & 0xFF] ^ decTable2[(t3 >>> 8) & 0xFF] ^ decTable3[t2 & 0xFF] ^ decryptKeys[base + 1];
            int s2 = decTable0[t2 >>> 24] ^ decTable1[(t1 >>> 16) & 0xFF] ^ decTable2[(t0 >>> 8) & 0xFF] ^ decTable3[t3 & 0xFF] ^ decryptKeys[base + 2];
            int s3 = decTable0[t3 >>> 24] ^ decTable1[(t2 >>> 16) & 0xFF] ^ decTable2[(t1 >>> 8) & 0xFF] ^ decTable3[t0 & 0xFF] ^ decryptKeys[base + 3];
            t0 = s0; t1 = s1; t2 = s2; t3 = s3;
        }

        base += 4;
        byte[] data = block.array();
        int roundKey = decryptKeys[base];
        data[0] = (byte) (invSBox[t0 >>> 24] ^ (roundKey >>> 24));
        data[1] = (byte) (invSBox[(t3 >>> 16) & 0xFF] ^ (roundKey >>> 16));
        data[2] = (byte) (invSBox[(t2 >>> 8) & 0xFF] ^ (roundKey >>> 8));
        data[3] = (byte) (invSBox[t1 & 0xFF] ^ roundKey);

        roundKey = decryptKeys[base + 1];
        data[4] = (byte) (invSBox[t1 >>> 24] ^ (roundKey >>> 24));
        data[5] = (byte) (invSBox[(t0 >>> 16) & 0xFF] ^ (roundKey >>> 16));
        data[6] = (byte) (invSBox[(t3 >>> 8) & 0xFF] ^ (roundKey >>> 8));
        data[7] = (byte) (invSBox[t2 & 0xFF] ^ roundKey);

        roundKey = decryptKeys[base + 2];
        data[8] = (byte) (invSBox[t2 >>> 24] ^ (roundKey >>> 24));
        data[9] = (byte) (invSBox[(t1 >>> 16) & 0xFF] ^ (roundKey >>> 16));
        data[10] = (byte) (invSBox[(t0 >>> 8) & 0xFF] ^ (roundKey >>> 8));
        data[11] = (byte) (invSBox[t3 & 0xFF] ^ roundKey);

        roundKey = decryptKeys[base + 3];
        data[12] = (byte) (invSBox[t3 >>> 24] ^ (roundKey >>> 24));
        data[13] = (byte) (invSBox[(t2 >>> 16) & 0xFF] ^ (roundKey >>> 16));
        data[14] = (byte) (invSBox[(t1 >>> 8) & 0xFF] ^ (roundKey >>> 8));
        data[15] = (byte) (invSBox[t0 & 0xFF] ^ roundKey);
    }

    /**
     * Decrypts block-aligned {@code data} into {@code crypt}.
     * {@code crypt} must already be allocated to the same length as {@code data}.
     * Call {@link #configureDecrypt} first to set mode and IV.
     *
     * @param data    ciphertext; must be a multiple of {@code BLOCK_SIZE}
     * @param crypt   output buffer; must be the same length as {@code data}
     */
    public void decrypt(ByteBlock data, ByteBlock crypt) {
        Check.require(data.length() == crypt.length(), "crypt and data must be equal size");
        Check.require((data.length() & 0x0F) == 0, "Wrong data. Must be multiple of BLOCK_SIZE");
        for (int offset = 0; offset < data.length(); offset += BLOCK_SIZE) {
            workBlock.copyFrom(data, offset, BLOCK_SIZE);
            switch (mode) {
                case ECB -> decryptBlock(workBlock);
                case CBC -> {
                    savedBlock.copyFrom(workBlock);
                    decryptBlock(workBlock);
                    workBlock.xor(chainBlock);
                    chainBlock.copyFrom(savedBlock);
                }
                case CFB -> {
                    savedBlock.copyFrom(workBlock);
                    encryptBlock(chainBlock);
                    workBlock.xor(chainBlock);
                    chainBlock.copyFrom(savedBlock);
                }
                case OFB -> {
                    encryptBlock(chainBlock);
                    workBlock.xor(chainBlock);
                }
            }
            System.arraycopy(workBlock.array(), 0, crypt.array(), offset, BLOCK_SIZE);
        }
    }

    /**
     * Configures the cipher for {@link #decrypt(ByteBlock, ByteBlock)} and then runs it
     * on {@code data} and {@code crypt}.
     *
     * @param data    input processed right after configuration
     * @param crypt   output buffer for {@code data}
     * @param mode    chaining mode
     * @param padding padding scheme
     * @param iv      16-byte IV used to seed the chaining value
     */
    public void configureDecrypt(ByteBlock data, ByteBlock crypt, CipherMode mode, Padding padding, ByteBlock iv) {
        Check.require(iv.length() == BLOCK_SIZE, "Wrong IV length. Must be BLOCK_SIZE.");
        this.mode    = mode;
        this.padding = padding;
        // ECB ignores the given IV and uses the default one
        this.chainBlock = (mode == CipherMode.ECB) ? zeroIv.clone() : iv.clone();
        decrypt(data, crypt);
    }

    /**
     * Pads and encrypts {@code data} using the default IV.
     *
     * @param data    plaintext; need not be block-aligned before padding
     * @param mode    chaining mode
     * @param padding padding scheme
     * @return ciphertext (block-aligned)
     */
    public ByteBlock encrypt(ByteBlock data, CipherMode mode, Padding padding) {
        return encrypt(data, mode, padding, zeroIv);
    }

    /**
     * Pads and encrypts {@code data} using the given IV.
     *
     * @param data    plaintext; padded block-aligned internally
     * @param mode    chaining mode
     * @param padding padding scheme
     * @param iv      16-byte initialization vector
     * @return ciphertext
     */
    public ByteBlock encrypt(ByteBlock data, CipherMode mode, Padding padding, ByteBlock iv) {
        Check.require(iv.length() == BLOCK_SIZE, "Wrong IV length. Must be BLOCK_SIZE.");
        // Reserve one extra block so the padding can be appended
        ByteBlock msg = ByteBlock.empty();
        msg.reserve(data.length() + BLOCK_SIZE);
        msg.append(data);
        BlockPadding.pad(msg, BLOCK_SIZE, padding);
        Check.require((msg.length() & 0x0F) == 0, "Wrong data. Must be multiple of BLOCK_SIZE");
        configureEncrypt(ByteBlock.empty(), ByteBlock.empty(), mode, padding, iv);
        encrypt(msg, msg);
        return msg;
    }

    /**
     * Encrypts a single 16-byte block in-place using the forward T-tables
     * and {@code encryptKeys}.
     *
     * @param block must be exactly {@code BLOCK_SIZE} bytes; modified in-place
     */
    public void encryptBlock(ByteBlock block) {
        Check.require(block.length() == BLOCK_SIZE, "Incorrect block size");
        int s0 = block.getInt(0) ^ encryptKeys[0];
        int s1 = block.getInt(4) ^ encryptKeys[1];
        int s2 = block.getInt(8) ^ encryptKeys[2];
        int s3 = block.getInt(12) ^ encryptKeys[3];

        int x = 1;
        int base = 0;
        while (x < rounds) {
            base += 4;
            int t0 = encTable0[s0 >>> 24] ^ encTable1[(s1 >>> 16) & 0xFF] ^ encTable2[(s2 >>> 8) & 0xFF] ^ encTable3[s3 & 0xFF] ^ encryptKeys[base];
            int t1 = encTable0[s1 >>> 24] ^ encTable1[(s2 >>> 16) & 0xFF] ^ encTable2[(s3 >>> 8) & 0xFF] ^ encTable3[s0 & 0xFF] ^ encryptKeys[base + 1];
            int t2 = encTable0[s2 >>> 24] ^ encTable1[(s3 >>> 16) & 0xFF] ^ encTable2[(s0 >>> 8) & 0xFF] ^ encTable3[s1 & 0xFF] ^ encryptKeys[base + 2];
            int t3 = encTable0[s3 >>> 24] ^ encTable1[(s0 >>> 16) & 0xFF] ^ encTable2[(s1 >>> 8) & 0xFF] ^ encTable3[s2 & 0xFF] ^ encryptKeys[base + 3];
            s0 = t0; s1 = t1; s2 = t2; s3 = t3;
            x++;
        }

        base += 4;
        int roundKey = encryptKeys[base];
        byte[] data = block.array();
        data[0] = (byte) ((sBox[s0 >>> 24] ^ (roundKey >>> 24)));
        data[1] = (byte) ((sBox[(s1 >>> 16) & 0xFF] ^ (roundKey >>> 16)));
        data[2] = (byte) ((sBox[(s2 >>> 8) & 0xFF] ^ (roundKey >>> 8)));
        data[3] = (byte) ((sBox[s3 & 0xFF] ^ roundKey));

        roundKey = encryptKeys[base + 1];
        data[4] = (byte) ((sBox[s1 >>> 24] ^ (roundKey >>> 24)));
        data[5] = (byte) ((sBox[(s2 >>> 16) & 0xFF] ^ (roundKey >>> 16)));
        data[6] = (byte) ((sBox[(s3 >>> 8) & 0xFF] ^ (roundKey >>> 8)));
        data[7] = (byte) ((sBox[s0 & 0xFF] ^ roundKey));

        roundKey = encryptKeys[base + 2];
        data[8] = (byte) ((sBox[s2 >>> 24] ^ (roundKey >>> 24)));
        data[9] = (byte) ((sBox[(s3 >>> 16) & 0xFF] ^ (roundKey >>> 16)));
        data[10] = (byte) ((sBox[(s0 >>> 8) & 0xFF] ^ (roundKey >>> 8)));
        data[11] = (byte) ((sBox[s1 & 0xFF] ^ roundKey));

        roundKey = encryptKeys[base + 3];
        data[12] = (byte) ((sBox[s3 >>> 24] ^ (roundKey >>> 24)));
        data[13] = (byte) ((sBox[(s0 >>> 16) & 0xFF] ^ (roundKey >>> 16)));
        data[14] = (byte) ((sBox[(s1 >>> 8) & 0xFF] ^ (roundKey >>> 8)));
        data[15] = (byte) ((sBox[s2 & 0xFF] ^ roundKey));
    }

    /**
     * Encrypts block-aligned {@code data} into {@code crypt}.
     * {@code crypt} must already be allocated to the same length as {@code data}.
     * Call {@link #configureEncrypt} first to set mode and IV.
     *
     * @param data    plaintext; must be a multiple of {@code BLOCK_SIZE}
     * @param crypt   output buffer; must be the same length as {@code data}
     */
    public void encrypt(ByteBlock data, ByteBlock crypt) {
        Check.require(data.length() == crypt.length(), "data and crypt must be equal size");
        Check.require((data.length() & 0x0F) == 0, "Wrong data. Must be multiple of BLOCK_SIZE");
        for (int offset = 0; offset < data.length(); offset += BLOCK_SIZE) {
            workBlock.copyFrom(data, offset, BLOCK_SIZE);
            switch (mode) {
                case ECB -> encryptBlock(workBlock);
                case CBC -> {
                    workBlock.xor(chainBlock);
                    encryptBlock(workBlock);
                    chainBlock.copyFrom(workBlock);
                }
                case CFB -> {
                    encryptBlock(chainBlock);
                    workBlock.xor(chainBlock);
                    chainBlock.copyFrom(workBlock);
                }
                case OFB -> {
                    encryptBlock(chainBlock);
                    workBlock.xor(chainBlock);
                }
            }
            System.arraycopy(workBlock.array(), 0, crypt.array(), offset, BLOCK_SIZE);
        }
    }

    /**
     * Configures the cipher for {@link #encrypt(ByteBlock, ByteBlock)} and then runs it
     * on {@code data} and {@code crypt}.
     *
     * @param data    input processed right after configuration
     * @param crypt   output buffer for {@code data}
     * @param mode    chaining mode
     * @param padding padding scheme
     * @param iv      16-byte IV used to seed the chaining value
     */
    public void configureEncrypt(ByteBlock data, ByteBlock crypt, CipherMode mode, Padding padding, ByteBlock iv) {
        Check.require(iv.length() == BLOCK_SIZE, "Wrong IV length. Must be BLOCK_SIZE bytes.");
        this.mode    = mode;
        this.padding = padding;
        this.chainBlock = (mode == CipherMode.ECB) ? zeroIv.clone() : iv.clone();
        encrypt(data, crypt);
    }

    /**
     * Constructs an AES cipher with the given key. Supports 128, 192, and 256-bit keys.
     *
     * @param key AES key (16, 24, or 32 bytes)
     */
    public AesCipher(ByteBlock key) {
        setKey(key);
    }

    /**
     * Sets the encryption key and expands the key schedule.
     * Supports 128-bit (16-byte), 192-bit (24-byte), and 256-bit (32-byte) keys.
     *
     * @param key AES key with a valid length
     * @return this cipher (for chaining)
     */
    public AesCipher setKey(ByteBlock key) {
        checkKeySize(key.length());
        this.key      = key.clone();
        keyWords = key.length() >>> 2;
        rounds   = keyWords + 6;
        totalWords = 4 * (rounds + 1);
        encryptKeys = new int[totalWords];
        decryptKeys = new int[totalWords];
        expandKey(this.key);
        deriveDecryptKeys();
        return this;
    }
    
}
