/*
 * Records the client's release, build, OS, Java and memory details together with the report time.
 * In client mode, gatherData builds a display text by resolving percent-delimited keys against the
 * application manager's context, then adds the application name, report time and client start
 * time. getUI shows that text read-only. save writes a key/value environment file built fresh from
 * the same manager context, reusing the report time formatted in gatherData.
 */
package no.dravivio.client.appl.bugreport.modules;

import java.awt.Font;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import no.dravivio.client.appl.bugreport.BugAdapter;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Env;

public class SystemModule extends BugAdapter
{

	/**
	 * Shared formatter for the report time and client start time; it is used only inside
	 * gatherData.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String reportTime;
	String clientUptime;
	String text;

	public JComponent getUI() {
		JTextArea textArea = new JTextArea();
		textArea.setFont(new Font("Courier", Font.PLAIN, 12));
		textArea.setEditable(false);
		// getUI only shows text that gatherData has already built, so gatherData must run first
		// for the area to show anything.
		textArea.setText(text);
		return textArea;
	}

	public void load(InputStream s) {

	}

	public void save(OutputStream s) throws Exception {
		// Keys are renamed from the manager's context names; for example, property.os.name is
		// stored as os.name and system.memorymb as memory.heap.
		Env env = new Env();

		ApplicationManager appMgt = ApplicationManager.getInstance();

		env.set("reportTime", reportTime);
		env.set("application", applicationContext.get("FromApp"));

		env.set("release.release", appMgt.getContext("release.release"));
		env.set("release.ics", appMgt.getContext("release.ics"));
		env.set("build.id", appMgt.getContext("build.id"));

		env.set("build.description", appMgt.getContext("build.description"));
		env.set("build.date", appMgt.getContext("build.date"));

		env.set("os.name", appMgt.getContext("property.os.name"));
		env.set("os.arch", appMgt.getContext("property.os.arch"));

		env.set("java.version", appMgt.getContext("property.java.version"));
		env.set("memory.heap", appMgt.getContext("system.memorymb"));

		env.set("memory.used", appMgt.getContext("system.memusedmb"));
		env.set("memory.max", appMgt.getContext("system.maxmb"));

		env.save(s);
	}

	public String getPluginId() {
		return "System";
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public Class<?>[] getPluginBindings() {
		return null;
	}

	public int getOrder() {
		return 10;
	}

	public String getFilename() {
		return getPluginId() + ".env.xml";
	}

	public boolean gatherData() {
		if (isMode(MODULE_CLIENT)) {
			ApplicationManager appMgt = ApplicationManager.getInstance();

			// resolveContext replaces each %key% from the application manager's context;
			// Application and Report Time lines are then added on top and Client start at the end.
			String systemText = "Release: %release.release%.%release.ics% (build %build.id%)\n" +
			        "Build Description: %build.description%\n" + "Build Date: %build.date%\n" +
			        "Operating System: %property.os.name% (%property.os.arch%)\n" +
			        "Java Version: %property.java.version%\n" +
			        "Memory: %system.memorymb%MB heap - %system.memusedmb%MB used - %system.maxmb%MB max\n";

			text = CommandManager.resolveContext(systemText, appMgt);

			text = "Application: " + applicationContext.get("FromApp") + "\n" + text;

			// ReportTime and startTime are read as Date values from two different contexts: the
			// report's own and the desktop's.
			Date date = (Date) applicationContext.get("ReportTime");
			reportTime = format.format(date);
			text = "Report Time: " + reportTime + "\n" + text;

			date = (Date) Desktop.getInstance().getApplicationContext().get("startTime");
			clientUptime = format.format(date);
			// No newline is added after this last line.
			text = text + "Client start: " + clientUptime;

		}
		return true;
	}

	public boolean isSupported() {
		return isMode(MODULE_CLIENT);
	}

}
