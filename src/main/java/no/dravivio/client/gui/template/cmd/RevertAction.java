/*
 * Revert command that reloads the current document from disk. It first runs the shared
 * changed-check from NewAction, then reopens the file named under "filename" in the application
 * context through IFileOperations. Open failures are reported to the context and returned as an
 * error result.
 */
package no.dravivio.client.gui.template.cmd;

import java.io.IOException;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.lang.CommonConstants;

public class RevertAction extends AxxAction implements CommonConstants {
	public RevertAction() {
		super("Revert", "$REVERT", "", "$REVERT_DESCR", "", "$REVERT_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		// The reload only goes ahead when hasChangedCheckWithSave returns true.
		if (NewAction.hasChangedCheckWithSave(appContext)) {
			final IFileOperations app = appContext.get(IFileOperations.class);
			final String fileName = appContext.get("filename");

			// A document with no stored name has nothing to reload from, so the action falls
			// through to OK.
			if (fileName != null) {
				try {
					app.open(fileName);
				} catch (IOException e) {
					appContext.error(fileName, e);
					return AxxResult.error("Unable to open file: " + fileName);
				}
			}
		}
		return AxxResult.OK;
	}
}
