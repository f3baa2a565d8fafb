/*
 * Registers the actions of the notification list window: the standard actions named in ACTIONS,
 * the list's own commands, and a second refresh action with id "RefreshWarning" that serves as a
 * warning indicator. initialize adds them all and then hides the warning, and showWarning switches
 * that indicator on or off for any context that holds it.
 */
package no.dravivio.client.appl.nl;

import javax.swing.Icon;

import no.dravivio.client.appl.nl.cmd.AckAction;
import no.dravivio.client.appl.nl.cmd.ClearAction;
import no.dravivio.client.appl.nl.cmd.ClearFilterAction;
import no.dravivio.client.appl.nl.cmd.CommentAction;
import no.dravivio.client.appl.nl.cmd.FilterAction;
import no.dravivio.client.appl.nl.cmd.NeScopeAction;
import no.dravivio.client.appl.nl.cmd.RemoveAction;
import no.dravivio.client.appl.nl.cmd.SelectAlarmAction;
import no.dravivio.client.appl.nl.cmd.SelectPageAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.table.cmd.PrintAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.common.resource.ResourceService;

/**
 * This class defines context of the notification list.
 */
public class NotificationListApplicationContext extends CommonWindowApplicationContext
        implements NotificationListConstants {

    /**
     * Names handed to addActions; Refresh must stay here, since initialize fetches it by name to
     * set its description.
     */
    public static String[] ACTIONS = {"Close", "Copy", "Refresh",
        "SelectAll", "InvertSelection", "ClearSelection", "CellSelection"};

    /**
     * Loaded once when the class is initialised and shared by every context.
     */
    private static final Icon WARNING_ICON = ResourceService.getInstance().getImage("16x16/Warning.gif");

    private static final String WARNING_TEXT = STR_REFRRESH_WARNING;

    /**
     * Creates an instance of this class.
     */
    public NotificationListApplicationContext() {
        super("NotificationList", NotificationList.class);
    }

    /**
     * Initialises this class.
     */
    public void initialize() {
        addActions(ACTIONS);

        getAction("Refresh").setDescription("$REFRESH");

        add(new AckAction());
        add(new RemoveAction());
        add(new CommentAction());
        add(new NeScopeAction());
        add(new FilterAction());
        add(new ClearFilterAction());
        add(new ClearAction());
        add(new SelectPageAction());
        add(new PrintAction());
        add(new SelectAlarmAction());

        add(new ContextSensitiveHelp());

        // Kept apart from the standard Refresh by its own id, so it can be hidden and shown
        // without affecting Refresh.
        RefreshAction refreshAction = new RefreshAction();
        refreshAction.setId("RefreshWarning");
        add(refreshAction);

        // Starts hidden: disabled with no icon, description or name.
        showWarning(this, false);
    }

    /**
     * Does nothing when the context has no RefreshWarning action; hiding sets icon, description
     * and name to null so the action shows no label.
     */
    static void showWarning(final ApplicationContext applicationContext, boolean show) {

        AxxAction action = applicationContext.getAction("RefreshWarning");
        if (action != null) {
            action.setEnabled(show);
            action.setIcon(show ? WARNING_ICON : null);
            action.setDescription(show ? WARNING_TEXT : null);
            action.setName(show ? WARNING_TEXT : null);
        }
    }

}
