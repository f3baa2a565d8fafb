/*
 * Acts as the folder for ERP protection groups. It sets up the ERPCreate placeholder used to
 * create a group, and it deletes existing groups. After a delete, a background thread queries the
 * path from this folder to the removed group so the relation data is refreshed.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.Logger;
import no.dravivio.im.tech.bridge.ERPFolderMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.query.QueryPath;

public class ERPFolder extends DefaultDynamicMBean implements ERPFolderMBean {
    
    private static Logger oLog=Logger.getLogger();
    
    /**
     * Default constructor creating an dynamic implementation of the specified MBeanInfo.
     *
     * @param oInfo undecorated MBeanInfo
     */
    public ERPFolder( MBeanInfo oInfo )
    {
        super( oInfo );
    }
    
    /**
     * Create an ERP instance.
     *
     * @return MOID The MOID of the ERPCreate instance.
     */
    public MOID createERP(){
      // The placeholder MOID is fixed per resource, so every call works on the same ERPCreate
      // instance and returns the same MOID.
      MOID oErpMoid=new MOID("no.dravivio.im.vines.bridge.ERPCreate","ERPCreate",moid.getResourceId());
      createERP(oErpMoid);
      return oErpMoid;
    }
    
    private void createERP(MOID oErpMoid){
      try {
        oErpMoid=resource.getContainerDB().create(oErpMoid, null, null).getId();
      }
      catch (InstanceAlreadyExistsException iaeex) {
        resource.getContainerDB().delete(oErpMoid);
        createERP(oErpMoid);
      }
      catch (Exception ex) {
        oLog.error(ex.getClass().getName() + " caught when creating MSP!");
      }
    }

    /**
     * Deletes an ERP instance
     *
     * @param erpToDelete The MOID of the ERP instance to delete
     */
    public void deleteERP(MOID erpToDelete){
        resource.delete(erpToDelete);
    
        // The refresh starts only after resource.delete returns and runs on its own thread, so
        // deleteERP does not wait for it.
        updateTree(erpToDelete);
    }

    private void updateTree(MOID oErp)
    {
        MOID oBridgeMoid=new MOID("no.dravivio.im.vines.bridge.ERPFolder","ERPFolder",moid.getResourceId());
        QueryPath oQueryPath = new QueryPath(oBridgeMoid, oErp);
        RelationDBUpdater oTreeUpdater=new RelationDBUpdater(oQueryPath, context.getResource());
        Thread updateThread=new Thread(oTreeUpdater);        
        updateThread.start();
    }
    
    /**
     * Runs one query of the given path on the managed resource and discards any exception it
     * throws.
     */
    private static class RelationDBUpdater implements Runnable
    {
        QueryPath oQueryPath;
        ManagedResource oManagedResource;
        public RelationDBUpdater(QueryPath oQueryPath,ManagedResource oManagedResource)
        {
            this.oQueryPath=oQueryPath;
            this.oManagedResource=oManagedResource;
        }
        public void run ()
        {
            try{
            oManagedResource.queryMBeans(oQueryPath); 
            }catch(Exception e)
            {
            }
        }
    }
}
