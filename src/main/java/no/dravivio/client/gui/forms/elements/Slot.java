/*
 * Panel showing one shelf slot: a caption and number box, a narrow state marker and a card panel
 * naming the module. update stores a SlotData record and sets the marker, the card label and the
 * state panel's alarm color from it. The tooltips and both mouse handlers read that same stored
 * record. Double-clicking the marker runs a browser command for the device's notification logs. A
 * popup trigger on the card opens a CardPopupMenu built from the slot data.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.AxxMultilineTooltip;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.mgt.RID;

public class Slot extends AxxFormContainer
{
    /**
     * Last data passed to update; null until then, and the tooltip and mouse handlers dereference
     * it.
     */
    no.dravivio.client.gui.forms.nodes.ShelfDisplay.SlotData m_oSlotData = null;
    
    /**
     * Set only by the int constructor and shown in the tooltip heading.
     */
    protected int m_iSlotId = 0;
    
    /**
     * Background colors of the state panel for alarm severities 1 to 4.
     */
    protected static Color COLOR_CRITICAL = new Color( 239, 35, 83 );
	protected static Color COLOR_MAJOR = new Color( 243, 183, 13 );
	protected static Color COLOR_MINOR = new Color( 245, 241, 61 );
	protected static Color COLOR_WARNING = new Color( 114, 160, 230 );

    
    protected JPanel m_oSlotNumberPanel = new JPanel();
    protected JPanel m_oCaptionPanel = new JPanel();
    protected JLabel m_oCaptionLabel = new JLabel();
    protected JLabel m_oNumberLabel = new JLabel();
    protected JLabel m_oSlotStateLabel = new JLabel();

    protected JPanel m_oNumberLabelPanel = new JPanel();
    /**
     * The overrides route tooltip text to getToolTip and render it in a multiline tooltip, so the
     * four lines built there keep their breaks.
     */
    protected JLabel m_oCardTypeLabel = new JLabel()
    {
        public String getToolTipText(MouseEvent e) 
        {
            return getToolTip();
        }
        
        public JToolTip createToolTip() 
        {
            AxxMultilineTooltip oMultTip = new AxxMultilineTooltip();

            oMultTip.setComponent(this);
            return oMultTip;
        }        
    };
    /**
     * Same tooltip behaviour as the card label, so hovering anywhere on the card shows it.
     */
    protected JPanel m_oCardPanel = new JPanel()
    {
        public String getToolTipText(MouseEvent e) 
        {
            return getToolTip();
        }
        
        public JToolTip createToolTip() 
        {
            AxxMultilineTooltip oMultTip = new AxxMultilineTooltip();

            oMultTip.setComponent(this);
            return oMultTip;
        }        
    };
    protected JPanel m_oSlotStatePanel = new JPanel();

    
    /**
     * Without an id the slot number stays 0, which then shows in the tooltip heading.
     */
    public Slot()
    {
        initGUI ();
    }
    
    public Slot( int iSlotId )
    {
        m_iSlotId = iSlotId;
        initGUI ();
    }
    
    /**
     * Sets only the caption and number in the left box; the slot id used in the tooltip is
     * unchanged.
     */
    public void SetSlotText(String strCaption, String strNumber)
    {
    	m_oCaptionLabel.setText(strCaption);
    	m_oNumberLabel.setText(strNumber);
    	
    }
    
    public int getSlotId()
    {
        return m_iSlotId;
    }
    
    /**
     * Joins the slot id with the labels of expected mode, installed module and service state, one
     * per line.
     */
    private String getToolTip()
    {
        String strTooltip = new String();

        strTooltip += "Slot " + m_iSlotId + "\n";    
        strTooltip += "Expected: " + m_oSlotData.m_oExpectedMode.getLabel() + "\n";    
        strTooltip += "Installed: " + m_oSlotData.m_oInstalledModule.getLabel() + "\n";            
        strTooltip += "Service state: " + m_oSlotData.m_oServiceState.getLabel();    
        
        return strTooltip;
    }
    
    public void update( no.dravivio.client.gui.forms.nodes.ShelfDisplay.SlotData oSlotData )
    {
        m_oSlotData = oSlotData;
        // Clears the marker, the tooltips and the enabled state first, so nothing from the
        // previous state survives when the new one sets fewer fields.
        m_oSlotStateLabel.setText("");
        m_oSlotStateLabel.setToolTipText(null);
        m_oCardTypeLabel.setText("");
        m_oCardTypeLabel.setToolTipText("");
        m_oCardTypeLabel.setEnabled(true);
        
		// Install state 2 shows the expected mode; 3 and 5 add a ^ or ! marker whose tooltip is
		// the install-state label; 4 shows the installed module greyed out; any other value leaves
		// the card blank.
		switch( m_oSlotData.m_oInstallState.value() )
		{
			case 2:
			    m_oCardTypeLabel.setText(m_oSlotData.m_oExpectedMode.getLabel());
                
				break;
			
			case 3:
			    m_oSlotStateLabel.setText("^");
			    m_oSlotStateLabel.setToolTipText(m_oSlotData.m_oInstallState.getLabel());
			    m_oCardTypeLabel.setText(m_oSlotData.m_oExpectedMode.getLabel());
                
				break;
        
			case 4:
                m_oCardTypeLabel.setText(m_oSlotData.m_oInstalledModule.getLabel());
                m_oCardTypeLabel.setEnabled(false);
                
                break;
                
			case 5:
			    m_oSlotStateLabel.setText("!");
                m_oSlotStateLabel.setToolTipText(m_oSlotData.m_oInstallState.getLabel());
			    m_oCardTypeLabel.setText(m_oSlotData.m_oExpectedMode.getLabel());
                
				break;

			default:
				break;
			}
				
			// Severities 1 to 4 pick the colors above; anything else, including 0, paints white.
			switch( m_oSlotData.m_iAlarmSeverity )
			{
			case 1:
                m_oSlotStatePanel.setBackground(COLOR_CRITICAL);
				break;
	
			case 2:
                m_oSlotStatePanel.setBackground(COLOR_MAJOR);
				break;
	
			case 3:
                m_oSlotStatePanel.setBackground(COLOR_MINOR);
				break;
	
			case 4:
                m_oSlotStatePanel.setBackground(COLOR_WARNING);
				break;

			default:
                m_oSlotStatePanel.setBackground(Color.white);
				break;
			}
    }


    /**
     * This method initializes this JPanel
     */
    private void initGUI()
    {
        // Any exception during construction is printed, and the slot keeps whatever parts were
        // added before it.
        try
        {
            {
                // Null layout: number box at x 0 to 40, state panel at 41 to 61 and card panel at
                // 62 to 282, all 40 pixels high, matching the 282 by 40 preferred size.
                setLayout (null);
                setPreferredSize (new java.awt.Dimension(282, 40));
                setBackground (new java.awt.Color(255, 255, 255));
                {


                    FlowLayout slotStatePanelLayout = new FlowLayout();
                    slotStatePanelLayout.setHgap(0);
                    slotStatePanelLayout.setVgap(0);
                    m_oSlotStatePanel.setLayout(slotStatePanelLayout);
                    add(m_oSlotStatePanel);
                    m_oSlotStatePanel.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
                    m_oSlotStatePanel.setBounds(41, 0, 20, 40);
                    m_oSlotStatePanel.setAutoscrolls(true);
                    {
                        m_oSlotStatePanel.add(m_oSlotStateLabel);
                        m_oSlotStateLabel.addMouseListener(new MouseAdapter()
                        {
                            public void mouseClicked (MouseEvent evt)
                            {
                                m_oSlotStatePanelMouseClicked (evt);
                            }
                        });
                        // Placeholder marker and tooltip until update replaces them.
                        m_oSlotStateLabel.setText("^");

                        // 20 by 39 keeps the bold 20-point marker inside the 20-pixel state panel,
                        // aligned to its top.
                        m_oSlotStateLabel.setPreferredSize (new Dimension(20, 39));
                        m_oSlotStateLabel.setVerticalAlignment(SwingConstants.TOP);
                        m_oSlotStateLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD,20));
                        m_oSlotStateLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        m_oSlotStateLabel.setHorizontalTextPosition(SwingConstants.CENTER);

                        m_oSlotStateLabel.setToolTipText("*Card missing");
                    }

                    // Places the card label 11 pixels below the top and 10 from the left edge.
                    FlowLayout cardPanelLayout = new FlowLayout();
                    cardPanelLayout.setAlignment(FlowLayout.LEFT);
                    cardPanelLayout.setHgap(10);
                    cardPanelLayout.setVgap(11);
                    m_oCardPanel.setLayout(cardPanelLayout);
                    add(m_oCardPanel);
                    m_oCardPanel.setBounds(62, 0, 220, 40);
                    m_oCardPanel.setAutoscrolls(true);
                    m_oCardPanel.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
                    m_oCardPanel.setBackground(new java.awt.Color(255, 255, 255));
                    // Not opaque, so the white background set above is not painted and whatever
                    // lies behind shows through.
                    m_oCardPanel.setOpaque(false);
                    {
                        // Both the panel and its label get the release handler, because a press on
                        // the label goes to the label rather than the panel.
                        m_oCardPanel.addMouseListener(new MouseAdapter()
                        {
                            public void mouseReleased (MouseEvent evt)
                            {
                                m_oCardPanelMouseReleased (evt);
                            }
                        });
                        
                        m_oCardTypeLabel.addMouseListener(new MouseAdapter()
                        {
                            public void mouseReleased (MouseEvent evt)
                            {
                                m_oCardPanelMouseReleased (evt);
                            }
                        });
                        
                        m_oCardPanel.add(m_oCardTypeLabel);
                        m_oCardPanel.setToolTipText("");

                        m_oCardTypeLabel.setText ("*jLabel1");
                    }

                    
                    (m_oSlotNumberPanel).add(m_oCaptionPanel);                    
                    // A zero horizontal gap keeps the caption tight inside the 40-pixel box.
                    FlowLayout captionPanelLayout = new FlowLayout();
                    captionPanelLayout.setHgap(0);
                    m_oCaptionPanel.setLayout(captionPanelLayout);
                    m_oCaptionPanel.setBackground (new java.awt.Color(255, 255, 255));
                    {
                        m_oCaptionPanel.add(m_oCaptionLabel);
                        m_oCaptionLabel.setText("*");
                        m_oCaptionLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD,11));
                    }

                    (m_oSlotNumberPanel).add(m_oNumberLabelPanel);
                    FlowLayout numberLabelPanelLayout = new FlowLayout();
                    numberLabelPanelLayout.setVgap(0);
                    m_oNumberLabelPanel.setLayout(numberLabelPanelLayout);
                    m_oNumberLabelPanel.setBackground (new java.awt.Color(255, 255, 255));
                    {
                        m_oNumberLabelPanel.add(m_oNumberLabel);
                        m_oNumberLabel.setText("*");
                        m_oNumberLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD,11));
                    }

                    // Two rows: caption above, number below.
                    GridLayout slotNumberPanelLayout = new GridLayout(2,1);
                    slotNumberPanelLayout.setHgap(5);
                    slotNumberPanelLayout.setVgap(5);
                    slotNumberPanelLayout.setColumns(1);
                    slotNumberPanelLayout.setRows(2);
                    (m_oSlotNumberPanel).setLayout(slotNumberPanelLayout);
                    (m_oSlotNumberPanel).setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(0,0,0)));
                    (m_oSlotNumberPanel).setBounds(0, 0, 40, 40);
                    (m_oSlotNumberPanel).setBackground(new java.awt.Color(255, 255, 255));
                    add(m_oSlotNumberPanel);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    
    
    protected void m_oSlotStatePanelMouseClicked(MouseEvent e)
    {
        // Only double clicks open the notification log browser of the device the slot belongs to;
        // single clicks are ignored.
        if (e.getClickCount() == 2)
        {
        	// The device's resource id from the details MOID is inserted into each MOID of the
        	// browser path.
        	RID oRID = m_oSlotData.m_oDetailsMoid.getResourceId();
        	CommandAction c = new CommandAction(null,null,"Browser.Run(address:'object://Path[MOID[no.dravivio.im.AXXCraft,AXXCRAFT,DBResource]|MOID[no.dravivio.im.vines.OMS1410,eqroot, " + oRID + "]|MOID[no.dravivio.im.vines.device.Device,43," + oRID + "]|MOID[no.dravivio.im.vines.notification.NotificationLogs,NotificationLogs.43," + oRID + "]]?id=NotificationLogs,title=Notification Logs',onClose:dispose)");
        	c.actionPerformed(null);
        	
            System.out.println("DOUBLE CLICKED");
        }
    }
    
    void m_oCardPanelMouseReleased( MouseEvent e )
    {
        // The Alt state is read from the release event and handed to the menu.
        boolean bAltKeyPressed = ( e.getModifiers() & InputEvent.ALT_MASK ) > 0;
    	// The check runs on release, where some platforms report the popup trigger.
    	if( e.isPopupTrigger() )
        {
    		// A new menu is built on every trigger, so it reflects the current slot data and Alt
    		// state.
    		AxxPopupMenu oPopupMenu = new CardPopupMenu( bAltKeyPressed, m_oSlotData );
 
            // Show popup
    		oPopupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
        }
    }
    
}
