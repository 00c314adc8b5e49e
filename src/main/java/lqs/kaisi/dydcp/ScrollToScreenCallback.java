package lqs.kaisi.dydcp;

public interface ScrollToScreenCallback{
  public void callback(int whichScreen);
}
