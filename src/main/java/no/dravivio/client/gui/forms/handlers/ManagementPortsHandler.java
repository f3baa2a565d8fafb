package no.dravivio.client.gui.forms.handlers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.IFormHandler;
import no.dravivio.client.gui.forms.elements.Attribute;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;

/**
 * Handler that is responsible for saving the attribute ManagementMode when its value is changed
 * and then fetching the attributes of the related IP and OSI groups.
 */
public class ManagementPortsHandler implements IFormHandler {

    //Constants for node and attribute names
    private static final String MODE = "ManagementMode";
    /**
     * These are compared against the parent part of a node's original_id, which chooses the groups
     * to fetch again after a save.
     */
    private static final String LCT = "LctPortInterface";
    private static final String MNGT = "ManagementPortInterface";
    
    private static final String[] MNGT_NODES_TO_FETCH= {"MngtIpGroup", "MngtOsiGroup"};
    private static final String[] LCT_NODES_TO_FETCH= {"LctIpGroup"};
    
    private AxxFormModel model;
    private ApplicationContext context;
        
    public void installHandler(ApplicationContext appContext, AxxFormContainer form) {
        context = appContext;
        model = form.getModel();

        // Getting AxxFormNode from form using id of the node
        AxxFormNode[] node = model.getNodes(MODE);
        
        //Iterating through AxxFormNode values
        for(int i=0; i<node.length; i++) { 
            IFormElement formElement = form.getElement(node[i]);
            // Assumes the element returns an Attribute. Only combo-box editors get a listener.
            Attribute attribute = (Attribute)formElement.getFormComponent(form, model, node[i], null);
            JComponent comp = attribute.getComponent();
            if (comp instanceof JComboBox) {
                ((JComboBox) comp).addActionListener(
                        new actionListener(node[i]));
            }
        }
    }
    
    /**
     * Commits the value and calls model to fetch attributes in the related IP and OSI groups
     * @param identifier Id of the parent of the node's original_id
     * @param node The AxxFormNode
     */
    private void saveMode(String identifier, AxxFormNode node) {
        // Only this single node is committed, not the whole form.
        AxxFormNode[] nodes = new AxxFormNode[] { node };
        try {
            boolean saved = model.commit(context, nodes);
            // The group fetch runs even when the commit returned false. A failed save is logged
            // but not reported to the user.
            if (identifier.equals(MNGT)) {
                for (int i=0; i<MNGT_NODES_TO_FETCH.length; i++) {
                    AxxFormNode groupToFetch = model.getNode(MNGT_NODES_TO_FETCH[i]);
                    model.fetchValues(context, groupToFetch);
                }
            } else if (identifier.equals(LCT)){
                for (int i=0; i<LCT_NODES_TO_FETCH.length; i++) {
                    AxxFormNode groupToFetch = model.getNode(LCT_NODES_TO_FETCH[i]);
                    model.fetchValues(context, groupToFetch);
                }                
            }
            if (!saved) {
                Logger.getLogger().error("Saving of " + node.getProperty("original_id") + "failed.");
            }
        } catch (Exception e) {
            Logger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Action listener for the combo box for the ManagementMode attribute.
     */
    private class actionListener implements ActionListener {
        AxxEnum mode;
        AxxFormNode node;
        public actionListener(AxxFormNode axxFormNode) {
            node = axxFormNode;
        }
        public void actionPerformed(ActionEvent e) {
            JComboBox source = (JComboBox)e.getSource(); // The calling combo box
            String originalId = (String) node.getProperty("original_id");
            // Assumes original_id contains a "."; otherwise substring throws. For example,
            // "ManagementPortInterface.ManagementMode" gives "ManagementPortInterface".
            final String parentId = originalId.substring(0, originalId.lastIndexOf("."));
            mode = (AxxEnum)node.getValue();
            int originalValue = 0;
            int selectedValue = source.getSelectedIndex();
            selectedValue++;
            int choice = JOptionPane.OK_OPTION;
            // The warning is shown only for the management port in mode 4. In every other case
            // choice stays OK_OPTION, so the save goes ahead with no prompt.
            if (parentId.equals(MNGT) && selectedValue == 4) {
                // mode is the node value read before the change is committed and is used as the
                // value to restore if the user cancels.
                originalValue = ((Integer)mode.getValue()).intValue();
                choice = JOptionPane.showOptionDialog(null,
                                     "<html>Setting this mode will render the Craft unable to communicate with the network element.</html>", 
                                     "Warning",
                                     JOptionPane.OK_CANCEL_OPTION, 
                                     JOptionPane.WARNING_MESSAGE, null, null, null);
            }
            if (choice == JOptionPane.OK_OPTION) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        saveMode(parentId, node); // Calling saveMode to save node value and calling the model to fetch values in other nodes
                    }
                });                
            } else {
                source.setSelectedIndex(originalValue-1);
                selectedValue = source.getSelectedIndex();
                mode.setValue(originalValue);
                node.setValue(mode);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The edited flag is cleared later on the event thread, after the revert
                        // has gone through, so the reverted value does not count as a pending
                        // change.
                        node.setEdited(false);
                    }
                });
            }            

        }
    }

    public void uninstallHandler(ApplicationContext appContext, AxxFormContainer form) {}

}
