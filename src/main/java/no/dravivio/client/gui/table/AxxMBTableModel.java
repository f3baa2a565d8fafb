/*
 * Table model backed by a remote table MBean, reached through a proxy created from a MOID. load
 * reads rows in batches from the MBean's row iterator and turns each MoAttributeList into an
 * ordered map keyed by attribute name. It reports progress to a desktop window on the event
 * thread. Pending inserts, deletes and edits reach the MBean through the row listener registered
 * in the constructor. Attribute references are committed separately with the application context
 * captured by load. A business rule fetched for the row class is evaluated on new temporary rows,
 * after setValueAt and once loading ends.
 */
package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.model.AxxMultiPersistenceTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.OfflineTableRef;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.apache.commons.collections.Predicate;

/**
  * An AxxTableModel based on an AxxMBTableMBean-implementation in
  * a management domain.
  */
public class AxxMBTableModel extends AxxMultiPersistenceTableModel {
  private static final long serialVersionUID = -5604527382875111925L;
  /**
   * -1 means the batch size is left to the MBean or the superclass.
   */
  public static final int DEFAULT_BATCH_SIZE = -1;
  
  protected AxxMBTableMBean mbtable;
  private int batchSize=DEFAULT_BATCH_SIZE;
  /**
   * Captured by load, null when no window is given; passed when attribute references are
   * committed.
   */
  private ApplicationContext appContext; 
  
  /**
   * Create a new AxxMBTableModel
   */
  public AxxMBTableModel() {
    this(null, null);
  }

  /**
   * Create a new AxxMBTableModel with the specified filter
   * @param filter
   */
  public AxxMBTableModel(Filter filter) {
    this(null, filter);
  }

  /**
   * Create a new AxxMBTableModel for the specified table MOID with the specified filter
   * @param moid
   * @param filter
   */
  public AxxMBTableModel(MOID moid, Filter filter) {
    super(filter);
    setMOID(moid);
    addRowListener(rowListener);
  }

  public void setMOID(MOID moid) {
    // A null MOID, or one without an object id, leaves the current proxy and rule unchanged.
    if(moid != null && moid.getObjectId() != null) {
      try {
        mbtable = (AxxMBTableMBean)MBeanProxy.createInstance(moid, MgtUtil.getInstance().getMgtService());

        // Rule lookup failures are ignored, so the model also works without a business rule.
        try {
          String cls = mbtable.getRowClassname();
          rule = MgtUtil.getInstance().getBusinessRule(new MOID(cls, null, moid.getResourceId()));
          rule.addPropertyChangeListener(ruleListener);
        } catch(Throwable t) {}// ignored

      } catch (ClassNotFoundException e) {
        mbtable = null;
        Logger.getLogger().error("Unable set table MOID");
      }
    }
  }

  @Override
  public Map addTemporaryRow(Map constraints, Filter columnFilter) {
    Map m = super.addTemporaryRow(constraints, columnFilter);
    // The new row is the last one, so its index is getRowCount()-1; its own map is passed both as
    // the row and as the values.
    evaluateBusinessRule(m, m, getRowCount() -1);
    return m;
  }

  /**
   * Returns the MOID of the table-MOC this model is attached to.
   * @return the MOID
   */
  public MOID getMOID() {
    if(mbtable != null)
      return mbtable.getId();
    else
      return null;
  }

