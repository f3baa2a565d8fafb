/*
 * Switches the notification list to the page named in SelectPageParam. It hands the page name to
 * the IPageSelection in the application context. A missing name returns an error result without
 * looking up the selector.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.IPageSelection;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;

public class SelectPageAction extends AxxAction implements NotificationListConstants
{
    private static final long serialVersionUID = 6137070305212331128L;

    public SelectPageAction()
    {
        super("SelectPage", "$NotificationList.SELECT_PAGE", null);
    }

    public AxxResult execute(final AxxParam param)
    {
        SelectPageParam p = (SelectPageParam)param;
        String page = p.page.value();
        if (page != null)
        {
            IPageSelection sel = appContext.
              get(IPageSelection.class);
            sel.setSelectedPage(page);
            return OK;
        }
        // The error result is the only non-OK outcome here, and it reports the absent page
        // parameter.
        return AxxResult.error("Missing tab parameter");
    }

    public static class SelectPageParam extends AxxParam
    {
        public AxxString page = AxxString.create(null, null,
         "Name of page to be selected");
    }
}
