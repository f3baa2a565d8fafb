/*
 * Collects the execution managers read for one circuit, keyed by APF name, and hands that map out
 * only after ensuring the container is initialized.
 */
package no.dravivio.bs.fm.apc;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.config.ConfigContainerImpl;

public class APCConfigContainer extends ConfigContainerImpl
{
  private Map<String, ExeManager> exeManagerMap = new HashMap<>();
  
  public void addExecutionManager(ExeManager exeManager)
  {
     // A second manager with the same APF name replaces the first.
     exeManagerMap.put(exeManager.getApfName(), exeManager);
  }
  
  public Map<String, ExeManager> getExecutionManagerMap()
  {  
    ensureInitialized();
    return exeManagerMap;
  }
  
  @Override
  public String toString()
  {
    return exeManagerMap.toString();
  }
  
}
