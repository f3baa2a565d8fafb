/*
 * Collects row additions, edits and deletions for an information-model table in memory and writes
 * them to the live table when commit is called. addRow, editRow (also reached through setValue)
 * and deleteRow fill addMap, editMap and deleteSet, and clear empties them again. commit sends
 * deletes first, then adds, then edits, through an MBean proxy for the table found at getMOID.
 * Reads skip the pending changes: getValue returns an iterator over the live table's rows,
 * optionally filtered by the predicate and converted by the transformer.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.WFTable;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Committable table that use a table of an information
 * model as storage.
 */
public class IMTable extends IMAttribute implements TableView, WFTable {
  /**
   * Turns a MoAttributeList into its plain AttributeList and passes any other object through
   * unchanged, so it can be given to setTransformer.
   */
  public class MoAttributeListTransformer implements Transformer {

    public Object transform(Object o) {
      if(o instanceof MoAttributeList) {
        return ((MoAttributeList)o).getAttributeList();
      } else {
        return o;
      }
    }
  }

  /**
   * New rows, keyed by a placeholder MOID from createMoid; the stored lists have had their Id
   * removed by addRow.
   */
  private Map/*<MOID, AttributeList>*/ addMap = new HashMap();

  /**
   * Edits to existing rows, keyed by the row MOID; a HashMap, so commit applies the edits in no
   * defined order.
   */
  private Map/*<MOID, AttributeList>*/ editMap = new HashMap();

  /**
   * Rows to delete on commit; it holds only rows that are not pending additions, since deleteRow
   * drops those from addMap instead.
   */
  private Set/*<MOID>*/ deleteSet = new HashSet();
  /**
   * Counter for placeholder MOIDs: the first addRow gets "#0", the next "#1".
   */
  private int idSeqNum = 0;
  private String columns[] = null;
  private Predicate predicate = null;
  private Transformer transformer = null;
  private String moidClass = "noclass";

  public IMTable(String name, String group, MOID root, String strAtt,
                 String columns[], String moidClass) {
    super(name, /*context*/ null, group, root, strAtt, null);
    this.columns = columns;
    this.moidClass = moidClass;
  }

  public IMTable(String name, Object context,
                     String group, MOID root, String strAtt,
                     String columns[], String moidClass) {
    super(name, context, group, root, strAtt);
    this.columns = columns;
    this.moidClass = moidClass;
  }

  public void clear() {
    super.clear();
    addMap.clear();
    editMap.clear();
    deleteSet.clear();
  }

  public void cleanUp() {
    clear();
    super.cleanUp();
  }

  /**
   * @return  a human readable label for this attribute
   */
  public String getLabel() {
    // The label is the table MOID, so the first call runs the path traversal in getMOID.
    return prettyPrint(getMOID());
  }

  public void setTransformer(Transformer transformer) {
    this.transformer = transformer;
  }

  public void setPredicate(Predicate predicate) {
    this.predicate = predicate;
  }

  public String[] getColumns() {
    return columns;
  }

  /**
   * The value must be an AttributeList whose Id attribute holds the row MOID; it is handled as a
   * row edit.
   */
  public void setValue(Object value) {
    AttributeList newList = (AttributeList)value;
    editRow(newList);
  }

  /**
   * Removing Id means only column values reach the table MBean, so the placeholder MOID is never
   * written.
   */
  private void add(AxxMBTableMBean tableBean, AttributeList attList)
    throws OperationException, MBeanException {
    attList.removeAttribute("Id");
    tableBean.addRow(attList);
  }

  public boolean isTableModifiable() {
    return true;
  }

  /**
   * isTableModifiable returns true here, so rows are updated in place by MOID; a subclass
   * returning false instead gets a delete followed by an add with the full list.
   */
  private void edit(AxxMBTableMBean tableMBean,  MOID moid, AttributeList attList)
    throws Exception {
    if(isTableModifiable()) {
      ManagementServer serv = getManagementServer();
      attList.removeAttribute("Id");
      serv.setAttributes(moid, attList);
    } else {
      tableMBean.deleteRow(moid);
      tableMBean.addRow(attList);
    }
  }

