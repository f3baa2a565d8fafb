package no.dravivio.client.appl.macroeditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import no.dravivio.client.appl.macroeditor.cmd.PauseAction;
import no.dravivio.client.appl.macroeditor.cmd.PlayAction;
import no.dravivio.client.appl.macroeditor.cmd.StopAction;
import no.dravivio.client.appl.macroeditor.cmd.ToggleOutputAction;
import no.dravivio.client.gui.AxxSimpleTabPage;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.AxxTextArea;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.mdi.MDIWindow;
import no.dravivio.client.gui.sdi.DocumentCaretEvent;
import no.dravivio.client.gui.sdi.IDocument;
import no.dravivio.client.gui.sdi.SyntaxColoredDocument;
import no.dravivio.client.gui.sdi.TextDocumentListener;
import no.dravivio.client.gui.template.cmd.RedoAction;
import no.dravivio.client.gui.template.cmd.UndoAction;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.common.Env;

import org.mozilla.javascript.EcmaError;

/**
 * <b>MacroEditor</b> is a UI for editing and executing macros.
 * Macros are managed by a {@link AxxMacro} object which is
 * a part of the document. Execution is done by an internal
 * Mozilla <A HREF="http://www.mozilla.org/rhino/">Rhino</A> engine.
 * <p>
 * The {@link no.dravivio.client.appl.macroeditor.AxxPrintStream PrintStream}
 * in the editor window collects the output of the macro.
 *
 * @see no.dravivio.client.macro.AxxMacro AxxMacro
 * @see no.dravivio.client.appl.macroeditor.AxxPrintStream PrintStream
 */
public class MacroEditor extends MDIWindow {

	private static final String DIVIDER = "Divider";	
	private static final String OUTPUT_DIVIDER = "OutputDivider";	
	private static final String OUTPUT = "Output";	
	private static final String ERRORS = "Errors";	
	private static final String SHELL = "Shell";	
	private static final String PROMPT = "shell> |";

	private static final String TOOLBAR_ID = "Macro";

	// UI components
	private SplitPane splitPane;
	private ClosePane closePane;
	private AxxTextArea output, errors, shell;
	private JCheckBoxMenuItem outputItem;
	private CardLayout cardLayout;
	private JPanel panel; 		// Holds the outout components
	private AxxTabScrollBar scrollBar;
	
	// Macro helpers

	private AxxMacro macro;
	private Toolbar macroBar;

