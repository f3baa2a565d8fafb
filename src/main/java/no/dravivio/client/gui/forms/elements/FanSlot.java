package no.dravivio.client.gui.forms.elements;

import java.awt.Dimension;

/**
 * The fan slot: a tall, narrow slot with the number on top, the state strip below it and the
 * card below that.
 */
public class FanSlot extends Slot
{
    public FanSlot(int iSlotId)
    {
        super(iSlotId);
        // The three parts stack with a one pixel gap (0 to 40, 41 to 61, 62 to 205) and fill the
        // preferred height of 205.
        setPreferredSize(new Dimension(40, 205));
        m_oSlotNumberPanel.setBounds(0, 0, 40, 40);
        m_oSlotStatePanel.setBounds(0, 41, 40, 20);
        m_oCardPanel.setBounds(0, 62, 40, 143);
    }
}
