package no.dravivio.bs.fm.apc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.relation.RelationService;

import org.apache.log4j.Category;

/**
  * The Alarm Processing Circuit is the "vessel" for Alarm Processing Functions (APF).
  */
public class APC extends DefaultMo implements APCMBean
{
  private static final long serialVersionUID = 2804145444874300824L;
  private static Category cat = Category.getInstance("bs.fm.apc.APC");
  
  /** MOID of the parent MO for the management relations */
  private MOID root = MOID.createMOID("MOID[no.dravivio.im.AXXTMN,tmn,DBResource]");
   
  /**
   * This APC's name
   */
  private String apcName = null;
  
  /**
   * The RID of the FM Resource that holds the APFs
   * this APC creates.
   */
  private RID rid = new RID("DBResource");
  
  /**
   *
   * A Map that contains 
   * Execution Manager objects read from the "apc" resource in the FM resource dir.
   */
  private Map exeManagerMap = null;
  
  public APC()
  {
  }
  
  public APC(String apcName)
  {
    this.apcName = apcName;
  }
  
  public void onCreate()
  {
    // Throws if no configuration or an empty circuit is found, so the map is never null or empty
    // after this line.
    exeManagerMap = getCircuitConfig();
    
    if (cat.isDebugEnabled())
      cat.debug("Circuit config for circuit : " + apcName + " loaded. Datadump : " + exeManagerMap.toString());
      
    if (cat.isDebugEnabled())
      cat.debug("Creating APF mbeans for each Execution Manager...");
      
    // All APF beans must exist before resolve runs, since resolution replaces names with
    // ExeManagers whose APFs are then used.
    createAPFMBeans(exeManagerMap); 
    
    if (cat.isDebugEnabled())
      cat.debug("Resolving external references for each Execution Manager...");
      
    // establish inputs and outputs for each APF, ie replace symbolic names with
    // real object references to APF mbeans
    Iterator it = exeManagerMap.values().iterator();
    while (it.hasNext())
    {
      ExeManager exeManager = (ExeManager)it.next();
      resolve(exeManager, exeManagerMap);
    }
    
    if (cat.isDebugEnabled())
      cat.debug("Starts the circuit");
    
    // start the circuit; first the extensions, then the undefined group,
    // then the input and output groups, and finally the synchronization group
    signalCircuitResolved(APF.GROUP_EXTENSION);
    // Groups are started strictly in this order; an APF whose group matches none of these five is
    // never signalled.
    signalCircuitResolved(APF.GROUP_UNDEFINED);
    signalCircuitResolved(APF.GROUP_INPUT);
    signalCircuitResolved(APF.GROUP_OUTPUT);
    signalCircuitResolved(APF.GROUP_SYNCHRONIZATION);
  }
  
  public APF getLocalAlarmProcessingFunction(String apfName)
  {
    // Unknown names throw instead of returning null.
    ExeManager exeManager = (ExeManager)exeManagerMap.get(apfName);
    if (exeManager != null)
      return exeManager.getApf();
    else
      throw new OperationException("APF '" + apfName + "' was not found", getId()); 
  }
  
  public void createManagementRelations()
  {
    try
    {
      RelationService relServ = context.getRelationService();
      
      // create relations between this APC and the root MO (= the parent)
      relServ.createRelation( "FMRelation:"+apcName, "AXXRelation", "parent", root, "child", getId());
      
      Iterator it = exeManagerMap.values().iterator();
      while (it.hasNext())
      {
        ExeManager exeManager = (ExeManager)it.next();
        Mo apf = (Mo)exeManager.getApf();
        
        // create relations between the APC and each APF
        relServ.createRelation("FMRelation:" + exeManager.getApf().getApfName(), "AXXRelation", "parent", getId(), "child", apf.getId());
      }
    }
    catch (Exception e)
    {
      // TODO error handling!;
    }
  }