	private AxxPrintStream macroOut;
	private AxxPrintStream macroErr;

	
	/**
	 * Builds the user interface
	 */
	public void initUI() {
		
		setDocumentType(MacroDocument.class);
		super.initUI(MacroEditorApplicationContext.ACTIONS);
		setTitle("Macro Editor");
		setLocation(100, 100);
		setSize(800, 600);

		macroBar = new Toolbar(TOOLBAR_ID, "Macro");
		macroBar.add(appContext.getAction(PlayAction.class));
		macroBar.add(appContext.getAction(PauseAction.class));
		macroBar.add(appContext.getAction(StopAction.class));
		addToolbar(macroBar);
		// Disable other than Play
		appContext.getAction(PauseAction.class).setEnabled(false);
		// Only Play is usable at start; Pause and Stop stay disabled until something turns them
		// on.
		appContext.getAction(StopAction.class).setEnabled(false);

		// Add extra menu items
	    outputItem = new JCheckBoxMenuItem(
	    	appContext.getAction(ToggleOutputAction.class));
		// Inserted at position 4 of the view menu, which must already hold at least four items.
		viewMenu.add(outputItem, 4);

		// Build panels, add and create console
		cardLayout = new CardLayout();
		panel = new JPanel(cardLayout);

		// Output
		panel.add(output = new AxxTextArea(), OUTPUT);
		Font textAreaFont = textArea.getFont();
		output.setEditable(false);
		output.setFont(textAreaFont);

		// Errors
		panel.add(errors = new AxxTextArea(), ERRORS);
		errors.setEditable(false);
		errors.setFont(textAreaFont);

		// Shell 
		panel.add(shell = new AxxTextArea(), SHELL);
		shell.setFont(textAreaFont);
		shell.setEditable(false);
		// The shell area stays read-only and only shows the prompt text.
		shell.setText(PROMPT);

		// Make the swift tab pane
		scrollPane = new JScrollPane(panel);

		// Scrollbar with swift tabs
		String[] tabNames = {OUTPUT, ERRORS, SHELL};
		scrollBar = new AxxTabScrollBar(tabNames);
		scrollBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AxxSimpleTabPage tab = scrollBar.getSelectedTab();
				String name = tab.getName();
				cardLayout.show(panel, name);
				// The tab name is also the card name, so tabNames must match the names used in
				// panel.add.
				closePane.setText(name);
			}
		});
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBar(scrollBar);
		
		// Close window 
		closePane = new ClosePane(OUTPUT, scrollPane);
		closePane.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleOutput(false);
			}
		});
		
		// SplitPane
		splitPane = getSplitPane();
		// The existing split pane is removed and nested as the top half of a new vertical split,
		// with the output pane below.
		remove(splitPane);
		splitPane = new SplitPane(
			SplitPane.VERTICAL_SPLIT, splitPane, closePane);
	
		splitPane.setAttachOpposite(true);
		add(splitPane, BorderLayout.CENTER);
			
		// Create the print streams filling the output and error areas
		macroOut = new AxxPrintStream(output);
		macroErr = new AxxPrintStream(errors);

		appContext.getAction(UndoAction.class).setEnabled(false);
		appContext.getAction(RedoAction.class).setEnabled(false);

		setListTitle("Macros");
		appContext.add("nofile", "Untitled.js");
		appContext.add("path", "../res/macros/");
		appContext.add("extension", ".js");

	}


	/**
	 * Get configuration
	 */
	public Env getConfig() {
		Env config = super.getConfig();
		// Divider positions and output visibility are kept so setConfig can restore them; 400 and
		// 150 are used when none are stored.
		config.set(DIVIDER, new Integer(splitPane.getDividerLocation()));
		config.set(OUTPUT_DIVIDER, new Integer(scrollBar.getDividerLocation()));
		config.set(OUTPUT, new Boolean(outputItem.isSelected()));
		return config;
	}


	/**
	 * Set configuration
	 */
	public void setConfig(Env config) {
		super.setConfig(config);
		splitPane.setDividerLocation(config.getInt(DIVIDER, 400));
		scrollBar.setDividerLocation(config.getInt(OUTPUT_DIVIDER, 150));
		// Output is shown by default
		toggleOutput(config.getBoolean(OUTPUT, true)); 
	}



	/**
	 * Runs the current macro.
	 * @see AxxMacro#run
	 */
	public void run() {
		// Takes a fresh copy of the document text; the macro runs synchronously on this thread, so
		// the UI is blocked until it returns.
		macro = ((MacroDocument)getDocument()).getMacro();
		output.setText("");
		errors.setText("");
		scrollBar.setSelectedIndex(0); // Default to output-tab
		
		setCursor(Frame.WAIT_CURSOR);
		setStatusText("Running macro " + macro.getName() + "...");
		// A Throwable return value signals failure instead of a thrown exception.
		Object o = macro.run(macroOut, macroErr);

		// Errors ?
		if (o instanceof Throwable) {
			scrollBar.setSelectedIndex(1); // Switch to errors tab
			Toolkit.getDefaultToolkit().beep();

			if (o instanceof EcmaError) {
				EcmaError ee = (EcmaError)o;
				int line = ee.getLineNumber();
				String msg = "Error at line " + line + ": " + ee.getMessage();

				try {
					// Selects the reported line in the editor; a line number out of range is
					// ignored and only the message is shown.
					textArea.select(textArea.getLineStartOffset(line), textArea.getLineEndOffset(line) - 1);
					textArea.requestFocus();
				} catch (BadLocationException ble) {}

				errors.setText(msg);
				setStatusText(msg);
			}
			else {
				setStatusText("Macro aborted with errors");
				errors.setText(o.toString());
			}
		}
		else {
			setStatusText("$READY");
		}
		// Restores the cursor on every path; an exception thrown from run itself would skip this.
		setCursor(null);
	}
	

	/**
	 * Stops execution of macro
	 */
	public void stop() {
		// NYI
	}


	/**
	 * Opens or closes the output window
	 */
	public void toggleOutput() {
		toggleOutput(outputItem.isSelected());
	}
	
	
	/**
	 * Opens or closes the output window
	 */
	private void toggleOutput(boolean read) {
		// Keeps the pane and the menu check box in step, whichever side triggered the change.
		closePane.setVisible(read); 
		outputItem.setSelected(read);
	}


	/**
	 * Create document.
	 */
	protected IDocument createDocument() {
		 SyntaxColoredDocument doc = 
		 	(SyntaxColoredDocument)super.createDocument();
	
		// Move the text area caret when the document requests it
		doc.addDocumentListener(new TextDocumentListener() {
			public void caretUpdate(DocumentCaretEvent e) {
				// Applies the caret position MacroDocument requests after auto-inserting pairs or
				// braces.
				textArea.setCaretPosition(e.getDot());
			}
			public void changedUpdate(DocumentEvent e) {}
			public void insertUpdate(DocumentEvent e) {}
			public void removeUpdate(DocumentEvent e) {}
		});
		
		return (IDocument)doc;
	}

}
