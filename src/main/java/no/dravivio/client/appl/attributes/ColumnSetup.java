package no.dravivio.client.appl.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;

/**
 * The ColumnSetup class is responsible for setting up columns in an AxxTable.
 * It will also store and restore the configuration whenever needed.
 * 
 */
public class ColumnSetup
{
	/** Prefix before config names for AttributesViewer */
	private static String CONFIGPREFIX = "AV-";

	/** The model */
	private AxxTableModel model;
	/** The constraints for each column in the AxxTable */
	private Map constraints;
	/** The visible columns for the AxxTable */
	private ArrayList columns;
	

	/**
	 * Creates a new ColumnSetup instance.
	 *
	 * @param model  The model used in the AxxTable.
	 */
	public ColumnSetup(AxxTableModel model)
	{
		this.model = model;
	}

	
	/**
	 * Sets the configuration (constraints, col. visibility and col. indecies) for
	 * the table model and the specified axxTable.
	 *
	 * @param axxTable  The AxxTable to start the configuration for.
	 * @param config  The configuration name.
	 */
	public void set(AxxTable axxTable, String config)
	{
		axxTable.setModel(model);
		
		// The model must be set on the table before the stored settings are read, since the
		// settings are applied to that table's columns.
		TableManager.getInstance().readTableSettings(
			CONFIGPREFIX + config, getColumns(), axxTable, true);
	}
	
	/**
	 * Updates the configuration for the specified table. The configuration
	 * contains the following data; constraints, column visibility and column
	 * indecies for the given axxTable.
	 *
	 * @param axxTable   The AxxTable to get configuration from.
	 * @param config  The configuration name.
	 */
	public void update(AxxTable axxTable, String config)
	{
		// Store the current table settings
		TableManager.getInstance().storeTableSettings(
			CONFIGPREFIX + config, axxTable, true);
	}

	
	/**
	 * Get the AxxTableModel.
	 *
	 * @return Returns the AxxTableModel for this object.
	 */
	public AxxTableModel getModel()
	{
		return model;
	}

	/**
	 * Set the constraints
	 *
	 * @param constraints
	 *                The property contraints.
	 */
	public void setConstraints(Map constraints)
	{
		this.constraints = constraints;
	}
	
	/**
	 * Gets the constraints
	 *
	 * @return Returns the Map containing the constraints.
	 */
	public Map getConstraints()
	{
		return constraints;
	}
	
	/**
	 * Gets the visible columns.
	 *
	 * @return  A ArrayList containg visible columns.
	 */
	private ArrayList getColumns()
	{
		// Columns are computed once and cached, so later changes to the constraints map are not
		// reflected; constraints must be set before the first call.
		if (columns == null) {
			ArrayList cols = new ArrayList();
			String col;
			Iterator iter = constraints.keySet().iterator();

			while (iter.hasNext()) {
				col = (String) iter.next();

				// "Id" is always kept and put first, whatever its visibility, so it stays the
				// leading column.
				if (col.equals("Id")) {
					cols.add(0, col);
				} else if (((PropertyConstraint) constraints.get(col)).isVisible()
						== true) {
					cols.add(col);
				}
			}

			columns = cols;
		}

		return columns;
	}
	
}
