package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.SystemColor;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxCellEvent;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

public class AxxAttRefCell extends AxxHyperlinkCell
{
	private static final Icon cIcon = 
		ResourceService.getInstance().getImage("sw/ComplexLink.gif");

	private static final Icon dcIcon = 
		ResourceService.getInstance().getImage("sw/Complex_disabled.gif");
		
	private static final Icon tIcon = 
		ResourceService.getInstance().getImage("sw/TableLink.gif");

	private static final Icon dtIcon = 
		ResourceService.getInstance().getImage("sw/TableLink_disabled.gif");
	
	private IAddressable app;
	private boolean valid;
	private MOIDPath path;

	public AxxAttRefCell(IAddressable app)
	{
		this.app = app;
	}
	
	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column) 
	{
		// valid is reset on every call because one renderer instance draws many cells.
		valid = false;
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value != null)
		{
			// A non-null value must be an AttRef. A null value keeps the superclass rendering.
			MOID moid = ((AttRef)value).getMoid();
		
			if (moid != null)
			{
				String name = "";
				valid = true;
				name = "Link";
				// The table icon is used when a GUIAttRef reports a table or the value is a
				// TableRef. Any other reference gets the complex icon.
				if (value instanceof GUIAttRef && ((GUIAttRef)value).isTable())
				{
					setIcon(tIcon);
				}
				else if (value instanceof TableRef)
				{
					setIcon(tIcon);
				}
				else setIcon(cIcon);
				setText(name);
			}

			if (!valid)
			{
				setForeground(SystemColor.controlShadow);
				// Only TableRef selects the disabled table icon. Every other reference without a
				// MOID gets the disabled complex icon.
				setIcon(value instanceof TableRef ? dtIcon : dcIcon);
				setText("Not applicable");
			}
		}
		
		return this;
	}

	protected void openLink(JTable table, Object value, int row, int column) 
	{
		Address address = getAddress(table, value, row, column, path);
		DesktopWindow window = DesktopWindow.getDesktopWindow(table);
		// The window posts app focus before the address changes.
		if (window != null) window.postAppFocus();
		app.setAddress(address);
	}
	
	public static Address getAddress(JTable table, Object value, int row, int column, MOIDPath path)
	{
		MOID moid = ((AttRef)value).getMoid();
		MOIDPath tmpPath = null;
		
		TableModel model = table.getModel();
		String view = "selected";
		if (value instanceof TableRef) view = "table";
		
		String name = table.getColumnName(column);

		// The table must be an AxxTable, or this cast throws.
		Map cons = ((AxxTable)table).getConstraints();
		String id;
		if (model instanceof AxxAttributeTableModel)
		{
			id = (String)((AxxAttributeTableModel)model).getRowId(row);
		}
		else
		{
			id = table.getColumnName(column);
		}
		
		if (cons != null)
		{
			PropertyConstraint pc = (PropertyConstraint)cons.get(id);
			if (pc != null) name = pc.getUserLabel();
		}
		
		// The stored path is copied through its string form, so adding this MOID creates a new
		// MOIDPath object instead of adding to the stored one.
		if (path != null) tmpPath = new MOIDPath(path.toString());
		if (tmpPath == null) tmpPath = new MOIDPath();
		tmpPath.add(GUIMOID.getInstance(moid));
		
		// tmpPath is never null at this point, so the moidpath part is always the branch taken.
		Address ret = new Address("object://" + tmpPath.toString() + "?constraints=" + id
												 + ",view=" + view + ",row=" + row + ",name=" + name
												 + ",id=" + id + (tmpPath != null ? ",moidpath=\\'" + tmpPath : "\\'"));

		return ret;
	}
	
	protected void hover(AxxCellEvent e, boolean hover)
	{
		AttRef value = (AttRef)e.getValue();
		if (value != null)
		{
			MOID moid = value.getMoid();

			// The hover highlight turns on only for references that have a MOID. Turning it off is
			// always passed on.
			if (moid != null || !hover) super.hover(e, hover);
		}
		else
		{
			super.hover(e, hover);
		}
	}

	public void setMOIDPath(MOIDPath path) 
	{
		this.path = path;
	}
}
