/*
 * Replaces the default actions of a form's Search and OpenView buttons. Search commits the
 * children of the SEARCH_FIELDS node and then fetches the SEARCH_RESULT node. OpenView queries a
 * fixed UnicastForwarding object on the form's resource and sets the desktop window to a Static
 * Unicast Forwarding view one step below the form's current address. Only one button and listener
 * of each kind is kept in fields. When several context MOIDs each have these buttons, the last
 * ones found are the ones uninstallHandler detaches.
 */
package no.dravivio.client.gui.forms.handlers;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormHandler;
import no.dravivio.client.gui.forms.elements.Button;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class UnicastForwardingFormHandler implements IFormHandler {

    private static final String ID_SEARCH = "Search";
    private static final String ID_MANAGE = "OpenView";

    private static Logger log = Logger.getLogger();

    /**
     * Overwritten on each context MOID whose button is found, so these hold the last buttons
     * found.
     */
    private Button searchButton;
    private Button manageButton;

    private ActionListener searchButtonListener;
    private ActionListener manageButtonListener;

    public void uninstallHandler(ApplicationContext appContext,
            AxxFormContainer form) {
        // Detaches the stored listeners; both buttons must have been found during install for
        // these fields to be set.
        searchButton.removeActionListener(searchButtonListener);
        manageButton.removeActionListener(manageButtonListener);
    }

    public void installHandler(final ApplicationContext appContext,
            final AxxFormContainer form) {
        Object[] moids = form.getModel().getContexts();
        installSearchHandler(appContext, form, moids);
    }

    protected void installSearchHandler(final ApplicationContext appContext,
            final AxxFormContainer form, final Object[] moids) {
        for (int i = 0; i < moids.length; i++) {
            MOID moid = (MOID) moids[i];

            JComponent[] comps = FormUtil.getComponent(form, ID_SEARCH, moid);
            // Only the first component found is used, and only when it is a JButton; it is cast to
            // the form's Button element to drop its default listener.
            if (comps.length > 0 && comps[0] instanceof JButton) {
                searchButton = (Button) comps[0];
                searchButton.removeDefaultActionListener();
                addActionListener(new SearchListener(appContext, form, moid),
                        searchButton);
            }

            // The same array variable is reused for the OpenView lookup under the same MOID.
            comps = FormUtil.getComponent(form, ID_MANAGE, moid);
            if (comps.length > 0 && comps[0] instanceof JButton) {
                manageButton = (Button) comps[0];
                manageButton.removeDefaultActionListener();
                addActionListener(new ManageListener(appContext, form, moid),
                        manageButton);
            }
        }
    }

    protected class SearchListener implements ActionListener {

        private final ApplicationContext appContext;
        private AxxFormContainer form;

        public SearchListener(final ApplicationContext appContext,
                final AxxFormContainer form, MOID moid) {
            this.appContext = appContext;
            this.form = form;
        }

        public void actionPerformed(ActionEvent event) {
            
      	  // The cursor reset sits after the try, so the default cursor comes back whether the
      	  // search succeeds or fails.
      	  appContext.getDesktopWindow().setCursor(Cursor.WAIT_CURSOR);         
      	  try {
      		AxxFormNode[] params = form.getModel().getNode(
                "SEARCH_FIELDS").getChildren();
      		// Only the search field nodes are committed, not the whole model. This saves the
      		// criteria before the result node is fetched, and the fetch reads results for them.
      		form.getModel().commit(appContext, params);
      		// search by fetching the result from managed object
      		AxxFormNode result = form.getModel().getNode("SEARCH_RESULT");
      		form.getModel().fetchValues(appContext, result);
      	} catch (Exception e) {
      		log.error("Search action failed", e);
      	}
      	appContext.getDesktopWindow().setCursor(Cursor.DEFAULT_CURSOR);
        }
    }

    protected class ManageListener implements ActionListener {

        private AxxFormContainer form;

        public ManageListener(final ApplicationContext appContext,
                final AxxFormContainer form, MOID moid) {
            this.form = form;
        }

        public void actionPerformed(final ActionEvent event) {

            try {

                // Taking the resource id from the form's own MOID places both new MOIDs on the
                // same resource as the form.
                RID resourceId = form.getModel().getMOID().getResourceId();
                MOID commandMOID = new MOID("no.dravivio.mgt.AxxMBTable",
                        "StaticUnicastForwarding.198", resourceId);
                MOID parentMOID = new MOID(
                        "no.dravivio.im.vines.bridge.UnicastForwarding", "198",
                        resourceId);

                // query the parent MOID before opening the view
                MgtUtil.getInstance().getMgtService().queryMBeans(parentMOID);
                // The command table's MOID is appended to the form's current MOID path, so the new
                // address is the current location plus one step.
                MOIDPath newPath = form.getModel().getAddress()
                        .getMOIDPath();
                newPath.add(GUIMOID.getInstance(commandMOID));
                // The query part carries the name, title and id given to the opened view.
                Address address = new Address("object://"
                        + newPath.toString()
                        + "?name=Static Unicast Forwarding,title=Static Unicast Forwarding ,id=StaticUnicastForwarding");
                form
                        .getApplicationContext().getDesktopWindow()
                        .setAddress(address);
            } catch (Exception e) {
                // A failure only prints the stack trace, and the desktop address is left
                // unchanged.
                e.printStackTrace();
            }

        }

    }

    private void addActionListener(ActionListener listener, JButton button) {
        // Any button that is not searchButton is treated as manageButton, which
        // installSearchHandler assigns just before calling here.
        if (button.equals(searchButton)) {
            searchButtonListener = listener;
            searchButton.addActionListener(listener);
        } else {
            manageButtonListener = listener;
            manageButton.addActionListener(listener);
        }
    }
}
