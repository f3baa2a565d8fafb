package no.dravivio.bs.fm;

import java.io.Serializable;

/**
 * MgtOpResp is the response type for management requests (acknowledge, comment, remove) from the
 * Fault Manager service. The result is 0 when all went as asked; a subclass tells what a non-zero
 * result means.
 */
public class MgtOpResp implements Serializable
{
  static final long serialVersionUID = -1937826650139185572L;

  /**
   * Starts at 0, so a response whose result was never set reads as success.
   */
  private int result = 0;

  public int getResult()
  {
    return result;
  }

  public void setResult(int result)
  {
    this.result = result;
  }
}
