package no.dravivio.common;

import no.dravivio.client.gui.action.CommandManager;

/**
 * Replaces the %id% variables of a string with their values in a context.
 */
public class ContextManager {

    /**
     * @param markUnresolved true to put a mark in place of unknown variables, false to keep them
     */
    public static String resolveContext(String s, IContextProvider context, boolean markUnresolved) {
        // All resolution, including the unresolved mark, is done by CommandManager.
        return CommandManager.resolveContext(s, context, markUnresolved);
    }
}
