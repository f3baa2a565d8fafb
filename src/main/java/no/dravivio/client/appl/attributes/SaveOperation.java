package no.dravivio.client.appl.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.table.AxxAttributeTableModel;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.Logger;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.mgt.Attribute;

/**
 * The SaveOperation saves the changes back to the AttributeProvicder.
 *
 */
public class SaveOperation extends Operation
{
	/** The parent application context */
	private AttributesViewer app;
	/** String defining the mode; selected or children */
	private String mode;
	/** The vertical table */
	private AxxTable vTable;
	/** The horizontal table */
	private AxxTable hTable;
	/** The event issued by the parent application context */
	private QueryEvent event;
	/** The row map for the horizontal table */
	private Map rowMap;
	/** The table model */
	private AxxTableModel model = null;
	/** The exceptions gathered during the operation */
	private ArrayList exceptions = new ArrayList();

	
	/**
	 * Construct a new SaveOperation instance.
	 *
	 * @param app  The application context.
	 * @param event  The event issued by the application context application context. 
	 * @param mode  String defining the mode; selected or children.
	 * @param vTable  The vertical table.
	 * @param hTable  The horizontal table.
	 * @param rowMap  The row map.
	 */
	public SaveOperation(AttributesViewer app, QueryEvent event, String mode,
			AxxTable vTable, AxxTable hTable, Map rowMap)
	{
		this.app = app;
		this.mode = mode;
		this.vTable = vTable;
		this.hTable = hTable;
		this.event = event;
		this.rowMap = rowMap;
	}
	
	/**
	 * Removes the given items from the map.
	 * 
	 * @param map  The map to remove the items from.
	 * @param items  The keys to remove.
	 */
	private void removeInMap(Map map, ArrayList items)
	{
		// Keys are removed last to first; the items list itself is left unchanged.
		for (int i = items.size() - 1; i >= 0; i--) {
			map.remove(items.get(i));
		}
	}

