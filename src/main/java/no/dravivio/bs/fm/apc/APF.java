package no.dravivio.bs.fm.apc;

import no.dravivio.mgt.notification.NotificationListener;

/** 
 * Alarm Processing Function (APF) is the main interface all applications 
 * processing alarms in a data flow are expected to implement.
 */
public interface APF extends NotificationListener
{
  /**
   * APF's are grouped into the groups given below.
   */
  
  /**
   * Undefined. No group specified
   */
  public static final String GROUP_UNDEFINED = "";
  
  /**
   * APF is an extension
   */
  public static final String GROUP_EXTENSION  = "ext";
  
  /**
   * APF has only inputs
   */
  public static final String GROUP_INPUT = "in";
  
  /**
   * APF has only outputs
   */
  public static final String GROUP_OUTPUT = "out";
  
  /**
   * APF does synchronization
   */
  public static final String GROUP_SYNCHRONIZATION = "synch";
  
  /**
   * Returns the symbolic name for this APF
   */
  public String getApfName();
  
  /**
   * Sets this APF's symbolic name
   */
  public void setApfName(String apfName);
  
  /**
   * Sets the ExecutionManager object that this APF delegates
   * its event handling to.
   * @see no.dravivio.bs.fm.apc.ExeManager
   */
  public void setExecutionManager(ExeManager exeManager);
  
  /**
   * Returns the ExecutionManager used by this APF
   */
  public ExeManager getExecutionManager();
  
  /**
   * Called by the APC when circuit resolution is done, 
   * ie all input and outputs to the APF has been received, 
   * added and set.<br><br>
   * 
   * This method should be used for all initialization that to be done
   * by the APF related to the circuit topology
   */
  public void onCircuitResolved();
        
  /**
   * Returns the group this APF belongs to.
   */
  public String getGroup();
}
