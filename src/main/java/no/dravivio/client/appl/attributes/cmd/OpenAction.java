/*
 * Turns an address string from an OpenParam into navigation. execute casts the parameter, reads
 * its file value, looks up the IAddressable registered in the action's application context and
 * hands it a new Address built from that string. It returns OK in every case, including when
 * nothing could be opened.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributeViewerConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxString;

public class OpenAction extends AxxAction implements AttributeViewerConstants
{
	private static final long serialVersionUID = -2906791153116026269L;

	public OpenAction()
	{
        super("Open", "$OPEN", null);
	}

	public AxxResult execute(AxxParam params)
	{
        // The cast throws ClassCastException if a caller passes any AxxParam other than OpenParam.
        OpenParam p = (OpenParam)params;
        String address = p.file.value();

        IAddressable app = appContext.get(IAddressable.class);
        // Only a null value is skipped here; an empty string still reaches handleAddress as an
        // Address.
        if (app != null && address != null) {
        	app.handleAddress(new Address(address));
        }
        return OK;
	}

    public static class OpenParam extends AxxParam
    {
        /**
         * Created with an empty default and a translated description, so a caller that never sets
         * it sends the empty string on as the address.
         */
        public AxxString file = AxxString.create("",
                                           null,
                                           TranslationManager.getInstance().getString("$AttributeViewer.ADDRESS_TO_OPEN_DESCR"));

    }

}
