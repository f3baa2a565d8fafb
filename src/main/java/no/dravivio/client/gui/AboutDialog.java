/*
 * About dialog built on BrandDialog with a single Close button that disposes it. setConfig lays
 * the button out in a south panel and makes it the default button. Once the window is activated,
 * the button also gets focus. Key presses on the button feed a listener that sets an EASTEREGG
 * flag in Env after a fixed character sequence is typed. main runs the dialog on its own after
 * setting up Env and image resources.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import no.dravivio.common.Env;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * TODO: Update outdated AboutDialog..
 */
public class AboutDialog extends BrandDialog {
	AxxButton closeButton = new AxxButton();
	JPanel closePanel = new JPanel();

	public AboutDialog() {
		super();

		setConfigMode(6, 4);
	}

	// IEnvParam
	public void setConfig(Env config) {
		super.setConfig(config);

		border	= BorderFactory.createBevelBorder(BevelBorder.RAISED);
		focusBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);

		closeButton.setAutoRaise(false);
		closeButton.setBorder(border);
		closeButton.setBorderPainted(true);
		closeButton.setDefaultCapable(true);
		closeButton.setPreferredSize(new Dimension(70, 22));
		closeButton.setText(AboutDialogConstants.STR_CLOSE);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButton_actionPerformed(e);
			}
		});

		// Button Env is looked up but not applied
		config.getEnv("buttons");

		closePanel.setLayout(new BorderLayout(10, 5));
		closePanel.add(closeButton, BorderLayout.EAST);
		add(closePanel, BorderLayout.SOUTH);

		closeButton.addKeyListener(keyListener);

		// The window listener is added only if the button already has a root window; otherwise
		// focus is not moved on activation.
		Window win = getRootWindow(closeButton);
		if (win != null)
			win.addWindowListener(winListener);

		setDefaultButton(closeButton);
	}

	WindowAdapter winListener = new WindowAdapter() {
		public void windowActivated(WindowEvent e) {
			// Focus is requested later on the event thread, after the activation event has been
			// handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					closeButton.requestFocus();
				}
			});
		}
	};

	KeyAdapter keyListener = new KeyAdapter() {
		String key = "drot";
		int cnt = 0;
		public void keyPressed(KeyEvent e) {
			// cnt counts consecutive matching characters, and a wrong character resets it to zero.
			// Once cnt reaches the key length, further presses are ignored, so the flag is set a
			// single time.
			if ( cnt < key.length() ) {
				if (e.getKeyChar() == key.charAt(cnt))
					cnt++;
				else
					cnt = 0;
				if (cnt == key.length())
					Env.getInstance().set("EASTEREGG", Boolean.valueOf(true));
			}
		}
	};

	void closeButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Env and the resource service, with its image resource, are created before the dialog is
	 * built and configured through initConfig.
	 */
	public static void main(String[] args) {
		Env.getInstance();
		ResourceService.create();
		ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource());

		AboutDialog aboutDialog = new AboutDialog();
		aboutDialog.setFrameType(JFrameWrapper.class);
		aboutDialog.initConfig();
		aboutDialog.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
		aboutDialog.setVisible(true);
	}

}
