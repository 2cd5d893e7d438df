/*
 * Marker interface giving card resources the AutoCloseable contract, with no members of its own.
 */
package app.ixbevio;

public interface CardResource extends AutoCloseable {}