  public boolean commit(IStatusFeedback fb) {
    int errorCount = 0;
    fb.setStatusText("Updating " + getMOID().getObjectId().toString() + " table");
    AxxMBTableMBean tableBean = null;
    ManagementServer serv = getManagementServer();
    MOID tableMoid = getMOID();
    try {
      tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(tableMoid, serv);
    } catch (Exception e) {
      log.error("Could not create MBean proxy", e);
    }
    // Each failed row is logged, reported to fb and counted, and the loop goes on with the next
    // row; the pending maps are left as they are after commit.
    for (Iterator iter = deleteSet.iterator(); iter.hasNext();) {
      MOID moid = (MOID) iter.next();
      if(log.isDebugEnabled()){
        fb.setStatusText("Deleting row: "+moid.getObjectId().toString());
      }
      try {
        tableBean.deleteRow(moid);
      } catch (Exception e) {
        String msg = "Could not delete row " + prettyPrint(moid);
        log.error(msg, e);
        fb.setStatusText(msg);
        errorCount++;
      }
    }
    for (Iterator iter = addMap.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      AttributeList atts = (AttributeList) entry.getValue();
      if(log.isDebugEnabled()){
        fb.setStatusText("Adding row. Values:"+prettyPrint(atts));
      }
      try{
        // The hook runs before add, so any attributes it puts in atts are sent with the new row.
        addImplicitCreatableAttributes(atts);
        add(tableBean, atts);
      } catch (Exception e) {
        log.error("Could not add new table row. Attributes: "+atts.toString(), e);
        fb.setStatusText("Could not add new table row. Please see log for more details. "+e.getMessage());
        errorCount++;
      }
    }
    for (Iterator iter = editMap.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      MOID moid = (MOID)entry.getKey();
      AttributeList atts = (AttributeList) entry.getValue();
      if (log.isDebugEnabled()) {
        fb.setStatusText("Modifing row: "+moid.getObjectId().toString());
        fb.setStatusText("New Values:"+prettyPrint(atts));
      }
      try{
        edit(tableBean, moid, atts);
      } catch (Exception e) {
        log.error("Could not modify table row. Values: "+atts.toString(), e);
        fb.setStatusText("Could not modify table row. Please see log for more details. "+e.getMessage());
        errorCount++;
      }
    }
    // True only when every delete, add and edit succeeded.
    return errorCount == 0;
  }

  /**
   * Can be overridden to add implicit values to newRow right before it's added to
   * object instance.
   * 
   * @param attList List of candidate values to add
   */
  protected void addImplicitCreatableAttributes(AttributeList attList) {
  }

  /**
   * True while any add, edit or delete is pending.
   */
  public boolean isDirty() {
    return (addMap.isEmpty()==false || editMap.isEmpty()==false || deleteSet.isEmpty()==false);
  }

  /**
   * Returns the live rows from the table, not the pending changes.
   */
  public Object getValue() {
    return loadTable();
  }

  protected AxxIterator loadTable() {
    MOID tableMoid = null;
    AxxIterator it = null;
    try {
      String[] cols = getColumns();
      AxxMBTableMBean table = getMBeanTable();
      it = table.getRowIterator(cols);
      // With both set, the predicate wrapper is the inner one, so the transformer only sees rows
      // that passed the filter.
      if(predicate != null && transformer != null) {
        it = new AxxIteratorWrapper(new AxxIteratorWrapper(it, predicate), transformer);
      } else if(predicate != null) {
        it = new AxxIteratorWrapper(it, predicate);
      } else if(transformer != null) {
        it = new AxxIteratorWrapper(it, transformer);
      }
      return it;
    } catch(ClassNotFoundException e) {
      throw new RuntimeException("Could not load MBean table " + tableMoid, e);
    }
  }

  /**
   * Static form that needs no instance and applies no predicate or transformer.
   */
  public static AxxIterator loadTable(MOID tableMoid, String[] atts,
                                      ManagementServer server) {
    AxxIterator it = null;
    try {
      AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(
          tableMoid,
          server);
      it = table.getRowIterator(atts);
      return it;
    } catch (Exception e) {
      throw new RuntimeException("Could not load MBean table " + tableMoid, e);
    }
  }

  /**
   * New list holding the same Attribute objects as the original.
   */
  protected AttributeList cloneAttributeList(AttributeList list) {
    AttributeList clone = new AttributeList(list.size());
    for(Iterator iter = list.iterator(); iter.hasNext();) {
      Attribute att = (Attribute) iter.next();
      clone.add(att);
    }
    return clone;
  }

  /**
   * Reads at most one row and then closes the iterator; it returns null when the iterator yields
   * no row.
   */
  public Object getValueInFirstRow(String attName, AxxIterator it){
    Object res = null;
    Object rows[] = it.next_n(1);
    if(rows != null && rows.length > 0) {
      AttributeList l = (AttributeList)rows[0];
      res = l.getAttribute(attName).getValue();
    }
    it.close();
    return res;
  }

