package no.dravivio.client.gui.action;

import java.util.List;
import java.util.Map;

/**
 * Store for all commands of a context.
 *
 */
public interface ICommandStore
{
    /**
     * Get the name of the command store.
     *
     * @return Store name.
     */
    public String getName();

    /**
     * Get the id list of all known commands in store.
     *
     * @return List of command ids.
     */
    public List getIdList();

    /**
     * Run/Execute a command in store.
     *
     * @param id Id of command to run.
     * @param cmdParams Command parameters.
     * @return Result of command execution.
     */
    public AxxResult execute(CommandID id, Map cmdParams);

    /**
     * Is command authorized ?
     *
     * @param id Id of command to test
     * @param cmdParams Command parameters.
     * @return True if authorized, false otherwise.
     */
    public boolean isAuthorized(CommandID id, Map cmdParams);

    /**
     * Get the parameter data of a command.
     *
     * @param id Id to get parameter data for.
     * @return Parameter data.
     */
    public AxxParam getParamData(CommandID id);
}
