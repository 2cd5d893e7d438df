/*
 * Contract for applets hosted by the card: it receives commands via processCommand, is deselected
 * on switches, is rebuilt from saved state by package AID, and is notified on deletion.
 */
package card.applet;

import app.crypto.ByteBlock;
import lib.core.codec.Stateful;

import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;

public interface CardInstance extends Stateful {
  public void deselect();

  public ByteBlock getAid();

  public CardInstance createInstance(ByteBlock instanceAid, ByteBlock parameters);

  public ApduResponse processCommand(ApduCommand c);

  public ByteBlock getPackageAid();

  public ByteBlock getInstanceAid();

  public CardInstance withParameters(ByteBlock state);

  public default void onRemove() {
    // Called when the instance is deleted from the card
  }
}
