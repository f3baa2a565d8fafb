package no.dravivio.bs.fm;

/**
 * CommentResp is the response type for comment requests 
 * from the Bluesys Fault Manager service.
 */
public class CommentResp extends MgtOpResp
{
  /**
   * Adds no state of its own; the type only distinguishes comment results from other management
   * responses.
   */
  static final long serialVersionUID = -3765385465285456552L;
}
