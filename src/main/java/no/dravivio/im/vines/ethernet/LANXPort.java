/*
 * Intercepts attribute writes on a LAN port. When an AdminLineLoopback value of 1 or 2 is in the
 * list, it asks the user to confirm in a modal Swing dialog. If any prompt is declined, the entire
 * attribute list is discarded; otherwise it is passed to AbstractPort unchanged.
 */
package no.dravivio.im.vines.ethernet;

import javax.swing.JOptionPane;

import no.dravivio.im.vines.shelf.AbstractPort;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 * Overrides default implementation to check loopback value
 */
public class LANXPort extends AbstractPort
{

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public LANXPort(MBeanInfo info)
	{
		super(info);
	}

	@Override
	public void resourceSetAttributes(MOID moid, AttributeList atts)
	{
		// Starts true so that lists without a loopback change, or an empty list, are always saved.
		boolean bSave = true;
		if (atts.isEmpty() != true)
		{
			for (int iLoop = 0; iLoop < atts.size(); iLoop ++)
			{
				Attribute oAttribute = atts.getAttribute(iLoop);
				// Check loopback value and give User choice of cancellation
				if (oAttribute.getName().compareTo("AdminLineLoopback") == 0)
				{
					int iValue = oAttribute.getIntValue();
					// Per the dialog texts, 1 enables and 2 disables the loopback; any other value
					// is saved without a prompt.
					if (iValue == 1)
					{
						// With a null parent the dialog is not tied to a window. It blocks this
						// thread until answered, and closing it counts as not YES.
						int iReturn = JOptionPane.showConfirmDialog(null,
								"Enabling a loopback is traffic affecting.\nDo you wish to continue?",
								"Warning",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						if (iReturn != JOptionPane.YES_OPTION)
						{
							bSave = false;
						}
					}
					else if (iValue == 2)
					{
						int iReturn = JOptionPane.showConfirmDialog(null,
								"Do you wish to disable the loopback on this port?",
								"Warning",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						if (iReturn != JOptionPane.YES_OPTION)
						{
							bSave = false;
						}
					}
				}
			}
		}
		// A single refusal also drops every other attribute in the same list.
		if (bSave == true)
		{
			super.resourceSetAttributes(moid, atts);
		}
	}
}
