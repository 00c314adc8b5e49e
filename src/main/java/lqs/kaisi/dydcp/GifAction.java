/*
 * Callback contract that receives a parse status flag and a frame index.
 */
package lqs.kaisi.dydcp;

public interface GifAction{
  public void parseOk(boolean parseStatus,int frameIndex);
}
