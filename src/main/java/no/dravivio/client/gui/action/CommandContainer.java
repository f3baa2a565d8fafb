/*
 * Named map of commands keyed by each command's id, which serves as one store under the
 * CommandManager. execute, isAuthorized and getParamData each take the first segment off the given
 * CommandID and then look up that command. That call changes the caller's CommandID, and any
 * segments after the first are ignored here. Parameters are wrapped with AxxParam.create before
 * the command sees them.
 */
package no.dravivio.client.gui.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

public class CommandContainer implements ICommandStore {

    private Category log =  Category.getInstance("CommandContainer");

    private String name;
    /**
     * A second command with the same id replaces the first one.
     */
    private HashMap commands = new HashMap();

    public CommandContainer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(ICommand cmd) {
        String id = cmd.getId();
        commands.put(id, cmd);
    }

    public ICommand getCommand(String id) {
        return (ICommand)commands.get(id);
    }

    /**
     * Returns a new list, so changing it does not touch the map.
     */
    public List getCommandList() {
        return new ArrayList(commands.values());
    }

    public List getIdList() {
        return new ArrayList(commands.keySet());
    }

    public AxxResult execute(CommandID id, Map params) {
        String cmdId = id.removeFirst();
        ICommand cmd = getCommand(cmdId);
        if (cmd != null) {
            AxxParam p = AxxParam.create(cmd, params);
            return cmd.execute(p);
        }
        // An unknown id produces INVALID_ID instead of an exception.
        return ICommand.INVALID_ID;
    }

    public boolean isAuthorized(CommandID id, Map params) {
        // An unknown id counts as authorized; only a found command can refuse.
        boolean isAuthorized = true;
        String cmdId = id.removeFirst();
        ICommand cmd = getCommand(cmdId);
        if (cmd != null) {
            AxxParam p = AxxParam.create(cmd, params);
            isAuthorized = cmd.isAuthorized(p);
        }
        return isAuthorized;
    }

    public AxxParam getParamData(CommandID id) {
        String cmdId = id.removeFirst();
        ICommand cmd = getCommand(cmdId);
        if (cmd!=null)
            return cmd.getParamData();
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }
}
