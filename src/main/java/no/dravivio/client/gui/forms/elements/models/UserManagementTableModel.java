package no.dravivio.client.gui.forms.elements.models;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.FeaturePermission;

public class UserManagementTableModel extends AxxMBTableModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * No cell can be edited in this table.
	 */
	public boolean isCellEditable (int rowIndex, int colIndex)
    {
		return(false);
    }

	/**
	 * Override the load to not load table if the user does not have any rights to edit user mgt.
	 */
	@Override
	public void load(DesktopWindow app) throws Exception
	{
		// Without the equsermgt feature permission nothing is loaded and the table stays empty.
		if(AxxAccessController.getAccessController().isAllowed(new FeaturePermission("equsermgt",null)))
		{
			super.load(app);
		}
	}

}
