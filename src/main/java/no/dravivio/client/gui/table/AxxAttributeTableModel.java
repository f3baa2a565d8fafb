/*
 * Two-column name/value table model over Attribute rows, plus hidden attributes that are never
 * displayed but are fed to the business rule. An edit replaces the row's Attribute with a new one
 * and records it in editedRows. If the edited name is one of the rule's inputs, the rule is
 * evaluated, and its results come back through ruleListener into the matching rows. The model also
 * acts as the rule's context provider, exposing the Id row's value. The added-row and deleted-row
 * methods return fixed false or null.
 */
package no.dravivio.client.gui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class AxxAttributeTableModel extends AbstractTableModel implements IAxxTableModel, IContextProvider
{
	final static long serialVersionUID = -2383618453335400727L;

	protected static final int NAME = 0;
	protected static final int VALUE = 1;
	/**
	 * data holds one Attribute per visible row, in insertion order.
	 */
	protected Vector data = new Vector();
	protected Vector invisibleAttribute = new Vector();
	/**
	 * editedRows uses only its keys, which are Attribute objects; every value is null.
	 */
	protected HashMap editedRows = new HashMap();

	
	protected String[] columns = {"Name", "Values"};
	private IBusinessRule rule;
	private boolean monitorAdd = true;
	
	public AxxAttributeTableModel()
	{
	}

	public AxxAttributeTableModel(String nameColumnName, String valueColumnName) 
	{
		this.columns = new String[] {nameColumnName, valueColumnName};		
	}

	public String getColumnName(int col) 
	{
		return columns[col];
	}

	public int getColumnCount() 
	{
		return columns.length;
	}

	public int getRowCount() 
	{
		return data.size();
	}


	public void add(Attribute attribute)
	{
		data.add(attribute);
		int size = data.size()-1;
		fireTableRowsInserted(size, size);
	}

	public void add(String name, Object value)
	{
		add(new Attribute(name, value));
	}
	
	public void addInvisible(String name, Object value)
	{
		invisibleAttribute.add(new Attribute(name, value));
	}

	/**
	 * The previous visible and hidden attributes are discarded, but the edit marks are left as
	 * they are.
	 */
	public void addAttributes(ArrayList list)
	{
		int num = list.size();

		data.clear();
		invisibleAttribute.clear();
		
		for (int i = 0; i < num; ++i)
		{
			add((Attribute)list.get(i));
		}
	}
	
	/**
	 * Any column other than NAME returns the value. An invalid row falls into the catch and
	 * returns null.
	 */
	public Object getValueAt(int row, int col) 
	{
		try
		{
			switch (col)
			{
				case NAME : 
					return ((Attribute)data.get(row)).getName();
				
				default: 
					return ((Attribute)data.get(row)).getValue();
			}
		}
		catch (Throwable t)
		{
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int column) 
	{
		Object prevValue = getValueAt(row, column);
		
		// Null values, rows past the end and unchanged values are ignored, and no event fires for
		// them.
		if (value != null && data.size() > row)
		{
			if (prevValue == null || !prevValue.equals(value))
			{
				Attribute attribute = (Attribute)data.get(row);
			
				// The edit mark is read before the old key is removed, because the row now
				// receives a new Attribute object.
				boolean wasEdited = editedRows.containsKey(attribute);
				editedRows.remove(attribute);

				data.set(row, 
						 attribute = new Attribute(attribute.getName(), value));
				
				// Skipped while the rule writes values back, so values computed by the rule do not
				// count as user edits; a row already edited keeps its mark.
				if (monitorAdd || wasEdited) editedRows.put(attribute, null);

				// The rule is evaluated before the cell event fires. The evaluation can call back
				// into setValueAt for other rows through ruleListener.
				if (rule != null && rule.isValidAttribute(attribute.getName()))
				{
					evaluateBusinessRule();
				}
				fireTableCellUpdated(row, column);
			}
		}
	}
	
	public void evaluateBusinessRule()
	{
		if (rule != null)
		{
			try
			{
				// We have to kill off the Id attribute (if exist). The rule
				// has its own id.
				int num = data.size();
				int invNum = invisibleAttribute.size();
				
				AttributeList list = new AttributeList();
				Object id = null;
				
				for (int i = 0; i < num; ++i)
				{
					Attribute a = (Attribute)data.get(i);
					if (a.getName().equals("Id")) id = a.getValue();
					else list.add(a);
				}
				
				if (invNum > 0)
				{
					for (int i = 0; i < invNum; ++i)
					{
						Attribute a = (Attribute)invisibleAttribute.get(i);
						if (a.getName().equals("Id")) id = a.getValue();
						else list.add(a);
					}
				}
				
				// If mandatory inputs are missing, the rule is only logged and not run. Any
				// exception during evaluation is logged, not thrown.
				if (rule.isMandatoryAttributesAvailable(list))
				{
					rule.evaluate(id, list, this, null);
				}
				else
				{
					Logger.getLogger().debug("Mandatory attributes not available for rule " + rule.getDestinationAttributeName());
				}
			}
			catch (Throwable t)
			{
				Logger.getLogger().error("Unable to evaluate business rule", t);
			}
		}
	}

	public boolean isCellEditable(int row, int col) 
	{
		return col == VALUE ? true : false;
	}
	
	public Class getColumnClass(int col) 
	{
		if (col == NAME) return String.class;

		return Object.class;
	}
	
	public void removeAll()
	{
		data.clear();
		invisibleAttribute.clear();
		editedRows.clear();

		fireTableDataChanged();
	}

	/**
	 * The row id is the attribute name. AxxAttRefCell uses it as its constraint key.
	 */
	public Object getRowId(int row)
	{
		return getValueAt(row, NAME);
	}

	/**
	 * This returns the live map, so changes made through it affect the model.
	 */
	public Map getEditedRows()
	{
		return editedRows;
	}

	public boolean isRowEdited(int row)
	{
		if (row >= 0 && row < data.size()) return editedRows.containsKey(data.get(row));
		return false;
	}
	
	public void clearMarkedRows()
	{
		editedRows.clear();
		fireTableDataChanged();
	}

	public void markRowAsDeleted(int row, boolean deleted)
	{
	}
	
	public boolean hasDeletedRows()
	{
		return false;
	}

	public Map getDeletedRows()
	{
		return null;
	}
	
	public Map getAddedRows()
	{
		return null;
	}

	public boolean hasChanges()
	{
		return hasEditedRows();
	}

	public boolean hasEditedRows()
	{
		return editedRows.size() > 0;
	}

	public boolean hasAddedRows()
	{
		return false;
	}
	
	public boolean isRowAdded(int row)
	{
		return false;
	}

	public boolean isRowDeleted(int row)
	{
		return false;
	}

	public IBusinessRule getBusinessRule()
	{
		return rule;
	}

	/**
	 * Rows are matched by attribute name. Rule results are written with monitorAdd false, so they
	 * mark a row as edited only if it was already edited. An edited-state event marks the row as
	 * edited.
	 */
	private PropertyChangeListener ruleListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				String attr = e.getPropertyName();
				
				for (int i = 0; i < getRowCount(); ++i)
				{
					Object val = getValueAt(i, NAME);
					
					if (val.equals(attr))
					{
						if (e instanceof AttributeValueChangeEvent)
						{
							monitorAdd = false;
							setValueAt(e.getNewValue(), i, VALUE);
							monitorAdd = true;
						}
						else if (e instanceof AttributeEditedStateChangeEvent)
						{
							if (i != -1)
							{
								Attribute a = (Attribute)data.get(i);
								if (monitorAdd) editedRows.put(a, null);
							}
							else
							{
								Logger.getLogger().error("Unable to change edit-state for attribute '" + attr + "'");		
							}
						}
					}
				}
			}
		};
							
	
	public void setBusinessRule(IBusinessRule rule)
	{
		this.rule = rule;

		if (rule != null)
		{
			rule.addPropertyChangeListener(ruleListener);
		}
	}
	
	/**
	 * This returns the value of the first visible "Id" row, which must be a MOID or null. The
	 * hidden attributes are not searched.
	 */
	public Object[] getContexts()
	{
		MOID moid = (MOID)getValue(null, "Id");
		
		return new Object[] {moid};
	}

	/**
	 * context is ignored. The first visible row with a matching name wins, and null is returned if
	 * there is none.
	 */
	public Object getValue(Object context, String name)
	{
		int num = getRowCount();
		
		for (int i = 0; i < num; ++i)
		{
			Attribute a = (Attribute)data.get(i);

			if (a.getName().equals(name))
			{
				return a.getValue();
			}
		}
		
		return null;
	}
	
	public MOID getMOID(Object context)
	{
		return (MOID)context;
	}
}