  public void deleteManagementRelations()
  {
    try
    {
      RelationService relServ = context.getRelationService();
      Map rels = relServ.findReferencingRelations(getId(), null, null);
      
      if (rels != null)
        relServ.removeRelation(rels);
    }
    catch (Exception e)
    {
      // TODO error handling!;
    }
  }
  
  private void signalCircuitResolved(String group)
  {
    Iterator it = exeManagerMap.values().iterator();
    while (it.hasNext())
    {
      ExeManager exeMan = (ExeManager)it.next();
      APF apf = exeMan.getApf();
      // Groups are compared by reference; this works for the APF constants but not for an equal
      // string built at runtime.
      if (apf.getGroup() == group)
        apf.onCircuitResolved();
    }
  }
  
  private void resolve(ExeManager exeManager, Map exeManagerMap)
  {
    Map outputMap = exeManager.getOutputMap();
    Iterator it = outputMap.values().iterator();
    while (it.hasNext())
    {
      List outputList = (List)it.next();
      replace(outputList, exeManagerMap);      
    }
    
    List extensionList = exeManager.getExtensionList();
    replace(extensionList, exeManagerMap);
    
    // link each extension back to the execution manager it extends
    for (int i = 0; i < extensionList.size(); i++)
    {
      ExeManager extExeManager = (ExeManager)extensionList.get(i);
      extExeManager.setExtendedExeManager(exeManager);
    }
  }
  
  private void replace(List list, Map exeManagerMap)
  {
    for (int i = 0; i < list.size(); i++)
    {
      String symbolicName = (String)list.get(i);
      ExeManager referredExeManager = (ExeManager)exeManagerMap.get(symbolicName);
      if (referredExeManager == null)
        throw new OperationException("Circuit incomplete. APF '" + symbolicName + "' is not defined in circuit!");
      // Replaced in place, so the ExeManager's own lists change from names to objects; calling
      // resolve twice would fail on the cast to String.
      list.set(i, referredExeManager);
    }
  }
  
  private void createAPFMBeans(Map exeManagerMap)
  {
    Iterator it = exeManagerMap.values().iterator();
    while (it.hasNext())
    {
      String apfName = null;
      try
      {
        ExeManager exeManager = (ExeManager)it.next();
      
        // create APF instances based on created ExeInfo objects
        // set the class name and id for the APF instance and 
        // create it in the resource container
        String apfClassName = exeManager.getApfClassName();
        apfName = exeManager.getApfName();
      
        // Passing null parameters means each APF class is built with its no-argument constructor.
        APF apf = (APF)resource.getContainerDB().create(new MOID(apfClassName, apcName + ":" + apfName, rid), null, null);
      
        // set the apf name and the execution manager
        apf.setApfName(exeManager.getApfName());
      
        exeManager.setApf(apf);
        apf.setExecutionManager(exeManager);
      }
      catch (Exception e)
      {
        String msg = "Error when creating APF MBean : " + apfName; 
        cat.fatal(msg, e);
        // The first APF that fails to create aborts the whole circuit.
        throw new OperationException(msg);
      }
    }    
  }
  
  private Map getCircuitConfig()
  {
    ConfigManager cm = ConfigManager.Default.lookup();
    APCConfigContainer cc = (APCConfigContainer)cm.getContainer("apc", apcName, true);
    if (cc == null)
      throw new AxxRuntimeException("Could not find configuration for circuit : " + apcName);
     
    // Must run before the map is read; the map is filled by the loader during initialization.
    cc.init();

    Map exeManagerMap = cc.getExecutionManagerMap();
    
    if (exeManagerMap.size() == 0)
      throw new AxxRuntimeException("No Alarm Processing Circuit loaded for circuit : " + apcName);
    
    return exeManagerMap;
  }
  
  public String getDescription()
  {
    return "An Alarm Processing Circuit (APC) is a \n" +
           "configurable entity that connects a set " +
           "of Alarm Processing Functions (APFs) into a circuit";
  }
  
}
