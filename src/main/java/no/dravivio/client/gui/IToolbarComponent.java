package no.dravivio.client.gui;

import javax.swing.Action;

import no.dravivio.client.gui.action.CommandAction;

/**
 * A toolbar component bound to a command; the desktop swaps its action as the focus moves.
 */
public interface IToolbarComponent {

    public CommandAction getCommandAction();

    /**
     * Receives the action the desktop binds to the command as the focus moves.
     */
    public void setAction(Action action);
}
