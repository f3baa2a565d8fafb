package no.dravivio.bs.fm;

/**
 * AckResp is the response type for acknowledge requests 
 * from the Bluesys Fault Manager service.
 */
public class AckResp extends MgtOpResp
{
  /**
   * Fixed serial version so serialized responses stay compatible across builds; change it only
   * when the serialized form changes incompatibly.
   */
  static final long serialVersionUID = 475410329757479265L;
  
  /**
   * The number of alarms that has been tried to ack
   * but were already acked for some reason.
   */
  private int numAlreadyAcked = 0;
  
  /**
   * Returns the number of alarms that already was
   * acknowledged at the time the ack called was made.
   *
   * Ie if the user tried to ack 5 alarms, but 2 of these
   * was already acked for some reason, this method would
   * return 2.
   * @return numAlreadyAcked
   */
  public int getNumAlreadyAcknowledged()
  {
    return this.numAlreadyAcked;
  }
  
  /**
   * Increments the number of request to be acknowledged
   * that was already acknowledged for some reason at the 
   * time the ack call was made.
   */
  public void incrementAlreadyAcknowledged()
  {
    // Called once per already-acknowledged alarm found during an ack; the count starts at zero for
    // each new response.
    numAlreadyAcked++;
  }

}
