package app.crypto.aes;

/** Block chaining modes of AesCipher (and of the 3DES ciphers of the secure channel). */
public enum CipherMode {
    ECB, CBC, CFB, OFB
}
