/*
 * Counts the alarms of one managed element, named by its MOID, per severity in six separate
 * counters. Callers adjust a single counter with the incr/decr pairs or overwrite one with
 * setSeverity. getTotalNumberOfAlarms and isNone then read all six counters together, so a cleared
 * alarm counts the same as any other.
 */
package no.dravivio.bs.fm;

import java.io.Serializable;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Severity;

/**
 * Holds on very basic severity info for an ME.
 * @see no.dravivio.mgt.notification.Severity
 * @see FaultManagerMBean#getSeverityInfo(MOID)
 */
public class SeverityInfo implements Serializable
{
  static final long serialVersionUID = 3392484390422073416L;
  private MOID meMoid = null;
  private int cleared;
  private int warning;
  private int minor;
  private int major;
  private int critical;
  private int inderterminate;
  
  /**
   * Sums all six counters, cleared included; for example 2 major, 1 minor and 1 cleared give 4.
   */
  public int getTotalNumberOfAlarms()
  {
    return cleared + warning + minor + major + critical + inderterminate;
  }
  
  public void setMeMoid(MOID moid)
  {
    this.meMoid = moid;
  }
  
  public MOID getMeMoid()
  {
    return this.meMoid;
  }
  
  public void incrMajor()
  {
    major++;
  }
  
  public void decrMajor()
  {
    major--;
  }
  
  public void incrCleared()
  {
    cleared++;
  }
  
  public void decrCleared()
  {
    cleared--;
  }
  
  public void incrCritical()
  {
    critical++;
  }
  
  public void decrCritical()
  {
    critical--;
  }
  
  public void incrMinor()
  {
    minor++;
  }
  
  public void decrMinor()
  {
    minor--;
  }
  
  public void incrWarning()
  {
    warning++;
  }
  
  public void decrWarning()
  {
    warning--;
  }
  
  public void incrInderterminate()
  {
    inderterminate++;
  }
  
  public void decrInderterminate()
  {
    inderterminate--;
  }
  
  public int getCleared()
  {
    return cleared;
  }
 
  public int getCritical()
  {
    return critical;
  }
  
  public int getInderterminate()
  {
    return inderterminate;
  }
  
  public int getMajor()
  {
    return major;
  }
  
  public int getMinor()
  {
    return minor;
  }
  
  public int getWarning()
  {
    return warning;
  }
  
  /**
   * True only when every counter, cleared included, is exactly zero.
   */
  public boolean isNone()
  {
    return (cleared == 0 &&
            warning == 0 &&
            minor == 0 && 
            major == 0 &&
            critical == 0 &&
            inderterminate == 0); 
  }
  
  /**
   * Replaces the count, rather than adding to it, for the severity that Severity.from_int maps sev
   * to. Calling it twice for the same severity keeps only the last num. Any severity other than
   * cleared, warning, minor, major or critical falls through to inderterminate.
   */
  public void setSeverity(int sev, int num)
  {
    Severity s = Severity.from_int(sev);
    if (s == Severity.SEVERITY_CLEARED)
      cleared = num;
    else if (s == Severity.SEVERITY_WARNING)
      warning = num;
    else if (s == Severity.SEVERITY_MINOR)
      minor = num;
    else if (s == Severity.SEVERITY_MAJOR)
      major = num;
    else if (s == Severity.SEVERITY_CRITICAL)
      critical = num;
    else
      inderterminate = num;
}

}
