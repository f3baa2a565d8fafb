/*
 * Save command on control S. It takes the target name from an optional SaveParam, falls back to
 * the context's "filename" entry, and hands off to SaveAsAction.save. That call shows a file
 * chooser only when no usable name exists.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.val.AxxString;

public class SaveAction extends AxxAction implements CommonConstants {
	public SaveAction() {
		super("Save", "$SAVE", "Save.gif", "$SAVE_DESCR", "control S", "$SAVE_MNEMONIC");
	}

	@Override
	public Class<?>[] getPluginBindings() {
		// Binds this action to the IFileOperations plugin type.
		return new Class[] { IFileOperations.class };
	}

	@Override
	public AxxResult execute(AxxParam param) {
		SaveParam op = (SaveParam)param;

		String fn = null;

		if (op != null) {
			fn = op.filename.value();
		}
		// A parameter with a null filename value also falls back to the stored name.
		if (fn == null) {
			fn = appContext.get("filename");
		}
		// An empty name is treated like a missing one, so it cannot be saved under "".
		if (fn != null && fn.length() == 0) {
			fn = null;
		}
		// For example, "Untitled1" or no name opens the chooser, while "/home/a.txt" saves
		// directly; overwrite checks stay enabled either way.
		return SaveAsAction.save(fn, appContext, fn == null || fn.startsWith("Untitled"), true);
	}

	public static class SaveParam extends AxxParam {
		public AxxString filename = AxxString.create(null,null,"Filename");
	}
}
