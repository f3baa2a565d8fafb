/*
 * In client mode, copies the log table out of the running log viewer application and shows it as a
 * table in the bug report. gatherData creates a fresh table model, gets an in-memory XML dump of
 * the viewer's "log" model from getClientLog and passes it to load, which fills the model. getUI
 * then binds a table to that same model, and save writes the model back out as XML. The shared
 * model field therefore has to be set by gatherData before getUI or save is used.
 */
package no.dravivio.client.appl.bugreport.modules;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.client.appl.bugreport.BugAdapter;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.table.AxxMessageCell;
import no.dravivio.client.gui.table.AxxSeverityRenderer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.DateTimeEditor;
import no.dravivio.client.gui.table.IconRenderer;
import no.dravivio.common.xml.IXmlOperations;
import no.dravivio.common.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ClientLogModule extends BugAdapter {

	AxxTableModel model;
	AxxTable table;
	/**
	 * Context keys read from the log viewer, also used as the XML element id; load and save use
	 * only the first entry.
	 */
	String[] modelIds = { "log" };

	@Override
	public JComponent getUI() {

		// Renderers are registered by column name, so they apply to whichever loaded columns carry
		// those names; the Message cell object serves as both renderer and editor.
		table = new AxxTable();
		table.setModel(model);

		table.addRenderer("Time", new DateTimeEditor());
		table.addRenderer("Severity", new AxxSeverityRenderer());
		AxxMessageCell editor = new AxxMessageCell();
		table.addRenderer("Message", editor);
		table.addEditor("Message", editor);

		IconRenderer sourceRenderer = new IconRenderer();
		// The Source values Server and Local are each registered with a null icon and a display
		// text.
		sourceRenderer.add("Server", null, "Server");
		sourceRenderer.add("Local", null, "Client");
		table.addRenderer("Source", sourceRenderer);

		JPanel panel = new JPanel(new BorderLayout());

		AxxScrollPane scroll = new AxxScrollPane(table);

		panel.add(scroll, BorderLayout.CENTER);

		panel.setPreferredSize(new Dimension(250, 100));

		return panel;

	}

	/**
	 * Builds an XML document from the log viewer's context models and returns it serialized in
	 * memory, or null if no log viewer window exists even after trying to start one.
	 */
	private ByteArrayOutputStream getClientLog() {
		DesktopWindow logViewer = ApplicationManager.getInstance().getApplication("LogViewer");
		if (logViewer == null) {
			// Start the log viewer and give it time to come up
			CommandManager.getInstance().execute("LogViewer.Run()", null);
			try {
				Thread.sleep(1000);
			}
			catch (Exception e) {

			}
		}
		// Looked up again because the Run command may have created the window during the
		// one-second wait.
		logViewer = ApplicationManager.getInstance().getApplication("LogViewer");
		if (logViewer == null) {
			return null;
		}
		// The viewer window is disposed here; only its application context is read afterwards.
		logViewer.dispose();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ApplicationContext appContext = logViewer.getApplicationContext();
		String rootName = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.newDocument();
			Node root = document;

			// With a single model id, the model's element goes straight under the document node
			// and so becomes the document's root element.
			if (modelIds.length > 1) {
				document.appendChild(root = document.createElement(rootName));
			}

			for (int i = 0; i < modelIds.length; i++) {
				Object object = appContext.get(modelIds[i]);
				IXmlOperations model = ((IXmlOperations) object);
				root.appendChild(model.getDOM(document, modelIds[i]));
			}

			// If anything fails, the error is reported through the application context and the
			// stream is still returned, possibly empty.
			XmlUtil.saveXml(os, document);

		}
		catch (Throwable e) {
			applicationContext.error(e);
		}
		return os;
	}

	public int getOrder() {
		// Order value compared with the other modules' values: Description 1, System 10,
		// Screenshot 20.
		return 30;
	}

	public void load(InputStream s) {
		try {
			// Fills the model from the XML under the "log" id; gatherData must have created the
			// model first.
			model.readXML(modelIds[0], s);

		}
		catch (Exception e) {
			applicationContext.error(e);
		}

	}

	public void save(OutputStream s) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.newDocument();
			Node root = document;

			// The table model's DOM becomes the document root, matching the single-model layout
			// built in getClientLog.
			root.appendChild(model.getDOM(document, modelIds[0]));

			XmlUtil.saveXml(s, document);
		}
		catch (Throwable e) {
			applicationContext.error(e);
		}

	}

	public String getFilename() {
		return getPluginId() + ".xml";
	}

	public String getPluginId() {
		return "ClientLog";
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public Class[] getPluginBindings() {
		return null;
	}

	public boolean gatherData() {
		// Only client mode gathers data; each call replaces any earlier model with a new one built
		// from the viewer's current log.
		if (isMode(MODULE_CLIENT)) {
			model = new AxxTableModel();
			ByteArrayOutputStream data = getClientLog();
			byte[] bytes = data.toByteArray();
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			load(is);
			return true;
		}
		return false;
	}

	public boolean isSupported() {
		return isMode(MODULE_CLIENT);
	}
}
