/*
 * One cards row; walletAddress defaults to an empty string and state to null.
 */
package team.sls.digrass.storage;

class CardEntity {
  public String walletAddress = "";

  public byte[] state;
}
