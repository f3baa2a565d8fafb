/*
 * A form element that shows how many alarms of one severity, or in total, a managed object has, as
 * a coloured status link paired with a description link placed in the parent's grid. The
 * constructor starts a background poller at once, and the first getFormComponent call runs create,
 * which reads the node's type, MOID, title, tooltip and command and builds both links. The poller
 * then re-reads the count from the fault manager every 5000 ms and hands it to the Swing event
 * thread. cleanUp stops the poller; hlStatus, alarmType and moid are shared between the two
 * threads.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.security.AccessControlException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormGridBagLayout;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.thread.AxxThread;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.funcfac.CompositeColor;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.Severity;

public class AlarmStatus extends JPanel implements IFormElement, ICleanUp
{
    private static final long serialVersionUID = 1L;
    /**
     * Lock for getFormComponent, so that create runs only once even if the method is called from
     * several threads at the same time.
     */
    private Object syncObject = new Object();
    /**
     * The node's "type" property, matched against the TYPE_ constants and TOTAL_ALARMS; it stays
     * null until create runs, and the poller reads it as well.
     */
    private Object alarmType = null;
    /**
     * Either a CompositeColor or a plain Color from the colouring function; it stays null for the
     * Total type or when the lookup fails.
     */
    private Object alarmColour = null;
    private Hyperlink hlDescription;
    private Hyperlink hlStatus;
    private MOID moid = null;
    private boolean initialized = false;
    private AlarmStatusPollerThread alarmStatusPollerThread;

    /**
     * These are instance fields rather than static ones; their text must match the node's "type"
     * property exactly, since every comparison uses equals.
     */
    public final String TYPE_CRITICAL = "Critical";
    public final String TYPE_MAJOR = "Major";
    public final String TYPE_INDETERMINATE = "Indeterminate";
    public final String TYPE_MINOR = "Minor";
    public final String TYPE_WARNING = "Warning";
    public final String TYPE_CLEARED = "Cleared";
    public final String TOTAL_ALARMS = "Total";

    /**
     * Create a new AlarmStatus.
     */
    public AlarmStatus()
    {
        // The poller starts before create has run; until hlStatus exists it only waits, and create
        // renames the thread once the type is known.
        alarmStatusPollerThread = startPolling(5000);
        setOpaque(false);
    }

    /**
     * Places this panel in column 1, next to the description link that create puts in column 0.
     */
    public Object getConstraints(AxxFormNode node)
    {
        // Missing or unparsable "y" falls back to LAST_ROW, the row the description link was
        // put in.
        int y = FormUtil.getInt((String)node.getProperty("y"), FormGridBagLayout.LAST_ROW);

        return new GridBagConstraints(1, // gridx
            y, // gridy
            1, // gridwidth
            1, // gridheight
            1.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 0, 5, 0), // insets
            0, // ipadx
            0); // ipady
    }

    /**
     * The value argument is ignored, and every call after the first returns the same panel without
     * rebuilding it.
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
    {
        synchronized (syncObject)
        {
            if (!initialized)
            {
                // The container must be a Container, or the cast throws.
                return create((Container)container, model, node);
            }
            else
            {
                return this;
            }
        }
    }

    /**
     * alarmType must be read before getCommand is called, because getCommand uses
     * getAlarmSeverity, which reads that field.
     */
    public JComponent create(Container parent, AxxFormModel model, AxxFormNode node)
    {
        setLayout(new BorderLayout());

        alarmType = node.getProperty("type");
        alarmStatusPollerThread.setName("AlarmStatusPoller-" + alarmType);
        moid = node.getMOID();

        String text = (String)node.getProperty("title");
        String tooltip = (String)node.getProperty("tooltip");
        String command = getCommand(node);

        // Constraints for the description link: column 0, the next row (RELATIVE), right-aligned,
        // with a 10 px gap before the status column.
        GridBagConstraints c = new GridBagConstraints(
            0, // gridx
            GridBagConstraints.RELATIVE, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 0, 5, 10), // insets
            0, // ipadx
            0); // ipady

        hlDescription = new Hyperlink(text, SwingConstants.RIGHT);
        hlDescription.setToolTipText(tooltip);
        hlDescription.setCommand(command);
        hlDescription.setModel(model);
        // Fixes the width at 50 px and keeps the height the label would naturally take.
        hlDescription.setPreferredSize(
            new Dimension(50, hlDescription.getPreferredSize().height));
        hlDescription.setMinimumSize(
            new Dimension(50, hlDescription.getPreferredSize().height));

        // The first count is fetched on the calling thread, so the link shows a number before the
        // first poll.
        hlStatus = new Hyperlink("" + getAlarmStatus(alarmType, moid), SwingConstants.CENTER);

        // For Total, the status link stays transparent and gets no severity colour; this must come
        // after hlStatus is created, because setAlarmColour writes to it.
        if (alarmType.equals(TOTAL_ALARMS) == false)
        {
            setAlarmColour(createAlarmColour(alarmType));
            hlStatus.setOpaque(true);
        }

        hlStatus.setPreferredSize(new Dimension(50, hlStatus.getPreferredSize().height));
        hlStatus.setMinimumSize(new Dimension(50, hlStatus.getPreferredSize().height));

        hlStatus.setToolTipText(tooltip);
        hlStatus.setCommand(command);
        hlStatus.setModel(model);

        // A single helper is shared by both links, so hovering over either one highlights both.
        MouseListenerHelper helper = new MouseListenerHelper();
        hlDescription.addMouseListener(helper);
        hlStatus.addMouseListener(helper);

        // The description link goes into the parent's grid, not this panel; only the status link
        // lives inside this panel.
        parent.add(hlDescription, c);

        hlStatus.setEnableMouseTracking(false);
        hlDescription.setFocusPainted(false);
        hlStatus.setFocusPainted(false);
        add(hlStatus, BorderLayout.CENTER);
        setBorder(null);
        setOpaque(false);

        initialized = true;

        return this;
    }

    /**
     * Maps the type to the matching SeverityInfo counter, and returns 0 for missing info, an
     * unknown type or an AccessControlException; any other exception reaches the caller.
     */
    private int getAlarmStatus(Object almType, MOID ne)
    {
        FaultManagerMBean manager = BSLookup.getFaultManager();

        try
        {
            SeverityInfo info = manager.getSeverityInfo(ne);

            if (info == null)
            {
                return 0;
            }

            if (almType.equals(TYPE_CRITICAL))
            {
                return info.getCritical();
            }

            if (almType.equals(TYPE_MAJOR))
            {
                return info.getMajor();
            }

            if (almType.equals(TYPE_INDETERMINATE))
            {
                return info.getInderterminate();
            }

            if (almType.equals(TYPE_MINOR))
            {
                return info.getMinor();
            }

            if (almType.equals(TYPE_WARNING))
            {
                return info.getWarning();
            }

            if (almType.equals(TYPE_CLEARED))
            {
                return info.getCleared();
            }

            if (almType.equals(TOTAL_ALARMS))
            {
                return info.getTotalNumberOfAlarms();
            }

            return 0;
        }
        catch (AccessControlException ace)
        {
            Logger.getLogger().warn("Failed refreshing alarm status", ace);

            return 0;
        }
    }

    /**
     * Returns the numeric Severity value for a known severity type, and -1 for Total, an unknown
     * type or a null type; getCommand uses -1 to choose the unfiltered list.
     */
    private int getAlarmSeverity()
    {
        int severity = -1;

        if (alarmType != null)
        {
            if (alarmType.equals(TYPE_CRITICAL))
            {
                severity = ((Severity)Severity.SEVERITY_CRITICAL
                    .createValue(TYPE_CRITICAL)).value();
            }
            else if (alarmType.equals(TYPE_MAJOR))
            {
                severity = ((Severity)Severity.SEVERITY_MAJOR
                    .createValue(TYPE_MAJOR)).value();
            }
            else if (alarmType.equals(TYPE_INDETERMINATE))
            {
                severity = ((Severity)Severity.SEVERITY_INDETERMINATE
                    .createValue(TYPE_INDETERMINATE)).value();
            }
            else if (alarmType.equals(TYPE_MINOR))
            {
                severity = ((Severity)Severity.SEVERITY_MINOR
                    .createValue(TYPE_MINOR)).value();
            }
            else if (alarmType.equals(TYPE_WARNING))
            {
                severity = ((Severity)Severity.SEVERITY_WARNING
                    .createValue(TYPE_WARNING)).value();
            }
            else if (alarmType.equals(TYPE_CLEARED))
            {
                severity = ((Severity)Severity.SEVERITY_CLEARED
                    .createValue(TYPE_CLEARED)).value();
            }
        }

        return severity;
    }

    /**
     * Builds a Severity from the type string through createValue on SEVERITY_CLEARED, then asks
     * the "Standard Alarm Coloring" function for its colour; it returns null if the type is null
     * or a FunctionException occurs.
     */
    private Object createAlarmColour(Object almType)
    {
        Object colour = null;

        if (almType != null)
        {
            try
            {
                FunctionFactoryMBean fac = (FunctionFactoryMBean)BSLookup.getFunctionFactoryMBean();
                Severity sev = (Severity)Severity.SEVERITY_CLEARED.createValue(almType);
                colour = fac.getValue("Standard Alarm Coloring", sev);
            }
            catch (FunctionException ex)
            {
                Logger.getLogger().error("Unable to get the alarm colour for alarmtype " +
                    almType.toString() + ". " + ex);
            }
        }

        return colour;
    }

    /**
     * A CompositeColor supplies its own foreground; a plain Color keeps the description link's
     * foreground; any other value yields null.
     */
    private Color getAlarmForegroundColour()
    {
        Color foregroundColour = null;

        if (alarmColour instanceof CompositeColor)
        {
            foregroundColour = ((CompositeColor)alarmColour).getForegroundColor();
        }
        else if (alarmColour instanceof Color)
        {
            foregroundColour = hlDescription.getForeground();
        }

        return foregroundColour;
    }

    /**
     * A plain Color is used directly as the background.
     */
    private Color getAlarmBackgroundColour()
    {
        Color backgroundColour = null;

        if (alarmColour instanceof CompositeColor)
        {
            backgroundColour = ((CompositeColor)alarmColour).getBackgroundColor();
        }
        else if (alarmColour instanceof Color)
        {
            backgroundColour = (Color)alarmColour;
        }

        return backgroundColour;
    }

    /**
     * A null colour leaves the current colours and alarmColour unchanged.
     */
    private void setAlarmColour(Object colour)
    {
        if (colour != null)
        {
            alarmColour = colour;
            hlStatus.setBackground(getAlarmBackgroundColour());
            hlStatus.setForeground(getAlarmForegroundColour());
        }
    }

    /**
     * An explicit "command" property wins; otherwise a NotificationList.NeScope string scoped to
     * the node's MOID is built. For example, type "Major" with severity value v gives the name
     * 'Severity Major, <label>' and the filter (Severity = v), while Total gives 'All on <label>'
     * with an empty filter.
     */
    private String getCommand(AxxFormNode node)
    {
        String command = (String)node.getProperty("command");

        if (command == null)
        {
            MOID cmd_moid = node.getMOID();

            if (getAlarmSeverity() == -1)
            {
                command =
                    "NotificationList.NeScope(filterType:expression,name:'All on " +
                    GUIMOID.getInstance(cmd_moid).getLabel() + "',filter:,moid:'" +
                    cmd_moid + "',ne:'" + cmd_moid + "')";
            }
            else
            {
                command =
                    "NotificationList.NeScope(filterType:expression,name:'Severity " +
                    alarmType + ", " + GUIMOID.getInstance(cmd_moid).getLabel() + "',filter:(Severity = " +
                    getAlarmSeverity() + "),ne:'" + cmd_moid + "',moid:'" + cmd_moid + "')";
            }
        }

        return command;
    }

    /**
     * The poller checks the flag only after its current fetch and wait finish, so it can run up to
     * one more cycle.
     */
    public void cleanUp()
    {
        alarmStatusPollerThread.setRunning(false);
    }

    private class MouseListenerHelper extends MouseInputAdapter
    {
        @Override
        public void mouseEntered(MouseEvent event)
        {
            // Only the description link's enabled state is checked, and it governs the
            // highlighting of both links.
            if (hlDescription.isEnabled())
            {
                hlDescription.setActive(true);
                hlStatus.setActive(true);

                hlStatus.setCursor(
                    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }

        @Override
        public void mouseExited(MouseEvent event)
        {
            if (hlDescription.isEnabled())
            {
                hlDescription.setActive(false);
                hlStatus.setActive(false);
                // A null cursor makes the status link inherit its parent's cursor again.
                hlStatus.setCursor(null);
            }
        }
    }

    private AlarmStatusPollerThread startPolling(int sleepTime)
    {
        AlarmStatusPollerThread thread = new AlarmStatusPollerThread();
        thread.setName("AlarmStatusPoller");
        thread.setSleepTime(sleepTime);
        thread.start();

        return thread;
    }

    /**
     * Periodically refreshes the alarm count shown in the status link.
     */
    private class AlarmStatusPollerThread extends AxxThread
    {
        private boolean running = true;
        private long sleepTime = 5000;

        public void setRunning(boolean value)
        {
            running = value;
        }

        public void setSleepTime(long time)
        {
            sleepTime = time;
        }

        public void safeRun()
        {
            while (running)
            {
                // hlStatus is null until create runs; polling is skipped in that case, but the
                // loop keeps waiting.
                if (hlStatus != null)
                {
                    // The count is fetched off the event thread, and only the label update is
                    // posted through invokeLater.
                    final int alarmCount = getAlarmStatus(alarmType, moid);

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            hlStatus.setCenterText(String.valueOf(alarmCount));
                            hlStatus.setUnderlineAlwaysOn(false);
                        }
                    });
                }

                // wait needs this object's monitor; nothing in this class calls notify, so it
                // works as a timed sleep of sleepTime ms.
                synchronized (this)
                {
                    try
                    {
                        wait(sleepTime);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the loop after this pass instead of continuing to
                        // poll.
                        running = false;
                    }
                }
            }
        }
    }
}
