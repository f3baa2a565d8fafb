/*
 * Draws a fixed shelf picture of nine slots and keeps it current from management notifications.
 * The constructor places the Slot panels at absolute positions, indexes them by slot number and
 * subscribes through an AVCFilter for slot objects. getFormComponent stores the form node, pushes
 * each slot's data into its panel and returns the drawing panel. For each notification, the slot
 * number is parsed from the source MOID and the node refreshes that slot's data. Only the matching
 * Slot panel is then updated, and cleanUp unsubscribes.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

public class ShelfDisplay extends JPanel implements IFormElement, ICleanUp
{

    /**
     * Drawing panel that is returned to the form in place of this component.
     */
    private JPanel m_oNEPanel = new JPanel();

    
    /**
     * Form node holding per-slot data; set by getFormComponent and required by the notification
     * listener.
     */
    private no.dravivio.client.gui.forms.nodes.ShelfDisplay m_oFormNode = null; 
    
    private Slot m_oSlot1 = new Slot(1);
    private Slot m_oSlot2 = new Slot(2);
    private Slot m_oSlot3 = new Slot(3);
    private Slot m_oSlot4 = new Slot(4);
    private Slot m_oSlot5 = new Slot(5);
    private Slot m_oSlot6 = new Slot(6);
    private Slot m_oSlot7 = new Slot(7);
    private Slot m_oSlot8 = new Slot(8);
    private Slot m_oSlot9 = new FanSlot(9);

    
    /**
     * Indexed by slot number: entry n holds slot n, while index 0 and the trailing entries are
     * null.
     */
    Vector<Slot> m_vecSlots = null;

    public ShelfDisplay()
    {
        initGUI ();
        initSlotVector();

        // The listener only receives attribute-change notifications for slot objects; it is
        // registered once per instance and removed by cleanUp when the form is removed.
        MgtUtil.getInstance ().getNotificationHandler ().addNotificationListener (m_oNotificationListener, new AVCFilter("no.dravivio.im.vines.shelf.Slot"), null);
    }


    public void cleanUp ()
    {
        MgtUtil.getInstance ().getNotificationHandler ().removeNotificationListener (m_oNotificationListener);
    }


    public Object getConstraints (AxxFormNode node)
    {
        return new GridBagConstraints ();
    }
   

    public JComponent getFormComponent (Component oContainer, AxxFormModel oModel, AxxFormNode oNode, Object oValue)
    {
    	m_oFormNode = (no.dravivio.client.gui.forms.nodes.ShelfDisplay) oNode;
    	
    	m_oFormNode.getSlotData();

		// Null entries fail the instanceof test, so only slots 1 to 9 receive data.
		for (int i = 0; i < m_vecSlots.size(); i++)
		{
			if(m_vecSlots.get(i) instanceof Slot)
				m_vecSlots.get(i).update(m_oFormNode.getSlotData(i));
		}				

		return m_oNEPanel;
    }

    void initSlotVector()
    {
    	if(m_vecSlots==null)
    	{
    		// Pre-sizing with ten null entries lets the inserts below start at index 1; each
    		// insert shifts the following nulls up, so slot n lands at index n and the size ends
    		// at 19.
    		m_vecSlots = new Vector<Slot>(10,10);
    		m_vecSlots.setSize(10);
    	}
    	else
    		m_vecSlots.removeAllElements();	
    	
    	m_vecSlots.add(1,m_oSlot1);
    	m_vecSlots.add(2,m_oSlot2);
    	m_vecSlots.add(3,m_oSlot3);
    	m_vecSlots.add(4,m_oSlot4);
    	m_vecSlots.add(5,m_oSlot5);
    	m_vecSlots.add(6,m_oSlot6);
    	m_vecSlots.add(7,m_oSlot7);
    	m_vecSlots.add(8,m_oSlot8);
    	m_vecSlots.add(9,m_oSlot9);

    }
   

    void initGUI ()
    {
        // Absolute layout: slot 9 runs down the left edge, 40 pixels wide, and slots 1 to 8 sit in
        // two 282-pixel columns and four rows 45 pixels apart, odd numbers on the left and 1 and 2
        // at the bottom.
        m_oNEPanel.setLayout (null);
        m_oNEPanel.setPreferredSize (new Dimension (624, 185));
        m_oNEPanel.setBackground (new Color (255, 255, 255));
        
        
        m_oNEPanel.add(m_oSlot9);
        m_oSlot9.setBounds(0, 0, 40, 205);
        m_oSlot9.SetSlotText("Slot","9");
        
        m_oNEPanel.add(m_oSlot7);
        m_oSlot7.setBounds(50, 0, 282, 40);
        m_oSlot7.SetSlotText("Slot","7");
        
        m_oNEPanel.add(m_oSlot8);
        m_oSlot8.setBounds(342, 0, 282, 40);
        m_oSlot8.SetSlotText("Slot","8");
        
        m_oNEPanel.add(m_oSlot5);
        m_oSlot5.setBounds(50, 45, 282, 40);
        m_oSlot5.SetSlotText("Slot","5");
        
        m_oNEPanel.add(m_oSlot6);
        m_oSlot6.setBounds(342, 45, 282, 40);
        m_oSlot6.SetSlotText("Slot","6");
        
        m_oNEPanel.add(m_oSlot3);
        m_oSlot3.setBounds(50, 90, 282, 40);
        m_oSlot3.SetSlotText("Slot","3");
        
        m_oNEPanel.add(m_oSlot4);
        m_oSlot4.setBounds(342, 90, 282, 40);
        m_oSlot4.SetSlotText("Slot","4");
        
        m_oNEPanel.add(m_oSlot1);
        m_oSlot1.setBounds(50, 135, 282, 40);
        m_oSlot1.SetSlotText("Slot","1");
        
        
        m_oNEPanel.add(m_oSlot2);
        m_oSlot2.setBounds(342, 135, 282, 40);
        m_oSlot2.SetSlotText("Slot","2");

    }
    
    private int getSlotIdFromMoid (MOID oMoid)
    {
        OID oOID = oMoid.getObjectId();
       
        // Takes the digits between the first colon and the next dot, or the end when there is no
        // dot: "x:3.1" gives 3 and "x:7" gives 7; a non-numeric part throws NumberFormatException.
        int iColon = oOID.getId ().indexOf ( ":" );
        int iDot = oOID.getId ().indexOf ( ".", iColon);
        if ( iDot < iColon)
            iDot = oOID.getId ().length ();
        return Integer.valueOf(oOID.getId ().substring( iColon + 1, iDot) );
    }
    
    private NotificationListener m_oNotificationListener = new NotificationListener()
	{	
			public void handleNotification (Notification oNotification, Object oHandback)
			{
				if ( oNotification instanceof AVCNotification)
				{
					MOID oMoid = (MOID)((AVCNotification)oNotification).getSource();
					int iSlotId = getSlotIdFromMoid(oMoid);
					
					// Refreshes the node's data for this MOID before reading it back, so the panel
					// gets the new values; the parsed slot id is used directly as the vector
					// index.
					m_oFormNode.updateSlotData(oMoid);
					m_vecSlots.get(iSlotId).update(m_oFormNode.getSlotData(iSlotId));
					System.out.println("test - handleNotification - " + oNotification);

				}
			}

			// Batches are handled one notification at a time in list order.
			public void handleNotifications (List<Notification> oNotifications, Object oHandback)
			{
				
				for ( Iterator<Notification> iter = oNotifications.iterator(); iter.hasNext(); )
					handleNotification (iter.next(), oHandback);
			}
	}; 
}
