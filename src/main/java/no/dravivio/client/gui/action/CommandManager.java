/*
 * Central dispatcher for command strings of the form "container.command(params)". Placeholders
 * written as %key% are first replaced through a context provider. The first segment picks a
 * registered ICommandStore, and when none is registered, an application context of that name is
 * looked up and registered for later calls. The text inside the parentheses becomes an ordered map
 * from parameter id to value. create() sets up the single shared instance, and getInstance returns
 * null until then.
 */
package no.dravivio.client.gui.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;

public class CommandManager implements ICommandStore {
    /**
     * Text inserted for a placeholder the provider cannot resolve, in UNRESOLVED mode.
     */
    public static final String CONTEXT_UNRESOLVED = "[?]";
    private static final String QUOTE = "'";
    /**
     * An escaped quote \' is swapped to this character before tokenizing so it does not toggle
     * quoting, and it is swapped back to ' in each stored value.
     */
    private static final String TMPQUOTE = "\u00A7";

    private static Logger log = Logger.getLogger(CommandManager.class);

    String name;
    /**
     * Keyed by store name, so adding a store whose name is already present replaces the earlier
     * one.
     */
    Map<String,ICommandStore> containers = new HashMap<String,ICommandStore>();

    static CommandManager instance;

    public CommandManager(String name) {
        this.name = name;
    }

    /**
     * Replaces any earlier instance.
     */
    public static void create() {
        instance = new CommandManager("CM");
    }

    public static CommandManager getInstance() {
        return instance;
    }

    public String getName() {
        return name;
    }

    public void add(ICommandStore cs) {
        containers.put(cs.getName(), cs);
    }

    public void remove(ICommandStore cs) {
        containers.remove(cs.getName());
    }

    public static String resolveContext(String actionString, IContextProvider context) {
        return resolveContext(actionString, context, ReturnMode.UNRESOLVED);
    }

    public static String resolveContext(String actionString, IContextProvider context, boolean markUnresolved) {
        return resolveContext(actionString,context, markUnresolved ? ReturnMode.UNRESOLVED : ReturnMode.FULL);
    }

    /**
     * UNRESOLVED inserts [?], FULL keeps the original %key% text, and BLANK drops the placeholder.
     */
    public enum ReturnMode { UNRESOLVED, FULL, BLANK }

    /**
     * With A resolving to "x", "Open %A% and 100\%" becomes "Open x and 100%"; a null string or
     * provider, or a string without %, is returned unchanged.
     */
    public static String resolveContext(String actionString, IContextProvider context, ReturnMode returnMode) {
        if (context==null) {
            log.warn("Null context has been passed for context resolving.");
        }
        if (actionString != null && context != null) {
            StringBuffer sb = null;
            int pos = 0;
            int from, to;
            while ((from = actionString.indexOf('%', pos)) > -1) {
                // A backslash before % escapes it: the backslash is dropped and a literal % is
                // kept.
                if (from > 0 && actionString.charAt(from - 1) == '\\') {
                    if (sb == null) {
                        sb = new StringBuffer();
                    }
                    sb.append(actionString.substring(pos, from - 1));
                    sb.append('%');
                    pos = from + 1;
                } else if ((to = actionString.indexOf('%', from + 1)) > -1) {
                    if (sb==null)
                        sb = new StringBuffer();
                    sb.append(actionString.substring(pos, from));

                    // The text between the two % signs is the key passed to the provider.
                    String cID = actionString.substring(from + 1, to);
                    String val = context.getContext(cID);
                    if (val != null) {
                        sb.append(val);
                    } else {
                        switch (returnMode) {
                            case UNRESOLVED:
                                sb.append(CONTEXT_UNRESOLVED);
                                break;
                            case FULL:
                                sb.append(actionString.substring(from, to + 1));
                                break;
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Unable to resolve: " + actionString.substring(from, to + 1));
                        }
                    }
                    pos = to + 1;
                } else {
                    // An unpaired % ends the scan, and the rest of the string is copied unchanged
                    // below.
                    break;
                }
            }
            if (sb != null) {
                if (pos < actionString.length()) {
                    sb.append(actionString.substring(pos));
                }
                return sb.toString();
            }
        }
        return actionString;
    }

    /**
     * "app.save(x)" gives container "app" and command "save"; for "a.b.c" the whole "b.c" is one
     * lookup key, and a string without a dot makes substring throw.
     */
    public ICommand getCommand(String command) {
        command = resolveContext(command, ApplicationManager.getInstance().getContext());

        int idx = command.indexOf('.');
        int prm = command.indexOf('(');
        if (prm == -1)
            prm = command.length();

        String first = command.substring(0, idx);
        String cmd = command.substring(idx + 1, prm);

        // Any registered store must be a CommandContainer here or the cast fails; unlike execute,
        // a fallback application context is not registered.
        CommandContainer cc = (CommandContainer)containers.get(first);
        if (cc == null)
            cc = ApplicationManager.getInstance().getApplicationContext(first);
        if (cc != null) {
            return cc.getCommand(cmd);
        }
        return null;
    }

    public CommandContainer getContainer(String id) {
        return (CommandContainer)containers.get(id);
    }

    public AxxResult execute(String actionString, IContextProvider context) {
        if (context != null) {
            // A null provider skips resolution, so any placeholders then stay in the id.
            actionString = resolveContext(actionString, context);
            if (log.isDebugEnabled()) {
                log.debug("resolved: " + actionString);
            }
        }
        // Both parts come from the same resolved string, so placeholders may also appear inside
        // the parameters.
        CommandID cId = getCommandId(actionString);
        Map<String,String> paramMap = getParams(actionString);

        return execute(cId, paramMap);
    }

