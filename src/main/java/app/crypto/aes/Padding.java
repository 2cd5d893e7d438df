package app.crypto.aes;

/** NONE: data must already fill whole blocks. BLOCK: ISO/IEC 9797-1 method 2 (80 00 .. 00). */
public enum Padding {
    NONE, BLOCK
}
