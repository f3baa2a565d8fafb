/*
 * Shows a wizard whose pages and their order come from a WizardModel supplied through
 * AbstractWizard. The model's callbacks (activityInserted, activityChanged, activityRemoved,
 * currentChanged and stateChanged) drive the window: each inserted activity's component is added
 * to a card panel under its page id, and a change of the current activity switches the card and
 * the header text. The buttons are built from actions in appContext, so the buttons follow
 * whenever an action is enabled or disabled. The activity with id WELCOME is shown with the logo
 * column and the welcome title. Button state is updated through the invoke-later processor and
 * reads the model only when the queued task runs.
 */
package no.dravivio.client.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.JDialogWrapper;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.IActivityPage;
import no.dravivio.client.gui.wfwizard.WizardModel;
import no.dravivio.client.gui.wfwizard.cmd.CancelAction;
import no.dravivio.client.gui.wizard.cmd.NextAction;
import no.dravivio.client.gui.wizard.cmd.PreviousAction;
import no.dravivio.client.gui.wizard.cmd.SaveAction;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;

/** A Wizard dialog. */
public class WizardDialog extends AbstractWizard {
	/**
	 * The welcome page sits beside the logo column, so it has a smaller left inset than the other
	 * pages.
	 */
	private static final Border WELCOME_BORDER = new EmptyBorder(20, 30, 20, 20);
	private static final Border PAGE_BORDER = new EmptyBorder(20, 40, 20, 40);

    private DesktopWindow parent;
    private WizardTop top;
    private JButton cancel;
    private JButton finish;
    private JButton next;
    private JButton back;
    private CardLayout cardLayout;
    private JPanel center;
    private WizardLogo logo;
    private JPanel panel;

    public WizardDialog() {
        this(null);
    }

    public WizardDialog(DesktopWindow window) {
        // With a window, the wizard becomes a modal dialog of it; otherwise parent stays null and
        // initUI makes it a frame.
        if(window != null) {
            JDialogWrapper.setParent(window, true);
            this.parent = window;
        }
    }
    
