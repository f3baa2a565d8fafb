/*
 * Table model for IP interface rows that adds two display-only cells built from referenced managed
 * objects: an operational status and a combined IP address and subnet mask setup. When a row is
 * added, its DccMode value or its IpInterface reference decides which attributes are read through
 * MgtUtil to fill these cells. Edits to the interface, address or mask columns are copied into the
 * setup cell. Saving removes the setup cell before the parent model writes the changes.
 */
package no.dravivio.client.gui.forms.elements.models;

import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.elements.IpInterfaceTableSetup;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

public class IpInterfaceTableModel extends AxxMBTableModel
{
	private static final long serialVersionUID = 6355488969458511676L;
	private static final String LAPD = "Lapd";
	private static final String MODE = "DccMode";
	private static final String IP_STATUS = "OperState";
	private static final String IPADDRESS = "IpAddress";
	private static final String LAPD_STATUS = "LapdStatus";
	private static final String SUBNETMASK = "SubnetMask";
	private static final String IPINTERFACE = "IpInterface";
	private static final String OSI_CONFIGURATION = "OsiConfiguration";
	private static final String IP_DCC_CONFIGURATION = "IpDccConfiguration";
	private static final String OPERATIONAL_STATUS = "Operational Status";
	private static final String SETUP = "IP Address / Subnet Mask";
	public int add(Map row, Object userData, int index)
	{
		if (userData != null)
		{
			setUserData(row, userData);
		}
		return add(row, userData);
	}

	/**
	 * User data, when given, is attached before the row goes through the add below, which builds
	 * the derived cells.
	 */
	public int add(Map row, Object userData)
	{
		if (userData != null)
		{
			setUserData(row, userData);
		}
		return add(row);
	}

	@Override
	public int add(Map row)
	{
		// Each added row gets its own setup object, which becomes that row's value in the combined
		// setup column.
		IpInterfaceTableSetup setup = new IpInterfaceTableSetup();
		//Row setup
		if (row.containsKey(MODE))
		{
			AxxEnum mode = (AxxEnum)row.get(MODE);
			int modeVal = mode.value();
			try
			{
				// Mode 2 reads the address and mask from the IpInterface sub-attributes of the
				// referenced IP DCC configuration, plus its OperState, and registers both derived
				// columns in the filter with their cell classes. Mode 3 follows the OSI
				// configuration to its Lapd reference and shows LapdStatus, with no setup cell.
				// Any other mode adds neither cell.
				if (modeVal == 2)
				{
					AttRef ref = (AttRef) row.get(IP_DCC_CONFIGURATION);
					MOID moid = ref.getMoid();
					setup.setType(2);
					setup.setIp(MgtUtil.getInstance().getAttribute(ref.getMoid(), IPINTERFACE + ".IpAddress"));
					setup.setSubnet(MgtUtil.getInstance().getAttribute(ref.getMoid(), IPINTERFACE + ".SubnetMask"));
					AxxEnum operState = (AxxEnum) MgtUtil.getInstance().getAttribute(moid, IP_STATUS);
					filter.put(OPERATIONAL_STATUS, AttRef.class);
					filter.put(SETUP, IpInterfaceTableSetup.class);
					row.put(OPERATIONAL_STATUS, operState);
					row.put(SETUP, setup);
				}
				else if (modeVal == 3)
				{
					AttRef ref = (AttRef) row.get(OSI_CONFIGURATION);
					MOID moid = ref.getMoid();
					AttRef lapd = (AttRef) MgtUtil.getInstance().getAttribute(moid, LAPD);
					moid = lapd.getMoid();
					AxxEnum operState = (AxxEnum) MgtUtil.getInstance().getAttribute(moid, LAPD_STATUS);
					row.put(OPERATIONAL_STATUS, operState);
				}
			}
			catch (Exception e1)
			{
				// A failed lookup is only logged, and the row is still added with whatever cells
				// were stored before the failure.
				Logger.getLogger().error(e1.getMessage());
			}
		}
		else if (row.containsKey(IPINTERFACE))
		{
			AttRef ref = (AttRef) row.get(IPINTERFACE);

			try
			{
				setup.setType(2);
				setup.setIp(MgtUtil.getInstance().getAttribute(ref.getMoid(), IPADDRESS));
				setup.setSubnet(MgtUtil.getInstance().getAttribute(ref.getMoid(), SUBNETMASK));
			}
			catch (Exception e1)
			{
				Logger.getLogger().error(e1.getMessage());
			}

			// The setup cell is stored even if a lookup failed, holding only what was set before
			// the exception.
			row.put(SETUP, setup);
		}
		return super.add(row);
	}

	@Override
	public boolean setValueAt(Object value, String columnId, int row)
	{
		Map<String, Object> m = getRow(row);
		// Edits to interface, address or mask are mirrored into the combined setup cell, and the
		// setup cell is updated along with the edited column.
		if ((columnId.equals(IPINTERFACE) || columnId.equals(IPADDRESS) || columnId.equals(SUBNETMASK))
				&& row != -1)
		{
			IpInterfaceTableSetup setup = (IpInterfaceTableSetup) m.get(SETUP);

			if (columnId.equals(IPINTERFACE))
			{
				setup.setType(2);
			}
			else if (columnId.equals(IPADDRESS))
			{
				setup.setIp(value);
			}
			else if (columnId.equals(SUBNETMASK))
			{
				setup.setSubnet(value);
			}
			fireTableCellUpdated(row, getColumnIndex(SETUP));
			// The non-short-circuit & runs both writes even when the first one fails, and the
			// result is true only if both succeed.
			return (super.setValueAt(value, columnId, row) & super.setValueAt(setup, SETUP, row));
		}
		else //another column, or no row
		{
			return (super.setValueAt(value, columnId, row));
		}
	}

	@Override
	public boolean save(DesktopWindow application)
	{

		setEditedRows(getEditedRows());
		Iterator<Map<String, Object>> iter = getEditedRows().values().iterator();
		while (iter.hasNext())
		{
			Map<String, Object> ipRow = iter.next();
			// The setup cell is only for display, so it is removed from each edited row before the
			// parent model saves.
			ipRow.remove(SETUP);
		}
		return super.save(application);
	}

}
