/*
 * Runs a JavaScript macro body under Rhino in a new AxxScriptable scope bound to the application
 * context, and edits that body by appending or removing other macros between named marker
 * comments. Each run or call enters and leaves its own Rhino context and returns any Throwable as
 * its result instead of throwing it.
 */
package no.dravivio.client.macro;

import java.io.PrintStream;
import java.io.StringReader;

import no.dravivio.client.gui.ApplicationContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class AxxMacro extends no.dravivio.bs.macro.AxxMacro {

	private static final String INCLUDE_BEGIN = "\n// included macro start ";

	private static final String INCLUDE_END = "\n// included macro end ";

	private ApplicationContext appContext;

	public AxxMacro() {
		super();
	}

	public AxxMacro(String filename) throws Exception {
		super(filename);
	}

	public Object run() {
		return run(null, null);
	}

	public Object run(PrintStream out, PrintStream err) {
		Object result = null;

		PrintStream orgOut = System.out;

		try {
			Context cx = Context.enter();

			AxxScriptable scope = new AxxScriptable(appContext, cx, out, err);
			StringReader sr = new StringReader(getBody());

			// System.out is swapped process-wide so that Java code printing during the script
			// writes to the scope's output. It is put back after the finally block, which is
			// always reached because every Throwable is caught.
			System.setOut(scope.getOut());

			result = cx.evaluateReader(scope, sr, getName(), 0, null);
		} catch (Throwable e) {
			result = e;
		} finally {
			Context.exit();
		}

		System.setOut(orgOut);

		return result;
	}

	public Object call(String function, Object[] args) {
		Object result = null;
		try {
			Context cx = Context.enter();

			AxxScriptable scope = new AxxScriptable(appContext, cx, null, null);
			StringReader sr = new StringReader(getBody());

			// Evaluating the body first defines its functions in the scope. The named property is
			// then cast to Function, so a missing or non-function name ends in the catch. The
			// function's return value is dropped: the method gives null on success or the
			// Throwable.
			cx.evaluateReader(scope, sr, getName(), 0, null);

			Function f = (Function) ScriptableObject.getProperty(scope, function);
			f.call(cx, scope, scope, args);
		} catch (Throwable e) {
			result = e;
		} finally {
			Context.exit();
		}

		return result;
	}

	public Object call(String statement) {
		AxxMacro macro = new AxxMacro();

		// Example: body "function f(){return 1}" and statement "f()" give a body ending in "f();",
		// so run() returns 1, the script's last value.
		String body = getBody() + "\n\n" + statement + ";";

		macro.setApplicationContext(appContext);
		macro.setBody(body);

		return macro.run();
	}

	public Object clone() {
		// The copy gets the name and body only, not the application context.
		AxxMacro macro = new AxxMacro();
		macro.setName(getName());
		macro.setBody(getBody());
		return macro;
	}

	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public void append(AxxMacro macro) {
		if (macro != null) {
			// Example: appending macro "lib" adds "\n// included macro start lib\n", its body and
			// "\n// included macro end lib", which are the markers remove() searches for.
			setBody(getBody() + INCLUDE_BEGIN + macro.getName() + "\n" + macro.getBody() + INCLUDE_END + macro.getName());
		}
	}

	public void remove(AxxMacro macro) {
		if (macro != null) {
			String begin = INCLUDE_BEGIN + macro.getName();
			String end = INCLUDE_END + macro.getName();
			String body = getBody();
			// The first occurrence of each marker is used. The cut spans from the start marker to
			// the end of the end marker, which removes the included body and both markers.
			int beginIndex = body.indexOf(begin);
			int endIndex = body.indexOf(end);

			if (beginIndex != -1 && endIndex != -1) {
				body = body.substring(0, beginIndex) + body.substring(endIndex + end.length());
				setBody(body);
			}
		}
	}

	public String toString() {
		return getBody();
	}
}