  /**
   * Returns a list with only the first row's Id attribute, or null if there is no row; the
   * iterator is closed afterwards.
   */
  public AttributeList getFirstRowId(AxxIterator it) {
    AttributeList res = null;
    Object rows[] = it.next_n(1);
    if(rows != null && rows.length > 0) {
      AttributeList l = (AttributeList)rows[0];
      Attribute moidAtt = l.getAttribute("Id");
      res = new AttributeList();
      res.add(moidAtt);
    }
    it.close();
    return res;
  }

  /**
   * Always makes a new placeholder MOID and ignores any Id the row carries, so adding the same
   * list twice gives two pending rows.
   */
  public MOID addRow(AttributeList newRow) {
    MOID moid = createMoid();
    newRow.removeAttribute("Id");
    addMap.put(moid, newRow);
    return moid;
  }

  public void editRow(AttributeList newRow) {
    Attribute id = newRow.getAttribute("Id");
    if(id == null) {
      throw new RuntimeException("No ID in Attribute List");
    }
    MOID moid = (MOID)id.getValue();
    if(id == null) {
      throw new RuntimeException("No MOID value in ID attribute");
    }
    // Edits to a row already marked for deletion are dropped.
    if(deleteSet.contains(moid)) {
      return;
    }

    AttributeList currentRow = (AttributeList)addMap.get(moid);
    if(currentRow == null) {
      currentRow = (AttributeList)editMap.get(moid);
    }
    if(currentRow == null) {
      editMap.put(moid, newRow);
    } else {
      // Merge the new attributes into the pending row
      for(int i = 0; i < newRow.size(); i++) {
        // Each new attribute replaces the pending one with the same name, and the others are kept;
        // for example, pending {Id, A=1, B=2} with new {Id, B=3} becomes {A=1, Id, B=3}.
        Attribute newAtt = newRow.get(i);
        currentRow.removeAttribute(newAtt.getName());
        currentRow.add(newAtt);
      }
    }
  }

  public void deleteRow(MOID moid) {
    if(moid == null) {
      throw new RuntimeException("No MOID to delete. MOID is null");
    }
    // A row added in this session is just forgotten; any other row loses its pending edit and is
    // marked for deletion.
    AttributeList addedRow = (AttributeList)addMap.remove(moid);
    if(addedRow == null) {
      editMap.remove(moid);
      deleteSet.add(moid);
    }
  }

  private MOID createMoid() {
    // With moidClass "X" and counter 0 this gives MOID("X", "#0", RID of the root MO).
    MOID moid = new MOID(getMoidClass(), "#" + idSeqNum, getRID());
    idSeqNum++;
    return moid;
  }

  public String getMoidClass() {
    return moidClass;
  }

  public Map getAddMap() {
    return addMap;
  }

  public Map getEditMap() {
    return editMap;
  }

  public Set getDeleteSet() {
    return deleteSet;
  }

  /**
   * A new proxy is created on each call, at the MOID resolved by getMOID.
   */
  public AxxMBTableMBean getMBeanTable() throws ClassNotFoundException {
    MOID tableMoid = getMOID();
    ManagementServer server = getManagementServer();
    return (AxxMBTableMBean) MBeanProxy.createInstance(
           tableMoid,
           server);
  }

  /**
   * Union of the column names in the pending adds and edits, sorted, with Id put first; for
   * example, rows {Id, B} and {A} give [Id, A, B]. Id is listed even though added rows no longer
   * carry it.
   */
  public List getAllColumnNames() {
    Set cols = new HashSet();
    for(Iterator iter = addMap.values().iterator(); iter.hasNext();) {
      AttributeList attList = (AttributeList)iter.next();
      String[] names = attList.getNames();
      cols.addAll(Arrays.asList(names));
    }
    for(Iterator iter = editMap.values().iterator(); iter.hasNext();) {
      AttributeList attList = (AttributeList)iter.next();
      String[] names = attList.getNames();
      cols.addAll(Arrays.asList(names));
    }

    ArrayList l = null;
    if(cols.size() > 0) {
      cols.remove("Id");
      l = new ArrayList(cols);
      Collections.sort(l);
      l.add(0, "Id");
    } else {
      l = new ArrayList();
    }
    return l;
  }

  /**
   * The row and rowNum are not used; the id comes from the same counter that addRow uses.
   */
  public MOID createRowId(AttributeList row, int rowNum) {
    return createMoid();
  }
}