    public void initUI() {
        if(parent != null) {
            setFrameType(JDialogWrapper.class);
        }
        else {
            setFrameType(JFrameWrapper.class);
        }
        setLayout(new GridBagLayout());
        top = new WizardTop();
        // Each button takes its text and enabled state from its action, so the actions must
        // already be in appContext when this runs.
        back = new JButton(appContext.getAction(PreviousAction.class));
        next = new JButton(appContext.getAction(NextAction.class));
        finish = new JButton(appContext.getAction(SaveAction.class));
        cancel = new JButton(appContext.getAction(CancelAction.class));
        panel = new JPanel(new BorderLayout());
        cardLayout = new CardLayout();
        center = new JPanel(cardLayout);
        center.setOpaque(false);
        panel.add(center, BorderLayout.CENTER);
        panel.setBackground(Color.white);
        panel.setOpaque(false);
        JSeparator sep = new JSeparator();
        sep.setMinimumSize(new Dimension(10, 2));
        JPanel space = new JPanel();

        logo = new WizardLogo(ResourceService.getInstance().getImage("wizard/Frontpage.gif"), null);
        logo.setBackground(new Color(0, 0, 66));
        logo.setOpaque(true);
        logo.setVerticalAlignment(SwingConstants.BOTTOM);
        Insets insets = new Insets(0, 0, 0, 0);

        // The logo fills column 0 over the header and page rows; the separator below spans all six
        // columns.
        add(logo, new GridBagConstraints(0, 0, 1, 2, 0d, 1d
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, insets, 0, 0));
        add(top, new GridBagConstraints(1, 0, 5, 1, 1d, 0d
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(panel, new GridBagConstraints(1, 1, 5, 1, 1d, 1d
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(sep, new GridBagConstraints(0, 2, 6, 1, 1d, 0d
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // The spacer takes the extra width and pushes the buttons to the right.
        add(space, new GridBagConstraints(1, 3, 1, 1, 1d, 0d
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(back, new GridBagConstraints(2, 3, 1, 1, 0d, 0d
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        add(next, new GridBagConstraints(3, 3, 1, 1, 0d, 0d
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        add(finish, new GridBagConstraints(4, 3, 1, 1, 0d, 0d
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        add(cancel, new GridBagConstraints(5, 3, 1, 1, 0d, 0d
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        // Gives all four buttons the width of the widest one, and at least 75 pixels.
        GUIUtil.adjustWidest(new JComponent[] { back, next, finish, cancel }, 75);
        setResizable(false);

        setRecallBounds(false);
        
        // The finish button stays disabled until the model reports the complete state
        appContext.getAction(SaveAction.class).setEnabled(false);
    }

    public void finish() {
        // Disables Next and Save, relabels the Cancel action Close, and moves the model to its
        // last activity, which fires currentChanged; the model needs at least one activity, since
        // items[-1] would throw.
        appContext.setActionEnabled(new Class[] { NextAction.class, SaveAction.class }, false);
        appContext.getAction(CancelAction.class).setName("Close");
        WizardModel model = getModel();
        ActivityItem[] items = model.getActivities();
        model.setCurrentActivity(items[items.length - 1]);
    }

    public void setIcon(ImageIcon icon) {
        // The icon goes into both the header and the picture drawn on the logo.
        top.setIcon(icon);
        logo.setPIP(icon);
    }

    protected void activityInserted(ActivityItem activity, ActivityItem insertedAfter) {
        IActivityPage page = activity.getPage();
        Component comp = page.getComponent();
        // The page component is keyed by its page id, the key that currentChanged passes to
        // cardLayout.show.
        center.add(comp, page.getId());
        updateButtons();
    }
    
    protected void activityChanged(ActivityItem activity) {
        updateButtons();
    }
    
    protected void activityRemoved(ActivityItem activity) {
        super.activityRemoved(activity);
        updateButtons();
    }
    
    protected void currentChanged() {
        super.currentChanged();
        ActivityItem activity = getModel().getCurrent();
        IActivityPage page = activity.getPage();
        String id = activity.getId();
        // Only the WELCOME activity shows the logo and the welcome title, makes the page panel
        // opaque and uses the smaller left border.
        boolean welcome = id.equals("WELCOME");
        top.setText(page.getTitle(), page.getDescription());
        logo.setVisible(welcome);
        top.setWelcomeTitleVisible(welcome);
        panel.setOpaque(welcome);
        center.setBorder(welcome ? WELCOME_BORDER : PAGE_BORDER);
        cardLayout.show(center, id);
        updateButtons();
    }
    
    /**
     * Carries a model state to a queued task that enables Save only for the state COMPLETE and
     * disables it for any other state.
     */
    class MyRunnable implements Runnable {
    	private String state;
    	
    	public MyRunnable(String state) {
    		this.state = state;
    	}
    	
    	public void run() {
    		boolean enabled = false;
    		if(state.equals("COMPLETE")) {
                enabled = true;
    		}
    		appContext.getAction(SaveAction.class).setEnabled(enabled);
    	}
    }
    
    // Enables the finish button only when the model is in the complete state
    protected void stateChanged(String state) {
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new MyRunnable(state));
        // Next and Previous are updated as well, since a state change can alter what the model
        // allows.
        updateButtons();
    }
    
    /**
     * The model is read when the queued task runs, not when it is queued, so the buttons reflect
     * the latest state; only Next and Previous are set here, and Save is handled by stateChanged.
     */
    protected void updateButtons() {
    	ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
    		public void run() {
    		    WizardModel model = getModel();
    		    boolean nextEnabled = model.isNextEnabled();
    		    boolean prevEnabled = model.isPreviousEnabled();

    		    appContext.getAction(NextAction.class).setEnabled(nextEnabled);
    		    appContext.getAction(PreviousAction.class).setEnabled(prevEnabled);
    		} 
    	});
    }
    
    public JButton getFinishButton() {
    	return finish;
    }
    
    public JButton getBackButton() {
    	return back;
    }
    
    public JButton getNextButton() {
    	return next;
    }
}
