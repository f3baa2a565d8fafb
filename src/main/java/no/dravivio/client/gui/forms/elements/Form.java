/*
 * Hosts a sub-form panel on a GridBagLayout and drives it from property changes of its form node.
 * The first getFormComponent call registers one listener on the node, and later calls only replace
 * the stored node and return the same panel. Each event is moved onto the Swing event thread and
 * dispatched by name. "value" builds the child components and queues a background fetch of their
 * values, "Subform.cleanUp" removes them, and "Subform.askSaveChanges" asks the current form
 * viewer whether to keep edits.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * Component for handling Sub-forms.
 *
 */

public class Form extends JPanel implements IFormElement {
    /**
     * Guards listener registration so repeated getFormComponent calls don't attach another
     * listener to the node.
     */
    private boolean initialize = true;
    /**
     * The handlers read this field, so they always act on the node from the most recent
     * getFormComponent call.
     */
    private AxxFormNode node;
    
    public Form() {
        super(new GridBagLayout());
        setOpaque(false);
    }
    
	/**
	 * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
	    this.node = node;
        
        if (initialize) {
            node.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent e) {
                    try {
	                    // invokeAndWait blocks the notifying thread until the handler has finished
	                    // on the event thread; on the event thread itself the handler runs
	                    // directly, since invokeAndWait cannot be called from there.
	                    if (!SwingUtilities.isEventDispatchThread()) {
	                        SwingUtilities.invokeAndWait(new Runnable() {
	                            public void run() {
	                                handlePropertyChange(e);
	                            }
	                        });
	                    } else {
	                        handlePropertyChange(e);
	                    }
                    } catch (Exception ex) {
                        // Failures from invokeAndWait or the handler are logged here and not
                        // passed back to the node.
                        Logger.getLogger().error("Unable to create form in form", ex);
                    }
                }
            });
            
            initialize = false;
        }
        
        return this;
	}
    
    private void handlePropertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        
        // Property names are compared exactly, and names other than the three handled here are
        // ignored.
        if (name.equals("Subform.askSaveChanges")) {
            DesktopWindow app = DesktopWindow.getDesktopWindow(this);
            AxxFormModel model = node.getModel();
            AxxFormNode[] children = model.getNodes(node);

            // A Viewer delegates to its current window, which is then checked for being a
            // FormViewer.
            if (app instanceof Viewer)
                app = ((Viewer)app).getCurrent();
            
            if (app instanceof FormViewer) {
	            // At the first edited child the user is asked once, and the form node is cancelled
	            // if askSaveChanges returns false. The loop ends either way, and when no child is
	            // edited nothing happens.
	            for (int i=0;i<children.length;i++) {
	                if (children[i].isEdited()) {
	                    if (!((FormViewer)app).askSaveChanges())
	                        ((no.dravivio.client.gui.forms.nodes.Form)node).cancel();
	                    return;
	                }
	            }
            }
        } else if (name.equals("Subform.cleanUp")) {
            removeForm();
        } else if (name.equals("value")) {
            createForm();
        }
    }

    private void removeForm() {
        AxxFormContainer form = FormUtil.getFormContainer(this);
        form.removeAll(this);
    }

    private void createForm() {
        final DesktopWindow app = DesktopWindow.getDesktopWindow(this);
        final AxxFormContainer form = FormUtil.getFormContainer(this);
        MOID moid = node.getMOID();
        
        // The wait cursor stays until the queued fetch has finished and the event thread has
        // cleared it.
        app.setCursor(Cursor.WAIT_CURSOR);

        // The MOID is pushed into the model before the child components are created.
        if (moid != null)
            node.getModel().setMOID(node, moid);
        
	    int num = node.getChildrenCount();
        // Each child node gets its component from the surrounding form container and is registered
        // for application focus.
        for (int i=0;i<num;i++) {
            Component comp = form.createComponent(node.getChild(i));
	        app.addAppFocus(comp, true);
        }
	        
        revalidate();        
        // The container stays disabled while values load; the finally block re-enables it and
        // clears the cursor on the event thread even if fetchValues throws.
        form.setEnabled(false);
	    // The fetch is queued as an application operation instead of running here.
	    app.getApplicationContext().addOp(new AppOperation() {
            public Object execute() {
     	        try {
     	            node.getModel().fetchValues(appContext, node);
     	        } finally {
     	        SwingUtilities.invokeLater(new Runnable() {
        	        public void run() {
        	            form.setEnabled(true);
                		app.setCursor(null);     	            
        	        }
     	        });
     	        }
     	        
     	        return null;
            }
        });


    }
    
    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getConstraints(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public Object getConstraints(AxxFormNode item) {
        // Defaults are weights of 1.0 both ways, so the sub-form takes spare space, fill BOTH, a
        // top-left anchor and zero insets.
        Rectangle r = FormUtil.getGrid(item);
        Point2D.Double w = FormUtil.getWeights(item, new Point2D.Double(1.0,1.0));

        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, FormUtil.getInsets(item, new Insets(0,0,0,0)), 0, 0);
    }
}