	/** {@inheritDoc} */
    public Object execute()
    {
		// Exceptions are reset on every run so a repeated execute does not report earlier
		// failures.
		exceptions = new ArrayList();

		app.setStatusText("Saving...", 1);
		app.setSaving(true);

		boolean refresh = false;

		if (mode.equals("Selected") == true) {
			// The vTable keeps track of modified cells
			AxxAttributeTableModel model = (AxxAttributeTableModel) vTable.getModel();
			Map tmp = model.getEditedRows();
			Map attributes = new HashMap();
			Iterator iter = tmp.keySet().iterator();
			Attribute attr;
			String name;
			boolean preventRefresh = false;

			while (iter.hasNext()) {
				attr = (Attribute) iter.next();
				name = attr.getName();
				attributes.put(name, attr.getValue());
			}

			if (attributes.size() > 0) {
				try {
					// Save values
					event.provider.setProperties(event.query, attributes);

					// preventRefresh is never set true here, so a successful save always requests
					// a refresh.
					if (preventRefresh == false) {
						refresh = true;
					}

					((AxxAttributeTableModel) vTable.getModel()).clearMarkedRows();
				} catch (Exception e) {
					exceptions.add(e);
				}
			}
		} else {
			// Current view is an matriz of instances of an class
			// The hTable keeps track of modified rows
			int soFar = 0;

			if (event.isTable == true) {
				// Save table
				((AxxMBTableModel) hTable.getModel()).save(app);
			} else {
				model = (AxxTableModel) hTable.getModel();

				Map editedRows = model.getEditedRows();
				ArrayList tmp = new ArrayList();
				Iterator iter;
				Map row;
				Map newRow;
				String query;
				int num = editedRows.size();

				ApplicationRunner.getInvokeLaterProcessor().invokeLater(
					new Runnable()
					{
						public void run()
						{
							app.setStatusProgress(0);
						}
					});

				// We have added or deleted rows, so the total number
				// of operations have changed
				if (model.hasAddedRows() == true || model.hasDeletedRows() == true) {
					// Get the table model for horizontal table
					AxxTableModel hModel = (AxxTableModel) hTable.getModel();

					// Get all deleted rows
					iter = model.getDeletedRows().keySet().iterator();

					Map addedRows = model.getAddedRows();
					Map deletedRows = model.getDeletedRows();

					// Set the new total number of operations
					num += addedRows.size() + deletedRows.size();

					while (iter.hasNext() == true) {
						row = (Map) iter.next();

						// Remove row from added rows if necessary
						if (addedRows.containsKey(row) == true) {
							addedRows.remove(row);
							num--;
						}

						// Remove row from edited rows if necessary
						if (editedRows.containsKey(row) == true) {
							editedRows.remove(row);
							num--;
						}

						// A failed delete leaves the row in deletedRows and in the table, and
						// soFar is not advanced, so progress may end below 100 until the final
						// update.
						try {
							// Delete object
							event.provider.delete(event.query, row);

							// Remove the deleted row from the row list
							hModel.removeRow(row);

							// Add the value to the tmp list (so we can remove the
							// values from the deletedRows list without messing with
							// the iterator)
							tmp.add(row);

							app.setStatusProgress(
								(int) (((double)++soFar / (double)num) * 100d));
						} catch (Exception e) {
							exceptions.add(e);
						}
					}

					// Remove all deleted rows
					removeInMap(deletedRows, tmp);

					iter = model.getAddedRows().keySet().iterator();
					// Add monitoring is turned off while provider rows replace local ones, so
					// hModel.add is not itself recorded as a new user addition; it is turned back
					// on after the loop.
					hModel.setMonitorAdd(false);
					tmp.clear();

					while (iter.hasNext() == true) {
						row = (Map) iter.next();

						try {
							// Add object
							newRow = event.provider.add(event.query, row);
							// The group-by attribute is stripped from the returned row before it
							// is shown in the table.
							newRow.remove(event.groupBy);

							// Remove the added row from the row list
							hModel.removeRow(row);
							hModel.add(newRow);

							// Add the value to the tmp list (so we can remove the
							// values from the addedRows list without messing with
							// the iterator)
							tmp.add(row);

							// Get the new moid and assign it to the row map
							Object id = newRow.get("Id");

							if (id != null) {
								// The new row is mapped to its Id string, which the edited-rows
								// loop below uses as the query for setProperties.
								rowMap.put(newRow, id.toString());
							}

							// Progress is published through invokeLater because this runs off the
							// UI thread; the value is captured in a final local for the Runnable.
							// Example: soFar 2 of num 4 gives 50.
							final int prog = (int) (((double)++soFar / (double)num) * 100d);
							ApplicationRunner.getInvokeLaterProcessor().invokeLater(
								new Runnable()
								{
									public void run()
									{
										app.setStatusProgress(prog);
									}
								});
						} catch (Exception e) {
							exceptions.add(e);
						}

						// Remove row from edited rows if necessary
						if (editedRows.containsKey(row) == true) {
							editedRows.remove(row);
							num--;
						}
					}

					// Remove all added rows
					removeInMap(addedRows, tmp);
					hModel.setMonitorAdd(true);
					refresh = true;
				}

				tmp.clear();

				iter = editedRows.keySet().iterator();
				
				while (iter.hasNext() == true) {
					row = (Map) iter.next();
					// The query for each edited row comes from rowMap; a row with no mapping
					// passes null.
					query = (String) rowMap.get(row);
	
					try {
						event.provider.setProperties(query, (Map) editedRows.get(row));
						tmp.add(row);
						
						final int prog = (int) (((double) ++soFar / (double) num) * 100d);
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(
							new Runnable()
							{
								public void run()
								{
									app.setStatusProgress(prog);
								}
							});
					} catch (Exception e) {
						exceptions.add(e);
					}
				}

				removeInMap(editedRows, tmp);
			}
		}

		hTable.repaint();

		app.setSaving(false);
		ApplicationRunner.getInvokeLaterProcessor().invokeLater(
			new Runnable()
			{
				public void run()
				{
					app.setStatusProgress(100);
				}
			});
		app.setStatusText("$READY", 2);

		// With any failure the view is not refreshed, so unsaved edits stay visible;
		// ValidationExceptions are logged only at debug level, others as errors.
		if (exceptions.size() > 0) {
			app.getApplicationContext().showExceptionDialog(null,
				(Throwable[]) exceptions.toArray(new Throwable[] {}));

			for (int i = 0; i < exceptions.size(); i++) {
				String msg = "Commit failed";
				Throwable t = (Throwable) exceptions.get(i);

				if (t instanceof AxxRuntimeException) {
					msg = ((AxxRuntimeException) t).getMessage();
				}

				if (t instanceof ValidationException) {
					if (Logger.getLogger().isDebugEnabled() == true) {
						Logger.getLogger().debug(msg, t);
					}
				} else {
					Logger.getLogger().error(msg, t);
				}
			}
		} else {
			if (refresh == true) {
				// Reload the view after the changes were saved
				app.refresh();
			}
		}

	    return SUCCESS;
    }
}
