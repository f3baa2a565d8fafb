/*
 * Shows a tabbed property sheet with one attribute panel for each row of MOIDs. setSources stores
 * the id and the rows, rebuilds the tabs through setTabs, and hands each row to its panel. Refresh
 * replays the stored sources, and apply and cleanUp forward to every panel.
 */
package no.dravivio.client.gui.attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.PropertySheet;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.mgt.MOID;

public class AttributeSheet extends PropertySheet {
    
    /**
     * Panels in tab order, so index i is the panel on tab i; the list is replaced on every
     * setSources.
     */
    private ArrayList panels;
    private MOID[][] moids;
    private String id;
    /**
     * Keeps the Refresh button from being added a second time if initUI runs more than once.
     */
    private boolean init = true;
    
    public AttributeSheet() {
        super();
    }
    
    public AttributeSheet(String title, DesktopWindow parent, boolean modal) {
        super(title, parent, modal);
    }

    public void initUI() {
        super.initUI();
        if (init) {
            
            JButton refresh = new JButton("Refresh");
            refresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    
                    // refresh
                    int tab = getPane().getSelectedIndex();
                    // Rebuilding removes all pages, so the selected tab is read first and restored
                    // afterwards; if the rebuild gives fewer tabs, the old index may be invalid,
                    // and any failure while restoring it is ignored.
                    setSources(id, moids);
                    // The panels were just created again, so earlier edits are gone and the sheet
                    // counts as unmodified.
                    setModified(false);
                    try {
                        getPane().setSelectedIndex(tab);
                    } catch (Throwable t) {}
                }
            });
            addButtonComponent(refresh);
            
            
            init = false;
        }
    }
    
    /**
     * Applies the changes of all attribute panels.
     * @return If sucessfully saved
     */
    public boolean apply() {
        int num = panels.size();
        for (int i=0; i<num; i++) {
            ((AxxAttributePanel)panels.get(i)).apply();
        }
        return super.apply();
    }
    
    public void cleanUp() {
        super.cleanUp();
        int num = panels.size();
        for (int i=0; i<num; i++) {
            ((AxxAttributePanel)panels.get(i)).cleanUp();
        }
    }
    
    
    private void setTabs(MOID[] moids) {
        
        GUIMOIDRenderer label = new GUIMOIDRenderer();
       
        panels = new ArrayList();
        
        removeAllPages();
        for (int i=0; i<moids.length; i++) {
            // create panel
            AxxAttributePanel panel = new AxxAttributePanel();
            
            label.setMOID(moids[i]);
            String text = label.getText();
            // tab title: cut at the first '.' and keep what follows the first '>'
            int pos = text.indexOf('.');
            // With tab text "a>b.c", the '.' cut gives "a>b" and the '>' cut then gives "b"; with
            // "x.y>z", the '.' cut has already dropped the '>' and leaves "x".
            if (pos != -1) {
                text = text.substring(0, pos);
            }
            pos = text.indexOf('>');
            if (pos != -1) {
                text = text.substring(pos + 1);
            }
            
            // add to panel list and tab widget
            panels.add(panel);
            add(text, panel);
        }
    }
    
    /**
     * Sets the MOIDs to use to retrieve attributes.
     * @param moids An array of MOID's. Each MOIDs will be represented by a separate tab. 
     */
    public void setSources(String id, MOID[][] moids) {
        // Each row needs at least one MOID, because its first entry names the tab.
        MOID[] tabs = new MOID[moids.length];
        int numTabs = moids.length;
        
        this.id = id;
        this.moids = moids;
        
        for (int i=0; i<numTabs; i++) {
            tabs[i] = moids[i][0]; // first MOID is for tab label
        }
        setTabs(tabs);
        
        // Runs after setTabs, which creates the panels list that this loop reads by tab index.
        for (int i=0; i<numTabs; i++) {
            AxxAttributePanel panel = (AxxAttributePanel)panels.get(i);
            panel.setSources(moids[i], id);
        }
    }
}
