/*
 * Application context for the NotificationHistory window. initialize() registers the standard
 * actions plus filter, clear-filter and page-selection actions, then disables Stop, Copy,
 * InvertSelection and ClearSelection as the starting state.
 */
package no.dravivio.client.appl.nh;

import no.dravivio.client.appl.nl.cmd.ClearFilterAction;
import no.dravivio.client.appl.nl.cmd.FilterAction;
import no.dravivio.client.appl.nl.cmd.SelectPageAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * NotificationHistory application context.
 */
public class NotificationHistoryApplicationContext extends CommonWindowApplicationContext
{

    /**
     * Names handed to addActions() in initialize(); Stop, Copy, InvertSelection and ClearSelection
     * are then looked up by name, so they must stay in this list.
     */
    public static String[] ACTIONS =
        { "New", "Open", "Close", "Save", "SaveAs", "Stop", "Refresh", "Copy", "SelectAll", "InvertSelection",
            "ClearSelection", "CellSelection" };

    public NotificationHistoryApplicationContext()
    {
        super( "NotificationHistory", NotificationHistory.class );
    }

    public void initialize()
    {
        addActions( ACTIONS );
        add( new FilterAction() );
        add( new ClearFilterAction() );
        add( new SelectPageAction() );

        // Initial state
        getAction( "Stop" ).setEnabled( false );

        setActionEnabled( new String[]
            { "Copy", "InvertSelection", "ClearSelection" }, false );
    }

}