  /**
   * Loads the rows of the table MBean into this model.
   * stop() will stop the current loading prematurely.
   * @throws Exception
   */
  public void load(final DesktopWindow app) throws Exception {
    if(mbtable != null) {
      // A size of -2 is queried again after the first batch; a size of -1 turns off percentage
      // progress.
      AxxIterator iter = getTableIterator();
      int num = iter.size();
      int soFar = 0;
      int batch = iter.getPreferredBatchSize();
      Object[] rows;
      // Add monitoring is switched off while rows are loaded and restored to its earlier setting
      // afterwards.
      boolean orgMonitorAdd = isMonitoringAdd();
      appContext = null;

      if(app != null) {
        appContext = app.getApplicationContext();
        SwingUtilities.invokeLater(new StatusRunnable(app, 5));
      }

      setMonitorAdd(false);
      // stop() clears this flag, which ends the loop between batches.
      inProgress = true;

      while(iter.hasNext() && inProgress) {
        rows = iter.next_n(batch);
        if(num == -2) {
          num = iter.size();
          if(app!= null && num == -1)
            SwingUtilities.invokeLater(new StatusRunnable(app, -2));
        }

        for(int i = 0; i < rows.length; i++) {
          MoAttributeList row = (MoAttributeList)rows[i];
          AttributeList list = row.getAttributeList();
          int size = list.size();
          OrderedMap line = new OrderedMap();
          MOID moid = null;
          for(int j = 0; j < size; j++) {
            Attribute att = list.getAttribute(j);
            String name = att.getName();
            Object value = att.getValue();

            if(value instanceof MOID) {
              // MOID values are wrapped as GUIMOID, and the wrapped Id attribute is the key passed
              // to add for the row.
              value = GUIMOID.getInstance((MOID)value);
            }

            if(name.equals("Id"))
              moid = (MOID)value;

            line.put(name, value);
          }

          add(line, moid);
        }

        // Percentage of rows read so far; for example 250 of 1000 rows gives 25.
        if(app != null && num != -1) {
          SwingUtilities.invokeLater(new StatusRunnable(app,
                 (int)((double)(soFar += rows.length)/(double)num * 100)));
        }
      }
      // Reached when the rows run out or stop() was called; the iterator is then closed.
      iter.close();
      inProgress = false;
      setMonitorAdd(orgMonitorAdd);
      // Rules run on the event thread once all rows are in the model, followed by the final status
      // update.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          evaluateBusinessRules();
          if(app != null) {
            app.setStatusProgress(100);
            app.setStatusText("$READY");
          }
        }
      });
    }
  }

  protected AxxIterator getTableIterator() {
    return (mbtable != null ? mbtable.getRowIterator(null) : null);
  }

  /**
   * Stops a load in progress. Should be called when you no longer
   * want the model to be loading data.
   */
  public void stop() {
    inProgress = false;
  }

  /**
   * Returns the number of rows to fetch in one block from the NMS when loading
   * data.
   * @return int
   */
  public int getBatchSize() {
    // An explicit size wins, then the MBean's own size, then the superclass default.
    if(batchSize != DEFAULT_BATCH_SIZE)
      return batchSize;

    if(mbtable != null) {
      return mbtable.getBatchSize();
    }

    return super.getBatchSize();
  }

  /**
   * Sets the number of rows to fetch in one block from the NMS when loading data.
   * The default is DEFAULT_BATCH_SIZE(-1) which means the server will decide the
   * batch size.
   * @param size int
   */
  public void setBatchSize(int size) {
    this.batchSize = size;
  }

  protected class StatusRunnable implements Runnable {
    private DesktopWindow app;
    private int value;
    public StatusRunnable(DesktopWindow app, int value) {
      this.app = app;
      this.value=value;
    }

    public void run() {
      app.setStatusProgress(value);
    }
  }

  /**
   * Called after a row in the model is accepted by the server-MBean.
   * Override if you need a reference to the new row-Moid.
   */
  protected void rowReplaced(Map oldRow, Map newRow) {
    // For each OfflineTableRef in the old row, the detail model is bound to the MOID of the new
    // row's TableRef and then committed; a failure is logged for that column only.
    Iterator<String> iter = oldRow.keySet().iterator();
    while(iter.hasNext()) {
      String id = iter.next();
      Object value = oldRow.get(id);
      if(value instanceof OfflineTableRef) {
        AxxMBTableModel model = (AxxMBTableModel)((OfflineTableRef)value).get(id);
        TableRef ref = (TableRef)newRow.get(id);
        if(model != null && ref != null) {
          model.setMOID(ref.getMoid());
          try {
            ((OfflineTableRef)value).commit(appContext);
          } catch(Exception e) {
            Logger.getLogger().error("Unable to commit detail-table", e);
          }
        }
      }
    }

  }

  @Override
  public boolean setValueAt(Object value, String columnId, int rowIndex) {
    boolean result = super.setValueAt(value, columnId, rowIndex);
    // The rule runs only when the changed column is one of its attributes, and the result from the
    // superclass is returned either way.
    if(rule != null && rule.isValidAttribute(columnId)) {
      try {
        Object id;
        Map row= (Map)data.get(rowIndex);
        id = row.get("Id");
        if(id == null)
          id = Integer.valueOf(rowIndex);

        AttributeList list = ConvUtil.toAttributeList(row);
        // Without the rule's mandatory attributes the rule is skipped and a debug message is
        // logged.
        if(rule.isMandatoryAttributesAvailable(list)) {
          rule.evaluate(row, list, this, null);
        } else {
          Logger.getLogger().debug("Mandatory attributes not available for rule " +
                                   rule.getDestinationAttributeName());
        }
      } catch(Throwable t) {
        Logger.getLogger().error("Unable to evaluate business rule", t);
      }
    }

    return result;
  }

  /**
   * Drops the null slots that setRows leaves for rows without plain attribute changes.
   */
  private MoAttributeList[] removeEmpty(MoAttributeList[] list) {
    List<MoAttributeList> nonEmpty = new ArrayList<MoAttributeList>();
    for(int i=0; i< list.length; i++) {
      if(list[i] != null)
        nonEmpty.add(list[i]);
    }

    return nonEmpty.toArray(new MoAttributeList[0]);
  }

  /**
   * Keeps GUIAttRef values out of the attribute lists sent to editRows, because those references
   * are committed separately.
   */
  private Predicate predicate = new Predicate() {
	  public boolean evaluate(Object value) {
		  return !(value instanceof GUIAttRef);
	  }
  };

  private AxxMultiTableRowListener rowListener = new AxxMultiTableRowListener() {
    public AxxIterator createRows(ArrayList rows) throws Exception {
      int num = rows.size();
      AttributeList[] list = new AttributeList[num];
      for(int i = 0; i< num; i++) {
        list[i] = ConvUtil.toAttributeList((Map)rows.get(i));
      }

      return mbtable.addRows(list);
    }

    public AxxIterator deleteRows(ArrayList rows) throws Exception {
      int num = rows.size();
      MOIDList list = new MOIDList();
      for(int i = 0; i< num; i++) {
        // Deletion is by each row's Id attribute, which load fills from the Id attribute.
        list.add((MOID)((Map)rows.get(i)).get("Id"));
      }

      return mbtable.deleteRows(list);
    }

    public void rowReplaced(Map oldRow, Map newRow) {
      AxxMBTableModel.this.rowReplaced(oldRow, newRow);
    }

    public AxxIterator setRows(ArrayList rows, ArrayList attributes) throws Exception {
      int num = rows.size();
      MoAttributeList[] list = new MoAttributeList[num];
      Map attr;
      AttributeList alist;

      boolean edited = false;
      for(int i = 0; i< num; i++) {
        Map row = (Map)rows.get(i);
        MOID moid = (MOID)row.get("Id");
        attr = (Map)attributes.get(i);
        alist = ConvUtil.toAttributeList(attr, predicate);
        // Rows whose only changes are references produce no entry, and so no edit request.
        if(alist.size() > 0) {
          list[i] = new MoAttributeList(moid);
          list[i].addAll(alist);
          edited = true;
        }
      }

      Map editedRows = getEditedRows();
      
      list = removeEmpty(list);
      AxxIterator iter;
      // editRows is called only when at least one row has plain attribute changes; otherwise an
      // empty iterator is returned.
      if(edited) {
        iter = mbtable.editRows(list);
      } else {
        iter = EmptyIterator.getInstance();
      }
      
      for(int i = 0; i< num; i++) {
        Map row = (Map)rows.get(i);
        Map editedAttributes = (Map)editedRows.get(row);
        ArrayList remove = new ArrayList();
        Object name;
        Object value;
        
        if(editedAttributes != null) {
          Iterator iter2 = editedAttributes.keySet().iterator();
          while(iter2.hasNext()) {
            name = iter2.next();
            value = editedAttributes.get(name);
            // References other than OfflineTableRef are committed now and removed from the pending
            // edits; OfflineTableRef values stay for rowReplaced.
            if(value instanceof GUIAttRef && !(value instanceof OfflineTableRef)) {
              remove.add(name);
              ((GUIAttRef)value).commit(appContext);
            }
          }
        }
        
        // Removal happens after the key iteration so that the map is not changed while it is being
        // iterated.
        int count = remove.size(); 
        if(editedAttributes != null) {
          for(int j=0; j< count; j++)
            editedAttributes.remove(remove.get(j));
        }
      }
            
      return iter;
    }
  };

  public AxxMBTableMBean getTableMBean() {
    return mbtable;
  }

}
