/*
 * Represents one row of a management table, chosen by the subclass's evaluate predicate, and
 * buffers edits to it until commit writes them back. getRow scans the table's rows and _getRow
 * caches the match in orgRow, so getValue reports the stored value while getModifiedValue reports
 * what IMAttributeAdapter instances have buffered in modRow through setAttribute. commit inserts
 * modRow as a new row when no row matches. Otherwise it deletes the existing row and re-adds it
 * with the buffered values merged in, re-adding the old contents if that insert fails. isCommitted
 * lets commit do work once, even after a failure, until clear resets the row state.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.ReflectionException;

import org.apache.commons.collections.Predicate;

public abstract class IMTableRow extends IMTable implements Predicate {

	/**
	 * Cached result of the first successful row lookup; null means not looked up yet or no row
	 * matched.
	 */
	private AttributeList orgRow = null;
	/**
	 * Buffered edits, holding at most one attribute per name because setAttribute removes before
	 * adding.
	 */
	private AttributeList modRow = new AttributeList();
	/**
	 * Set at the start of commit, so later commits return true without touching the table until
	 * clear.
	 */
	private boolean isCommitted = false;
	
	public IMTableRow(MOID root, String imAttPath, String[] columns) {
		// Every row instance gets the fixed name "noname" and group "nogroup"; the columns array
		// is what getRow asks the table for.
		super("noname","nogroup",root, imAttPath, columns, null);
	}
	
	public void clear() {
		super.clear();
		orgRow = null;
		modRow.clear();
		isCommitted = false;
	}
	
	/**
	 * Clear internal buffers and release references
	 */
	public void cleanUp() {
		clear();
		super.cleanUp();
	}	
	
	/**
	 * Replacing rather than appending means a second setValue on the same attribute overwrites the
	 * first buffered value.
	 */
	private void setAttribute(String imAttName, Object value) {
		Attribute att = new Attribute(imAttName,value);
		modRow.removeAttribute(imAttName);
		modRow.add(att);
	}
	
	public IMAttribute createAttribute(String name, String group,
			String imName) {
		return new IMAttributeAdapter(name, group, getMOID(), imName);
	}
	
	
    /**
     * Drops attributes the MBean describes as not creatable, so the row re-added after deletion
     * carries only values that can be given at creation time.
     */
    private void removeNonCreatableAttributes(MOID rowMoid, AttributeList list) 
    throws 	InstanceNotFoundException,
         	IntrospectionException,
            ReflectionException {
        ManagementServer server = getManagementServer();
        MBeanInfo info = server.getMBeanInfo(rowMoid);
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Attribute att = (Attribute)iter.next();
            MBeanAttributeInfo attInfo = info.getAttribute(att.getName());
            if (!attInfo.isCreateable())	{
                iter.remove();
            }
        }
    }
    
    /**
     * May be overridden in subclasses to add mandatoty creatable
     * fields that may lie outside the GUI.
     * @param modAtts
     */
    protected void addMandatoryCreatableAttributes(AttributeList modAtts) {
    }
    
	public boolean commit(IStatusFeedback fb) {
		boolean res = true;
		
		// The flag is set before any table call, so a failing commit is not retried by a second
		// commit call.
		if (!isCommitted) {
			isCommitted = true;
			fb.setStatusText("Updating " + getMOID().getObjectId().toString() + " table");

			AttributeList rollbackRow = null;
			try {
				AxxMBTableMBean table = getMBeanTable();
				AttributeList currentRow = getRow();
				// No matching row: the buffered values, plus any the subclass adds, become a brand
				// new row.
				if (currentRow == null) {
					addMandatoryCreatableAttributes(modRow);
					table.addRow(modRow);
				} else {
					// The "Id" attribute holds the row's MOID; it is taken out so it is not sent
					// back to addRow.
					Attribute moidAtt = currentRow.removeAttribute("Id");
					MOID rowMoid = (MOID) moidAtt.getValue();
					removeNonCreatableAttributes(rowMoid,currentRow);
					// delete the old row
					rollbackRow = cloneAttributeList(currentRow);
					try {
						// A failed delete stops the commit before the re-add.
						table.deleteRow(rowMoid);
					} catch (Exception e) {
						throw e;
						
					}
					// update attribute and recreate the row
					for (int i = 0; i < modRow.size(); i++) {
						Attribute modAtt = modRow.get(i);
						currentRow.removeAttribute(modAtt.getName());
						currentRow.add(modAtt);
					}
					try {
						// If the re-add fails the old contents are re-added and the original
						// exception goes on to the outer handler; a failure of that rollback add
						// propagates instead.
						table.addRow(currentRow);
					} catch (Exception e) {
						// rollback
						table.addRow(rollbackRow);
						throw e;
					}
				}
			} catch (Exception e) {				
				// Every failure in the steps above ends here: it is logged, shown through fb, and
				// commit returns false.
				String msg = "Could not set attributes: "
						+ IMAttribute.prettyPrint(modRow)
						+ ". Please see log for more details."
						+ e.getMessage();
				log.error(msg, e);
				fb.setStatusText(msg);
				res = false;
			}
		}
		return res;
	}

	public AttributeList getRow() {
		AttributeList attList = null;

		try {
			AxxMBTableMBean table = getMBeanTable();
			AxxIterator it = table.getAttributes(getColumns());
			while (it.hasNext()) {
			    // Rows come in batches of up to three; the break below leaves only the batch, so
			    // scanning goes on and a later matching row replaces an earlier one.
			    Object[] rows = it.next_n(3);
				for (int i = 0; i < rows.length; i++) {
				    Object row = rows[i];
					if (evaluate(row)) {
						attList = (AttributeList) row;
						break;
					}
				}
			}
			it.close();
		} catch (Exception e) {
			log.error("Could not retrieve table row", e);
		}

		// Null when no row matches or when reading the table threw.
		return attList;
	}

	/**
	 * Called with each row object from the table scan, which is cast to AttributeList when it
	 * matches.
	 */
	public abstract boolean evaluate(Object row);

	protected AttributeList _getRow() {
		// A null lookup result is not cached, so every call repeats the table scan until a row
		// exists.
		if (orgRow == null) {
			orgRow = getRow();
		}
		return orgRow;
	}

	/**
	 * Reads the stored row, not the buffer; returns null when no row matches.
	 */
	public Object getValue(String imAttName) {
		Object value = null;
		AttributeList attList = _getRow();
		if (attList != null) {
			Attribute att = attList.getAttribute(imAttName);
			value = att.getValue();
		}
		return value;
	}

	/**
	 * Null when this attribute has not been set since the last clear.
	 */
	public Object getModifiedValue(String imAttName) {
		Object value = null;
		Attribute att = modRow.getAttribute(imAttName);
		if (att != null) {
			value = att.getValue();
		}
		return value;
	}

	/**
	 * Implementation of IMAttribute connected to a specific object instance
	 */
	private class IMAttributeAdapter extends IMAttribute {
		/**
		 * True once setValue buffered a value for this attribute; cleared only by clear.
		 */
		private boolean isDirty = false;
		
		public IMAttributeAdapter(String name, String group, MOID moid,
				String imAttName) {
			super(name, group, moid, imAttName);
		}

		public void clear() {
			super.clear();
			// Clearing one adapter resets the whole row, discarding buffered values of every
			// attribute on it.
			IMTableRow.this.clear();
			isDirty = false;
		}
		
		public void setValue(Object data) {
			// The label is used as the attribute name in the table row.
			String imAttName = getLabel();
			IMTableRow.this.setAttribute(imAttName, data);
			isDirty = true;
		}

		public Object getValue() {
			String imAttName = getLabel();
			return IMTableRow.this.getValue(imAttName);
		}

		public Object getModifiedValue() {
			String imAttName = getLabel();
			return IMTableRow.this.getModifiedValue(imAttName);
		}

		public boolean commit(IStatusFeedback fb) {
			// All adapters share the row's commit, so the first call writes every buffered value
			// and later calls return true until the row is cleared.
			return IMTableRow.this.commit(fb);
		}
		
		public boolean isDirty() {
			return isDirty;
		}		
	}
}
