package no.dravivio.mgt.audit;

import java.io.Serializable;
import java.util.Date;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 *  The AuditLogRecord is a single occurance in a system audit trail.
 */

public class AuditLogRecord
  implements Serializable {
  /**
   * Kept fixed so serialized records stay readable when the class changes.
   */
  static final long serialVersionUID = 8484466241879544922L;
    // action values
  public static final int AL_NOOP = 0;
  public static final int AL_CREATE = 1;
  public static final int AL_DELETE = 2;
  public static final int AL_WRITE = 3;
  public static final int AL_READ = 4;
  public static final int AL_INVOKE = 5;
  /**
   * Indexed by the AL_ action constants; values outside 0 to 5 throw
   * ArrayIndexOutOfBoundsException in actionString and toString.
   */
  private static String[] actionString = {"Noop", "Create", "Delete", "Write", "Read", "Invoke"};
  /**
   * Zero means no number assigned yet; AuditLog.log then draws one from the sequence generator.
   */
  private long seq_no;
  private Date date;
  private String function;
  private int action;
  private String user;
  private boolean securityViolation=false;
  private MOID meMoid;
  private MOID moid;
  private AttributeList attributes;
  private String message;


  /**
   * The record time defaults to construction time.
   */
  public AuditLogRecord() {
    date = new Date();
  }

  /**
   * Returns the attributes.
   * @return AttributeList
   */
  public AttributeList getAttributes() {
    return attributes;
  }

  /**
   * Sets the attributes.
   * @param attributes The attributes to set
   */
  public void setAttributes(AttributeList attributes) {
    this.attributes = attributes;
  }

  /**
   * Returns the eventTime.
   * @return Date
   */
  public Date getDate() {
    return date;
  }

  /**
   * Sets the eventTime.
   * @param eventTime The eventTime to set
   */
  public void setDate(Date eventTime) {
    this.date = eventTime;
  }

  /**
   * Returns the function.
   * @return String
   */
  public String getFunction() {
    return function;
  }

  /**
   * Sets the function.
   * @param function The function to set
   */
  public void setFunction(String function) {
    this.function = function;
  }

  /**
   * Returns the meMoid.
   * @return MOID
   */
  public MOID getMeMoid() {
    return meMoid;
  }

  /**
   * Sets the meMoid.
   * @param meMoid The meMoid to set
   */
  public void setMeMoid(MOID meMoid) {
    this.meMoid = meMoid;
  }

  /**
   * Returns the moid.
   * @return MOID
   */
  public MOID getMoid() {
    return moid;
  }

  /**
   * Sets the moid.
   * @param moid The moid to set
   */
  public void setMoid(MOID moid) {
    this.moid = moid;
  }

  /**
   * Returns the user.
   * @return String
   */
  public String getUser() {
    return user;
  }

  /**
   * Sets the user.
   * @param user The user to set
   */
  public void setUser(String user) {
    this.user = user;
  }

  /**
   * Returns the type.
   * @return int
   */
  public int getAction() {
    return action;
  }

  /**
   * Sets the ACTION.
   * @param action The type to set
   */
  public void setAction(int action) {
    this.action = action;
  }

  public static String actionString(int action) {
    return actionString[action];
  }


  public String toString() {
    return date+" "+function+" "+actionString[action]+" "+user+" "+meMoid+" "+securityViolation+" "+moid+" "+attributes;
  }

  /**
   * Gets the message.
   * @return Returns a String
   */
  public String getMessage() {
    return message;
  }

  /**
   * Sets the message.
   * @param message The message to set
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Gets the seq_no.
   * @return Returns a long
   */
  public long getSeq_no() {
    return seq_no;
  }

  /**
   * Sets the seq_no.
   * @param seq_no The seq_no to set
   */
  public void setSeq_no(long seq_no) {
    this.seq_no = seq_no;
  }

  public boolean isSecurityViolation() {
    return securityViolation;
  }

  public void setSecurityViolation(boolean b) {
    securityViolation = b;
  }

}
