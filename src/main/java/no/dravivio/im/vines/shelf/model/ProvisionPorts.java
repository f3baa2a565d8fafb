package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * This class represents an immutable port range for a specified port type, e.g. "VC12".
 * A ModuleMode object can contain zero or more ports ranges.
 * 
 * Implementation notes:<ul>
 * <li>The current considered port types are "VC3", "VC12", "VC2" and "VC4" and "OC3".</li>
 * <li>Start index can be equal to end index, which impllicitly says the range contains one port.</li>
 * <li>This class has no identity and equality means bit copy equality.</li>
 * </ul>
 * 
 * 
 */
public final class ProvisionPorts implements Serializable{

  private static final long serialVersionUID = -5784040892047813615L;

  /** Will never be null. */
  private String portType;	

  /** Always a positive value. */
  private int startIndex;

  /** Always a positive value. */
  private int endIndex;	


  /** 
   * Constructor. 
   * 
   * @throws NullPointerException if <code>type</code> is <code>null</code>.
   * @throws IllegalArgumentException if <code>startIndex</code> is greater than <code>endIndex</code>.
   */
  public ProvisionPorts(String type, int startIndex, int endIndex) {
    // Ranges are inclusive: start 3 and end 5 cover ports 3, 4 and 5, and start equal to end
    // covers one port.
    if( type == null ) throw new NullPointerException("Parameter type cannot be null");
    // Zero passes these checks, so index 0 is accepted.
    if( startIndex < 0 ) throw new IllegalArgumentException("Parameter startIndex cannot be a negative value");
    if( endIndex < 0 ) throw new IllegalArgumentException("Parameter endIndex cannot be a negative value");
    // Rejects a range whose end lies below its start, so a range is never empty.
    if( endIndex < startIndex ) throw new IllegalArgumentException("Parameter startIndex cannot be less than parameter endIndex");
    this.portType = type;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  /** Never returns null. */
  public String getPortType() {
    return portType;
  }

  /** Always returns a positive value. */
  public int getStartIndex() {
    return startIndex;
  }

  /** Always returns a positive value. */
  public int getEndIndex() {
    return endIndex;
  }

}
