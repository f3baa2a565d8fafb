package no.dravivio.client.gui.wfwizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.dravivio.client.gui.wfwizard.cmd.NextAction;
import no.dravivio.client.gui.wfwizard.cmd.PreviousAction;
import no.dravivio.client.gui.wfwizard.cmd.SaveAction;
import no.dravivio.client.gui.wfwizard.cmd.StopAction;
import no.dravivio.client.gui.wizard.AbstractWizard;

/**
 * Wizard window: the activities of the model as links on the left, the page of the current
 * activity on the right, and the navigation buttons below. Finish is enabled when the workflow is
 * complete; while finishing, Stop is enabled instead.
 */
public abstract class ActivityWizard extends AbstractWizard {

    private static final int MARGIN = 10;

    private JPanel links = new JPanel(new GridBagLayout());
    private CardLayout cards = new CardLayout();
    private JPanel center = new JPanel(cards);
    /** The page component shown for each activity id. */
    private Map<String, Component> pages = new HashMap<String, Component>();
    private Map<ActivityItem, ActivityHyperlink> hyperlinks = new HashMap<ActivityItem, ActivityHyperlink>();
    private ActivityHyperlink currentLink;

    private ActionListener linkListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ActivityItem item = ((ActivityHyperlink) e.getSource()).getActivityItem();
            getModel().setCurrentActivity(item.getId());
        }
    };

    public void initUI() {
        initUI(new String[0]);
    }

    public void initUI(String[] switches) {
        super.initUI(switches);
        links.setBackground(Color.white);
        JScrollPane linkScroll = new JScrollPane();
        linkScroll.setViewport(new VerticalViewport());
        linkScroll.setViewportView(links);

        JPanel right = new JPanel(new BorderLayout());
        center.setBorder(new javax.swing.border.EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
        right.add(center, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new GridBagLayout());
        Class[] actions = new Class[] { PreviousAction.class, NextAction.class, SaveAction.class };
        buttons.add(new JPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        for (int i = 0; i < actions.length; i++) {
            buttons.add(new JButton(appContext.getAction(actions[i])), new GridBagConstraints(i + 1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(MARGIN, 0, MARGIN, MARGIN), 0, 0));
        }
        right.add(buttons, BorderLayout.SOUTH);

        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, linkScroll, right), BorderLayout.CENTER);
        appContext.setActionEnabled(new Class[] { SaveAction.class, StopAction.class }, false);
    }

    public void setModel(WizardModel model) {
        super.setModel(model);
        updateLinks();
    }

    /**
     * Lists a link for every activity of the model.
     */
    private void updateLinks() {
        links.removeAll();
        hyperlinks.clear();
        currentLink = null;
        ActivityItem[] items = getModel().getActivities();
        for (int i = 0; i < items.length; i++) {
            ActivityHyperlink link = new ActivityHyperlink(items[i]);
            link.addActionListener(linkListener);
            hyperlinks.put(items[i], link);
            links.add(link, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
        links.add(new JPanel(), new GridBagConstraints(0, items.length, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        links.getComponent(items.length).setBackground(Color.white);
        links.revalidate();
        links.repaint();
        updateButtons();
    }

    private void updateButtons() {
        WizardModel model = getModel();
        appContext.getAction(NextAction.class).setEnabled(model.getCurrent() != null && model.isNextEnabled());
        appContext.getAction(PreviousAction.class).setEnabled(model.getCurrent() != null && model.isPreviousEnabled());
    }

    protected void activityInserted(ActivityItem item, ActivityItem insertedAfter) {
        updateLinks();
    }

    protected void activityRemoved(ActivityItem item) {
        updateLinks();
    }

    protected void activityChanged(ActivityItem item) {
        ActivityHyperlink link = hyperlinks.get(item);
        if (link != null) {
            link.setState(item.getState());
        }
        updateButtons();
    }

    /**
     * Finish is enabled only when the workflow is complete.
     */
    protected void stateChanged(String state) {
        appContext.getAction(SaveAction.class).setEnabled(VAL_COMPLETE.equals(state));
        updateButtons();
    }

    /**
     * Shows the page of the current activity; a page not cached gets its component again.
     */
    protected void currentChanged() {
        super.currentChanged();
        ActivityItem item = getModel().getCurrent();
        IActivityPage page = item.getPage();
        String id = item.getId();
        if (!page.isCached()) {
            Component comp = page.getComponent();
            Component old = pages.put(id, comp);
            if (old != comp) {
                if (old != null) {
                    center.remove(old);
                }
                center.add(comp, id);
            }
            page.setCached(true);
        }
        cards.show(center, id);
        if (currentLink != null) {
            currentLink.setCurrent(false);
        }
        currentLink = hyperlinks.get(item);
        if (currentLink != null) {
            currentLink.setCurrent(true);
        }
        updateButtons();
    }

    /**
     * Starts committing the workflow: navigation is locked and Stop enabled until stop.
     */
    public void finish() {
        appContext.setActionEnabled(new Class[] { NextAction.class, PreviousAction.class, SaveAction.class }, false);
        appContext.setActionEnabled(StopAction.class, true);
    }

    /**
     * Ends the commit; navigation is enabled again.
     */
    public void stop() {
        appContext.setActionEnabled(StopAction.class, false);
        updateButtons();
    }

    /**
     * Makes a new commit attempt from the current position.
     */
    public void retry() {
        finish();
    }

    /**
     * Gives up the commit.
     */
    public void rollback() {
        stop();
    }

    /**
     * Ignores the errors of the commit and goes on to the next activity.
     */
    public void continueOperation() {
        stop();
        getModel().next();
    }
}
