package no.dravivio.im.common.wfm.oldimpl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import no.dravivio.im.common.wfm.WFTable;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Base class for table models that hold their data directly in the
 * workflow.
 * <p>
 * This class adds table capabilities like <code>addRow</code>
 * and <code>deleteRow</code> to <code>Committable</code>.
 *
 * @see no.dravivio.im.common.wfm.oldimpl.Committable
 */
public abstract class AbstractWFTable extends Committable implements WFTable {
  /**
   * Pending new rows, keyed by row MOID; insertion order is kept so rows come back in the order
   * they were added.
   */
  private Map/*<MOID, AttributeList>*/ addMap = new LinkedHashMap();

  private Map/*<MOID, AttributeList>*/ editMap = new LinkedHashMap();

  /**
   * Rows to delete at commit; only rows that existed before the workflow go here, since new rows
   * are just dropped from addMap.
   */
  private Set/*<MOID>*/ deleteSet = new HashSet();
  /**
   * Sequence number handed to createRowId for rows without an "Id"; it starts again at 0 after
   * clear.
   */
  private int idSeqNum = 0;

  /**
   * Create a <code>AbstractWFTable</code> instance.
   *
   * @param name unique name
   * @param group context group
   * @param defData default value
   */
  public AbstractWFTable(String name, String group, Object defData) {
    super(name, group, defData);
  }

  /**
   * Create a <code>AbstractWFTable</code> instance.
   *
   * @param name unique name
   * @param group context group
   * @param defData default value
   */
  public AbstractWFTable(String name, String group, Object defData, boolean isWorkflowAttribute) {
    super(name, group, defData, isWorkflowAttribute);
  }

  /**
   * Create a <code>AbstractWFTable</code> instance.
   *
   * @param name    unique name
   * @param context any context
   * @param group   context group
   * @param defData default value
   */
  public AbstractWFTable(String name, Object context, String group, Object defData) {
    this(name, group, defData);
  }

  /**
   * Remove all temporary data.
   */
  public void clear() {
    // Resets the pending adds, edits and deletes together so no stale change survives into the
    // next use.
    super.clear();
    addMap.clear();
    editMap.clear();
    deleteSet.clear();
    idSeqNum = 0;
  }

  /**
   * Clean up any initialized resources used by this instance.
   */
  public void cleanUp() {
    clear();
    super.cleanUp();
  }

  /**
   * Set the contained content value.
   *
   * @param value a no.dravivio.mgt.AttributeList instance
   */
  public void setValue(Object value) {
    AttributeList newRow = (AttributeList)value;
    Attribute id = newRow.getAttribute("Id");
    if(id == null) {
      throw new RuntimeException("No ID in Attribute List");
    }
    MOID moid = (MOID)id.getValue();
    if(id == null) {
      throw new RuntimeException("No MOID value in ID attribute");
    }

    // A row still pending in addMap is edited in place, so the change is written as part of the
    // add rather than as a separate edit.
    AttributeList currentRow = (AttributeList)addMap.get(moid);
    if(currentRow == null) {
      currentRow = (AttributeList)editMap.get(moid);
    }
    if(currentRow == null) {
      // The first edit of an existing row stores the whole list; later edits are merged into it.
      editMap.put(moid, newRow);
    } else {
      // Merge the new attributes into the pending row
      for(int i = 0; i < newRow.size(); i++) {
        Attribute newAtt = newRow.get(i);
        // Remove before add so each attribute name appears once, with the newest value winning.
        currentRow.removeAttribute(newAtt.getName());
        currentRow.add(newAtt);
      }
    }
  }

  /**
   * Add new row to this table. If the attribute list has no "Id", a row id
   * is created and added to it.
   *
   * @param newRow new attribute list
   * @return the MOID for this row
   */
  public MOID addRow(AttributeList newRow) {
    MOID moid = (MOID)newRow.getValue("Id");
    if(moid == null) {
      // Only rows without an "Id" get a generated one; a caller-supplied ID is used as-is, and
      // adding the same ID twice replaces the earlier row.
      moid = createRowId(newRow, idSeqNum++);
      newRow.add("Id", moid);
    }
    addMap.put(moid, newRow);
    return moid;
  }

  /**
   * Delete a row with the given ID from this table.
   *
   * @param rowId the MOID of the row to delete
   */
  public void deleteRow(MOID rowId) {
    if(rowId == null) {
      throw new RuntimeException("No MOID to delete. MOID is null");
    }
    AttributeList addedRow = (AttributeList)addMap.remove(rowId);
    // Deleting a row that was added in this session just forgets it; otherwise any pending edit is
    // dropped and the row is marked for deletion.
    if(addedRow == null) {
      editMap.remove(rowId);
      deleteSet.add(rowId);
    }
  }

  /**
   * These accessors return the live collections, so changes made through them alter what is
   * pending.
   */
  public Map getAddMap() {
    return addMap;
  }

  public Map getEditMap() {
    return editMap;
  }

  public Set getDeleteSet() {
    return deleteSet;
  }
}
