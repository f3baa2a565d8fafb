/*
 * Sets the notification list's network-element scope and, optionally, a named filter, from the
 * parameters of a NeScopeParam. execute parses the scope string into a MOIDList with toMOIDList
 * and passes the list to the IAlarmOperations handler. It builds a filter map for the
 * FilterToolbar when the filter type is anything other than "ME". Both hand-offs are queued on the
 * Swing event thread, so execute returns OK before either takes effect, and one call can trigger
 * both.
 */
package no.dravivio.client.appl.nl.cmd;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.nl.FilterToolbar;
import no.dravivio.client.appl.nl.IAlarmOperations;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public class NeScopeAction extends AxxAction implements NotificationListConstants
{
    private static final long serialVersionUID = -1657950798471827194L;

    public NeScopeAction()
    {
        super("NeScope", "$NotificationList.NE_SCOPE", "FilterNE.gif",
          "$NotificationList.NE_SCOPE_DESCR", "control shift N",
          "$NotificationList.NE_SCOPE_MNEMONIC");
    }

    public AxxResult execute(AxxParam p)
    {
        final NeScopeParam param = (NeScopeParam)p;
        String neStr = param.ne.value();
        // With filter type "ME" the moid parameter's value replaces the ne string as the scope
        // source, even when that value is null, in which case no scope is set.
        if ("ME".equals(param.filterType.value()) && param.moid != null)
        {
            neStr = param.moid.value();
        }
        if (neStr != null)
        {
            final MOIDList list = toMOIDList(neStr);
            // An empty list, for example from a string with no closing bracket, leaves the current
            // scope untouched.
            if (list != null && list.size() > 0)
            {
                final IAlarmOperations handler = appContext.
                  get(IAlarmOperations.class);
                // The handler is called later on the event thread, so it sees the list only after
                // execute has returned.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        handler.setNeScope(list);
                    }
                });
            }
        }
        // Only a non-"ME" type with a moid value produces a filter; the map carries filterType,
        // moid and the expression, and the name parameter is passed to setFilter separately.
        if (!"ME".equals(param.filterType.value()) &&
              param.filterType.value() != null && param.moid.value() != null)
        {
            final FilterToolbar handler = appContext
              .get(FilterToolbar.class);
            final HashMap filter = new HashMap();
            filter.put("filterType", param.filterType.value());
            filter.put("moid", param.moid.value());
            filter.put("expression", param.filter.value());
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    handler.setFilter(filter, true, (String)param.name.getValue());
                }
            });
        }
        return OK;
    }

    /**
     * Splits the string into bracketed entries while keeping the delimiters as tokens. Text is
     * collected from each "[" through the matching "]", trimmed, and converted and added as one
     * MOID. For "[a=1,b=2],[c=3]" the list holds "[a=1,b=2]" and "[c=3]".
     */
    public static MOIDList toMOIDList(String p)
    {
        MOIDList list = new MOIDList();
        StringTokenizer st = new StringTokenizer(p, "[],", true);
        String moidStr = "";
        boolean inside = false;
        while (st.hasMoreTokens())
        {
            String sval = st.nextToken();
            if ("[".equals(sval))
            {
                moidStr += sval;
                inside = true;
            }
            else if ("]".equals(sval))
            {
                moidStr += sval;
                moidStr = moidStr.trim();
                MOID moid = MOID.createMOID(moidStr);
                moid = GUIMOID.getInstance(moid);
                list.add(moid);
                inside = false;
            }
            else if (",".equals(sval))
            {
                // A comma inside brackets is part of the entry, while one outside discards the
                // text collected so far and starts the next entry.
                if (inside)
                    moidStr += sval;
                else
                    moidStr = "";
            }
            else
            {
                moidStr += sval;
            }
        }
        return list;
    }

    public static class NeScopeParam extends AxxParam
    {
        public AxxString ne = AxxString.create(null, null, "Comma separated " +
          "list of NE MOIDs in Scope");
        /**
         * The filter type defaults to "expression", so the filter branch runs unless the caller
         * passes "ME".
         */
        public AxxString filterType = AxxString.create("expression", null,
          "Filter type");
        public AxxString filter = AxxString.create(null, null,
          "Filter expression string");
        public AxxString name = AxxString.create(null, null, "Filter name");
        public AxxString moid = AxxString.create(null, null,
          "Moid to be used in filter");
    }

}
