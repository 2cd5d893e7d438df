// Stands in for the outside library type lib.crypto.MacMode.
package lib.crypto;

/**
 * CLASSIC: full triple-DES CBC-MAC (ISO/IEC 9797-1 algorithm 1). FAST: retail MAC (algorithm 3),
 * single DES with the first key half, triple DES on the last block only.
 */
public enum MacMode {
	CLASSIC, FAST
}