    public boolean isAuthorized(String actionString, IContextProvider context) {
        if (context != null) {
            actionString = resolveContext(actionString, context);
            if (log.isDebugEnabled()) {
                log.debug("resolved: " + actionString);
            }
        }
        CommandID cId = getCommandId(actionString);
        Map<String,String> paramMap = getParams(actionString);

        return isAuthorized(cId, paramMap);
    }

    public boolean isAuthorized(CommandID cId, Map paramMap) {
        // No matching store means authorized; the first segment is consumed from cId.
        boolean isAuthorized = true;

        if (log.isDebugEnabled()) {
            log.debug("isAuthorized: " + cId + " params: " + paramMap);
        }
        String cmdId = cId.removeFirst();
        ICommandStore cs = containers.get(cmdId);
        if (cs == null) {
            ApplicationContext ac = ApplicationManager.getInstance().getApplicationContext(cmdId);
            if (ac != null) {
                // Registered so that later lookups find it directly in the map.
                add(ac);
                cs = ac;
            }
        }
        if (cs != null) {
            isAuthorized = cs.isAuthorized(cId, paramMap);
        }
        return isAuthorized;
    }

    /**
     * Everything before the first '(' is the dotted id, so "a.b(x:1)" gives ["a", "b"].
     */
    public CommandID getCommandId(String cmd) {
        int pos = cmd.indexOf('(');
        String cmdId;
        if (pos != -1) {
            cmdId = cmd.substring(0, pos);
        } else {
            cmdId = cmd;
        }
        return new CommandID(cmdId);
    }

    /**
     * Takes the text between the first '(' and the last ')'; without parentheses the empty string
     * makes toMap return null rather than an empty map.
     */
    public Map<String,String> getParams(String cmd) {
        String param = "";
        int pos = cmd.indexOf('(');
        if (pos != -1) {
            int end = cmd.lastIndexOf(')');
            param = cmd.substring(pos + 1, end);
        }
        return toMap(param);
    }

    /**
     * Return objects retrieved from the parameter string
     *
     * @param paramStr String containing parameter descriptions
     * @return Map of parameter objects, using the parameter ID as key if present.
     */
    public Map<String,String> toMap(String paramStr) {
        // "id:'a, b',x" gives id → "a, b" and null → "x": a colon ends a parameter id, commas and
        // spaces count only inside quotes, the quote characters themselves are dropped, and
        // unquoted spaces are removed, so a b becomes ab.
        final int NORMAL=0;
        final int FNUTT=1;
        OrderedMap<String,String> map = null;
        if (paramStr!=null && paramStr.length()>0) {
            // The regex matches a backslash followed by a quote.
            paramStr = paramStr.replaceAll("\\\\'", TMPQUOTE);
            map = new OrderedMap<String,String>();
            StringTokenizer st = new StringTokenizer(paramStr, ",:' ", true);
            int mode=NORMAL;
            String id=null;
            String token="";

            while (st.hasMoreTokens()) {
                String p = st.nextToken();

                if (QUOTE.equals(p)) {
                    // single quote, toggle
                    if (mode != FNUTT) {
                        mode = FNUTT;
                    } else {
                        mode = NORMAL;
                    }
                } else if (" ".equals(p)) {
                    // Space
                    if (mode==FNUTT) {
                       // Only record when quoted
                       token += p;
                    } else {
                       // don't record unquoted spaces
                    }
                } else {
                    if (mode==NORMAL) {
                        if (":".equals(p)) {
                            // End of id
                            id = token;
                            token = "";
                        } else if (",".equals(p)) {
                            // End of parameter
                            token = token.replaceAll(TMPQUOTE, QUOTE);
                            // The key is null when no colon came before the value.
                            map.put(id, token);
                            token = "";
                            id = null;
                        } else {
                            token += p;
                        }
                    } else {
                        token += p;
                    }
                }
            }
            // The last value has no trailing comma, so it is stored here; a trailing comma makes
            // this put an empty string.
            token = token.replaceAll(TMPQUOTE, QUOTE);
            map.put(id, token);
        }
        return map;
    }

    public List<String> getIdList() {
        List<String> idList = new ArrayList<String>();
        for (Iterator<String> i = containers.keySet().iterator(); i.hasNext(); ) {
            idList.add(i.next());
        }
        return idList;
    }

    /**
     * The first segment picks the store and is removed; the remaining segments go to the store.
     */
    public AxxResult execute(CommandID id, Map params) {
        if (log.isDebugEnabled()) {
            log.debug("execute: " + id + " params: " + params);
        }
        String cmdId = id.removeFirst();
        ICommandStore cs = containers.get(cmdId);
        if (cs == null) {
            ApplicationContext ac = ApplicationManager.getInstance().getApplicationContext(cmdId);
            if (ac != null) {
                add(ac);
                cs = ac;
            }
        }
        if (cs != null) {
            return cs.execute(id, params);
        }
        return ICommand.INVALID_ID;
    }

    public AxxParam getParamData(CommandID id) {
        // Unlike execute, this has no application-context fallback, and an unknown store gives
        // null.
        String cmdId = id.removeFirst();
        ICommandStore cs = containers.get(cmdId);
        if (cs != null) {
            return cs.getParamData(id);
        }
        return null;
    }

    /**
     * Lines run in order with the same provider; a result such as INVALID_ID does not stop the
     * script, but the first exception ends it and is logged with the failing line.
     */
    public void executeScript(List<String> script, IContextProvider context) {
        String scriptLine = null;
        try {
            if (script != null) {
                for (int i = 0; i < script.size(); i++) {
                    scriptLine = script.get(i);
                    execute(scriptLine, context);
                }
            }
        } catch (Exception e) {
            log.error("Action script failed: " + scriptLine, e);
        }
    }

}
