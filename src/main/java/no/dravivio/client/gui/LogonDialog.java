/*
 * Builds the logon window from an ordered map of prompts to input components and hands their
 * values to a logon callback. Two threads meet here: a button press on the event thread stores
 * LOGON or CANCEL under a lock, while the logon thread blocks in waitOnAction until it sees one.
 * That thread then calls reinit, logonFailed or displayWarning, which run their UI work on the
 * event thread and wait for it to finish. The Logon button is enabled only while the fields are
 * enabled and the callback (if any) accepts the current values.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import no.dravivio.common.Env;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.security.AxxLoginMismatchException;

/**
 * The logon window: the input components asked for by the logon (by prompt), Logon and Cancel
 * buttons, and a status bar for the progress of the logon. The logon thread waits in
 * waitOnAction for the user.
 */
public class LogonDialog extends DesktopWindow {

    /** Action of the Logon button: a failed logon comes back to the dialog (0: logon without it). */
    public static final int LOGON = 1;
    /** Action of the Cancel button. */
    public static final int CANCEL = 2;

    /**
     * The map's order is the row order of the fields; reinit replaces it for a new round.
     */
    private OrderedMap components;
    private ILogonCallback callback;
    /**
     * Hides the fields and the Logon button, leaving only Cancel and the status bar; reinit sets
     * it back to false.
     */
    private boolean onlyOutput;

    private JPanel fields = new JPanel(new GridBagLayout());
    private JButton logon = new JButton("Logon");
    private JButton cancel = new JButton("Cancel");

    private final Object lock = new Object();
    /**
     * -1 means no button press is waiting; waitOnAction resets it after reading, so each press is
     * delivered once.
     */
    private int action = -1;

    /**
     * @param components the input components by prompt
     * @param callback logs on with the values typed
     * @param onlyOutput true if nothing is asked of the user, so the dialog only shows status
     */
    public LogonDialog(OrderedMap components, ILogonCallback callback, boolean onlyOutput) {
        this.components = components;
        this.callback = callback;
        this.onlyOutput = onlyOutput;
    }

