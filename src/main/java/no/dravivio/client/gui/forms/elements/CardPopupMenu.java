package no.dravivio.client.gui.forms.elements;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.forms.nodes.ShelfDisplay;
import no.dravivio.mgt.MOID;

/**
 * Popup menu of a slot: opens the slot and the hardware and software inventory of its card. With
 * Alt held the objects open in a new window.
 */
public class CardPopupMenu extends AxxPopupMenu
{
    public CardPopupMenu(boolean bNewWindow, ShelfDisplay.SlotData oSlotData)
    {
        // A null slot gives an empty menu.
        if (oSlotData != null)
        {
            addItem("Slot", oSlotData.m_oDetailsMoid, bNewWindow);
            addItem("Hardware inventory", oSlotData.m_oHWInvMoid, bNewWindow);
            addItem("Software inventory", oSlotData.m_oSWInvMoid, bNewWindow);
        }
    }

    private void addItem(String strName, MOID oMoid, boolean bNewWindow)
    {
        // An object the slot lacks gets no item, so the menu holds zero to three items, always in
        // the order slot, hardware, software.
        if (oMoid != null)
        {
            String strAddress = "object://" + oMoid;
            add(new CommandAction(strName, null, bNewWindow
                ? "Browser.Run(address:'" + strAddress + "')"
                : "Viewer.Open(address:'" + strAddress + "')"));
        }
    }
}
