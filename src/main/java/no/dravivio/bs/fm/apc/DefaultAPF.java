/*
 * Base APF that forwards every notification unchanged to its execution manager's default output
 * channel; a batch is forwarded one notification at a time, in list order. It holds the APF name,
 * a lazily created enabled state, and the execution manager that APC sets right after creating it.
 * onCircuitResolved does nothing and the group is undefined, so APC signals it together with the
 * undefined group.
 */
package no.dravivio.bs.fm.apc;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.notification.Notification;

public class DefaultAPF extends DefaultMo implements APF
{
  public static final String DEFAULT_OUTPUT = "";
  
  /** ExecutionManager ref */
  protected ExeManager exeManager = null;
  
  private final String ENUM_ENABLE = "no.dravivio.bs.fm.io:NAInput";
  
  /**
   * The enabled state of this APF.
   */
  private AxxEnum enabled = null;
  
  /**
   * The name of this APF
   */
  private String apfName = "NA";
  
  /**
   * Needs setExecutionManager to have been called first, which APC.createAPFMBeans does before the
   * circuit starts.
   */
  public void handleNotification(Notification notification, Object handback)
  {
    // forward the notification on the DEFAULT_OUTPUT channel
    exeManager.invokeOutput(DEFAULT_OUTPUT, notification);
  }
  
  public void handleNotifications(List notifications, Object handback)
  {
    Iterator it = notifications.iterator();
    while (it.hasNext())
      handleNotification((Notification)it.next(), handback);
  }
  
  public AxxEnum getEnabled()
  {
    // Created on first read with value 0 when nothing has been set yet.
    if (enabled == null)
      enabled = new AxxEnum(0, ENUM_ENABLE);
    return enabled;
  }
  
  public void setEnabled(AxxEnum enabled)
  {
    this.enabled = enabled;  
  }
  
  public void setExecutionManager(ExeManager exeManager)
  {
    this.exeManager = exeManager;  
  }
  
  public ExeManager getExecutionManager()
  { 
    return exeManager;
  }
  
  public String getApfName()
  {
    return this.apfName;  
  }
  
  public void setApfName(String apfName)
  {
     this.apfName = apfName;  
  }
  
  public void onCircuitResolved()
  {
     
  }
  
  public String getGroup()
  {
    return GROUP_UNDEFINED;  
  }
  
}