    public void initUI() {
        // With no configured name the title is just " Logon".
        String system = Env.getInstance().getString("SYSTEM.NAME", "");
        setTitle(system + " Logon");
        setResizable(false);
        setLayout(new BorderLayout());

        javax.swing.ImageIcon image = ResourceService.getInstance().getImage("Logon.gif");
        // ImageResource.NONE is compared by identity and marks a missing image; no image row is
        // added then.
        if (image != ImageResource.NONE)
            add(new JLabel(image), BorderLayout.NORTH);

        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
        add(fields, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttons.add(logon);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);

        Statusbar sb = new Statusbar("$STATUS_BAR");
        sb.addProgressBar();
        addStatusbar(sb);

        logon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doLogon();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The callback is told before the waiting thread is woken by CANCEL.
                if (LogonDialog.this.callback != null)
                    LogonDialog.this.callback.cancelLogon();
                setAction(CANCEL);
            }
        });
        setDefaultButton(logon);

        buildFields();
        // Grows by 28 pixels per field row plus the image height; for example two fields and a 50
        // pixel image give 160 + 56 + 50 = 266.
        setSize(380, 160 + 28 * components.size() + (image != ImageResource.NONE ? image.getIconHeight() : 0));
    }

    private void buildFields() {
        fields.removeAll();
        int row = 0;
        Component first = null;
        Iterator i = components.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            Component comp = (Component) entry.getValue();
            // The key is turned into a string and translated, so the map's keys serve as
            // translation keys.
            String prompt = TranslationManager.getInstance().getString(String.valueOf(entry.getKey()));
            // Labels sit right-aligned in column 0; the component in column 1 takes all the spare
            // width (weightx 1).
            fields.add(new JLabel(prompt), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(2, 0, 2, 8), 0, 0));
            fields.add(comp, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
            listen(comp);
            if (first == null)
                first = comp;
            row++;
        }
        // Fields are still built when only output is shown, so a later reinit only has to make
        // them visible.
        fields.setVisible(!onlyOutput);
        logon.setVisible(!onlyOutput);
        setInputEnabled(true);
        fields.revalidate();
        // Only the first component gets the initial focus, and only if it is a JComponent; an
        // empty map changes nothing.
        if (first instanceof JComponent)
            setMainFocus((JComponent) first);
    }

    private void listen(Component comp) {
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // Insert and remove cover typing and deleting; attribute-only changes in
                    // changedUpdate cannot change what canLogon sees.
                    updateLogonEnabled();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateLogonEnabled();
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
        } else if (comp instanceof JComboBox) {
            ((JComboBox) comp).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateLogonEnabled();
                }
            });
        }
    }

    private void updateLogonEnabled() {
        // Disabled while a logon runs (fields disabled); with no callback it only follows the
        // enabled state of the fields.
        logon.setEnabled(fields.isEnabled() && (callback == null || callback.canLogon(components)));
    }

    private void setInputEnabled(boolean enabled) {
        fields.setEnabled(enabled);
        Component[] comps = fields.getComponents();
        for (int i = 0; i < comps.length; i++)
            comps[i].setEnabled(enabled);
        updateLogonEnabled();
        // Cancel stays usable even while the inputs are disabled, so a running logon can be given
        // up.
        cancel.setEnabled(true);
    }

    private void doLogon() {
        if (callback != null && !callback.canLogon(components))
            return;
        // Inputs are disabled before the callback runs, which keeps the values fixed and the Logon
        // button off during the attempt; the dialog is passed as the status receiver.
        setInputEnabled(false);
        try {
            if (callback != null)
                callback.logon(components, this);
            // LOGON is set only when the callback returns normally.
            setAction(LOGON);
        } catch (Exception e) {
            log.error("Logon failed", e);
            JOptionPane.showMessageDialog(getContentPane(), String.valueOf(e.getMessage()), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            // After a failure no action is set, so waitOnAction keeps waiting while the user edits
            // and tries again.
            setInputEnabled(true);
        }
    }

    private void setAction(int action) {
        synchronized (lock) {
            this.action = action;
            // notifyAll wakes every thread blocked in waitOnAction.
            lock.notifyAll();
        }
    }

    /**
     * Waits until the user logs on or cancels.
     * @return LOGON or CANCEL
     */
    public int waitOnAction() {
        synchronized (lock) {
            // The loop re-checks the action, so a wakeup without a stored action waits again.
            while (action == -1) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is reported as CANCEL and leaves any stored action untouched.
                    return CANCEL;
                }
            }
            int result = action;
            action = -1;
            return result;
        }
    }

    /**
     * Shows the input components of a new logon round.
     */
    public void reinit(final OrderedMap components) {
        runOnEventThread(new Runnable() {
            public void run() {
                LogonDialog.this.components = components;
                onlyOutput = false;
                buildFields();
                requestFocus();
            }
        });
    }

    /**
     * Tells the user the logon failed and lets the fields be used again. A mismatch asks the
     * user whether to go on.
     * @return the user's answer for a mismatch, else false (the logon is tried again)
     */
    public boolean logonFailed(final String error, final Exception ex) {
        // A one-element array lets the runnable hand its answer back to the calling thread.
        final boolean[] result = new boolean[] {false};
        runOnEventThread(new Runnable() {
            public void run() {
                String msg = error != null ? error : "Logon failed";
                setStatusText(msg);
                setStatusProgress(0);
                // Only a login mismatch asks a yes/no question; any other failure is shown as an
                // error and the result stays false.
                if (ex instanceof AxxLoginMismatchException) {
                    result[0] = JOptionPane.showConfirmDialog(getContentPane(), msg, "Logon Warning",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                } else {
                    JOptionPane.showMessageDialog(getContentPane(), msg, "Logon failed", JOptionPane.ERROR_MESSAGE);
                }
                setInputEnabled(true);
            }
        });
        // Read after runOnEventThread returns; if the update could not run, the answer is false.
        return result[0];
    }

    /**
     * Shows a warning and waits until the user has read it.
     */
    public void displayWarning(final String header, final String msg) {
        runOnEventThread(new Runnable() {
            public void run() {
                // The message box is modal and runOnEventThread waits for it, so the caller blocks
                // until the user closes it.
                JOptionPane.showMessageDialog(getContentPane(), msg, header, JOptionPane.WARNING_MESSAGE);
            }
        });
    }

    private void runOnEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            // Run directly on the event thread, since SwingUtilities.invokeAndWait cannot be
            // called from that thread.
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                // A failure is only logged; the caller goes on as if the update had run.
                log.error("Logon dialog update failed", e);
            }
        }
    }
}
