/*
 * Holds the user's free-text description of the error, saved as a text file. With a GUI, the text
 * is typed into the area built by getUI. In headless server mode, gatherData instead reads up to
 * 100 bytes from standard input, and save writes whichever source fits the mode.
 */
package no.dravivio.client.appl.bugreport.modules;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.dravivio.client.appl.bugreport.BugAdapter;

public class ErrorDescription extends BugAdapter {

	private JTextArea textArea;

	/**
	 * Buffer for the console text; length records how many bytes the read filled.
	 */
	private byte[] consoleDescription = new byte[100];
	private int length;

	@Override
	public JComponent getUI() {
		JPanel panel = new JPanel(new BorderLayout());

		textArea = new JTextArea();

		JScrollPane scroll = new JScrollPane(textArea);

		panel.add(scroll, BorderLayout.CENTER);

		textArea.setFont(new Font("Courier", Font.PLAIN, 12));

		panel.setPreferredSize(new Dimension(150, 80));

		return panel;

	}

	public void load(InputStream s) {
	}

	public void save(OutputStream s) throws Exception {
		if (isMode(MODULE_SERVER_NOGUI)) {
			s.write(consoleDescription, 0, length);

		}
		else {
			// Uses the platform default charset and needs getUI to have run first, so that
			// textArea exists.
			s.write(textArea.getText().getBytes());
		}
	}

	public String getPluginId() {
		return "Description";
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public Class[] getPluginBindings() {
		return null;
	}

	public int getOrder() {
		return 1;
	}

	public String getFilename() {
		return getPluginId() + ".txt";
	}

	public boolean gatherData() {
		if (isMode(MODULE_SERVER_NOGUI)) {
			try {
				consoleDescription = new byte[100];
				// A single read call, so only what is available at once, at most 100 bytes, is
				// kept.
				length = System.in.read(consoleDescription);
			}
			catch (Exception e) {

			}
		}
		// Returns true in every mode, so the description is always included.
		return true;
	}

	public boolean isSupported() {
		return true;
	}
}
