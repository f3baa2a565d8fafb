/*
 * Attribute reference for a detail table inside a form. It takes the master table's MBean from the
 * parent node's table model. It keeps the property constraint stored under the given id and a MOID
 * naming only the row class and resource. fetch pushes both onto the first child Table of the
 * model root before the normal fetch.
 */
package no.dravivio.client.util;

import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.nodes.Table;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MOID;

public class OfflineTableRef extends GUIAttRef
{
  private PropertyConstraint pc;
  private Map<String, PropertyConstraint> constraints;
  private MOID moid;
  
  public OfflineTableRef(AxxFormNode parent, String id)
  {
    // No attribute reference is passed; isTable marks this as a table reference instead.
    super(null);
    isTable = true;
    try
    {
      AxxMBTableMBean masterMBean = ((AxxMBTableModel)parent.getValue()).getTableMBean();
      moid = masterMBean.getId();
      constraints = MgtUtil.getInstance().getConstraints(moid);
      pc = constraints.get(id);
      // The object id is null, so the MOID names the row class on the master's resource rather
      // than one row.
      moid = new MOID(masterMBean.getRowClassname(), null, moid.getResourceId());
    }
    catch (Exception e)
    {
      // A failure here leaves moid and pc unset, so fetch hands the Table whatever was resolved
      // before the error.
      Logger.getLogger().error("Unable to resolve context of detail-table", e);
    }
  }

  public void fetch(ApplicationContext appContext) throws Exception
  {
    // Assumes the model root's first child is a Table; any other node type fails the cast.
    Table table = (Table)model.getRoot().getChild(0);
    table.setMOID(moid);
    table.setPropertyConstraint(pc);
    
    super.fetch(appContext);        
  }

}
