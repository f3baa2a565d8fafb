/*
 * Provides the Rhino global scope for client macros. On top of the standard shell globals it
 * registers quit, runApp, getApp, getService, run, cmd and feature as script functions that reach
 * the application manager, command manager, service lookup and feature checks. Streams given to a
 * scope are also kept in static fields shared by all instances, so macros started by run() from
 * inside a script print to the streams that were set last.
 */
package no.dravivio.client.macro;

import java.io.PrintStream;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Global;

public class AxxScriptable extends Global {

	private static final long serialVersionUID = 3262840873082478400L;

	private static PrintStream _out = null;
	private static PrintStream _err = null;

	private ApplicationContext appContext;

	public AxxScriptable(ApplicationContext appContext, Context cx, PrintStream out, PrintStream err) {
		super(cx);

		this.appContext = appContext;

		// defineFunctionProperties binds each name to the public static method of the same name in
		// this class, which must have Rhino's (Context, Scriptable, Object[], Function) form.
		// DONTENUM keeps these functions out of for-in enumeration. A failure is only logged, and
		// the scope is still built.
		String names[] = { "quit", "runApp", "getApp", "getService", "run", "cmd", "feature" };
		try {
			defineFunctionProperties(names, AxxScriptable.class, ScriptableObject.DONTENUM);
		} catch (PropertyException e) {
			String msg = "Failed to define function properties";
			Logger.getLogger().error(msg, new ApplicationException(msg, e));
		}

		// Null streams leave both the Global defaults and the shared static streams untouched.
		if (out != null) {
			_out = out;
			setOut(out);
		}

		if (err != null) {
			_err = err;
			setErr(err);
		}
	}

	/**
	 * The scope of nested macros started with run(), which builds it from the class by this
	 * constructor. It has no application context.
	 */
	public AxxScriptable(Context cx) {
		this(null, cx, null, null);
	}

	/**
	 * Stops the running macro by throwing an Error, which script catch blocks do not take. The
	 * macro's run or call returns the Error as its result and leaves the Rhino context itself. It
	 * does not stop the JVM.
	 */
	public static void quit(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		throw new Error("Macro stopped by quit()");
	}

	public static DesktopWindow runApp(Context cx, Scriptable script, Object[] args, Function func) {
		// The first argument, as text, is passed as both identifiers to runApplication, and
		// further arguments are ignored. With no argument, Context.reportError raises a script
		// error.
		if (args.length > 0) {
			ApplicationManager mgr = ApplicationManager.getInstance();
			String id = args[0].toString();
			return mgr.runApplication(id, id, null);
		}

		Context.reportError("Missing arguments");

		return null;
	}

	public static Object cmd(Context cx, Scriptable script, Object[] args, Function func) {
		if (args.length > 0) {
			// Each argument is executed as a separate command, in order.
			for (int i = 0; i < args.length; i++) {
				String cmd = args[i].toString();
				CommandManager.getInstance().execute(cmd, null);
			}
		} else {
			Context.reportError("Missing arguments");
		}

		return null;
	}

	public static DesktopWindow getApp(Context cx, Scriptable script, Object[] args, Function func) {
		if (args.length > 0) {
			ApplicationManager mgr = ApplicationManager.getInstance();
			String id = args[0].toString();
			return mgr.getApplication(id);
		} else if (script instanceof AxxScriptable && ((AxxScriptable) script).appContext != null) {
			return ((AxxScriptable) script).appContext.getDesktopWindow();
		}

		Context.reportError("Missing arguments");

		return null;
	}

	public static Object getService(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		if (args.length > 0) {
			return BSLookup.get(args[0].toString());
		}

		Context.reportError("Missing arguments");

		return null;
	}

	public static void run(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// Each argument is taken as a macro file name and run in a new scope of this class with
		// the shared static streams. A failing file is printed, and the loop goes on with the next
		// one.
		for (int i = 0; i < args.length; i++) {
			try {
				no.dravivio.bs.macro.AxxMacro macro = new no.dravivio.bs.macro.AxxMacro(args[i].toString());
				macro.run(AxxScriptable.class, _out, _err);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void setErr(PrintStream err) {
		super.setErr(err);

		_err = err;
	}

	/**
	 * Overridden so that every later stream change also updates the shared static stream used by
	 * nested run() macros.
	 */
	public void setOut(PrintStream out) {
		super.setOut(out);

		_out = out;
	}

	public ApplicationContext getAplicationContext() {
		return appContext;
	}

	public static boolean feature(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		// Accepts either a single String feature name or a MOID followed by a String. Any other
		// arguments, including extra ones, report an error.
		if (args.length == 1 && (args[0] instanceof String)) {
			return MgtUtil.getInstance().isFeatureEnabled((String) args[0]);
		} else if (args.length == 2 && (args[0] instanceof MOID) && (args[1] instanceof String)) {
			return MgtUtil.getInstance().isFeatureEnabled((MOID) args[0], (String) args[1]);
		} else {
			Context.reportError("Missing arguments");

			return false;
		}
	}
}
