/*
 * Builds a form row for choosing a license file and installing it on one managed object. On the
 * first getFormComponent call, create reads the object's AllLicenseFiles attribute through
 * MgtUtil. It fills a combo box behind a placeholder entry and wires an Install button to an
 * InstallAction bound to the node's MOID. A click reads the combo's current choice and, unless it
 * is the placeholder, invokes installLicense on that MOID through the management service. Later
 * calls return the same panel without rebuilding it.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * Component for selecting and installing a LKF File on a selected ME.
 */
public class LKFSelector extends  JPanel implements IFormElement
{
    private static final Logger log = Logger.getLogger();


    /**
     * Guards create so the panel's children are added only once, even though the form may ask for
     * its component repeatedly.
     */
    private boolean initialized = false;
    private JComboBox licfiles;


    private static final String ATTR_LICFILES = "AllLicenseFiles";
    /**
     * First combo entry; while it is selected the install button does nothing.
     */
    private static final String SELECT_FILE = "<select desired LKF>";



    public Object getConstraints (AxxFormNode node)
    {
        // The row comes from the node's y property, with -2 passed to FormUtil as the default; the
        // element spans two columns, stretches only horizontally and has no insets.
        int y = FormUtil.getInt ( (String) node.getProperty("y"), -2);

        return new GridBagConstraints (0, y, 2, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (0,0,0,0), 0, 0);

    }


    public JComponent getFormComponent (Component container, AxxFormModel model, AxxFormNode node, Object value)
    {
        if (!initialized)
        {
            create ( (Container) container, model, node);
            initialized = true;
        }

        return this;
    }


    protected JComponent create (Container parent, AxxFormModel model, AxxFormNode node)
    {
        List<String> files = new ArrayList<String>();
        files.add(SELECT_FILE);

        try
        {
            // If the attribute comes back null, the length access throws; that exception is caught
            // below like any other, so the combo then holds only the placeholder.
            String[] filesFromFTS = (String[]) MgtUtil.getInstance ().getAttribute(node.getMOID(), ATTR_LICFILES);
            for (int i = 0; i < filesFromFTS.length; i++)
            {
                files.add(filesFromFTS[i]);
            }
        } 
        catch (Exception ex)
        {
            log.error ("Failed to get files from FT Service", ex);
        }

        String[] filearray = new String[files.size()];
        filearray = files.toArray(filearray);

        licfiles = new JComboBox (filearray);
        JButton installButton = new JButton("Install LKF");
        installButton.addActionListener(new InstallAction(node.getMOID()));

        // Shares of spare width for label, combo and button: 130 extra pixels split as 10, 100 and
        // 20.
        double[] weights = new double[] {0.1, 1.0, 0.2};

        setOpaque (false);
        setLayout (new GridBagLayout ());

        // One constraints object is reused because GridBagLayout copies it on each add, and the
        // default relative gridx places the three parts left to right.
        GridBagConstraints c = new GridBagConstraints ();
        c.fill = GridBagConstraints.BOTH;

        c.weightx = weights[0];
        add (new JLabel ("File:"), c);

        c.weightx = weights[1];
        add (licfiles, c);

        c.weightx = weights[2];
        add (installButton, c);

        return this;
    }


    /**
     * Keeps the target MOID from creation time but reads the selected file only when the button
     * fires.
     */
    class InstallAction implements ActionListener
    {
        private MOID moid = null;



        public InstallAction (MOID target)
        {
            moid = target;
        }


        public void actionPerformed (ActionEvent e)
        {
            String licname = null;
            if (licfiles != null)
            {
                Object obj = licfiles.getSelectedItem ();
                licname = (String) obj;
            }

            if (licname != null && !SELECT_FILE.equals(licname))
            {
                try
                {
                    Object[] args = {licname};
                    
                    // Assume only String argument for now
                    String[] sigs = {String.class.getName()};
                    
                    // Arguments and their type names are parallel arrays, here one String file
                    // name.
                    MgtUtil.getInstance().getMgtService().invoke(moid, "installLicense", args, sigs);
                } 
                catch (Exception ex)
                {
                    log.error ("Failed to get files from FT Service", ex);
                }
            }
        }
    }
}
