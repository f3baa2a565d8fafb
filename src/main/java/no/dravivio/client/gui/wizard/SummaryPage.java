/*
 * Read-only, scrollable text page that shows what the wizard is about to do. The default
 * constructors use a fixed title and a hint to click Finish, and the others take a custom title,
 * description or starting text. Text can be replaced, which scrolls back to the top, or appended.
 */
package no.dravivio.client.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicBorders;

public class SummaryPage extends WizardPage {
	
	protected JScrollPane scrollPane = new JScrollPane();
	protected JTextArea textArea = new JTextArea();
	protected BorderLayout borderLayout1 = new BorderLayout();

	public SummaryPage() {
		super("Summary", "This step sums up the operations that will be carried out.\n" +
						 "Click Finish to perform the operations.");
		jbInit();
	}

	
	public SummaryPage(String title, String description) {
		super(title,description);
		jbInit();
	}

	public SummaryPage(String title, String description, String text) {
		super(title, description);
		jbInit();
		setText(text);
	}

	public SummaryPage(String text) {
		this();
		setText(text);
	}
	
	private void jbInit() {
		textArea.setEditable(false);
		scrollPane.setBorder(BasicBorders.getTextFieldBorder());
		Font font = textArea.getFont();
		// Switches to a monospaced family while keeping the current font size.
		textArea.setFont(new Font("Courier", Font.PLAIN, font.getSize()));

		setLayout(borderLayout1);
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(textArea, null);
	}

	public void setText(String text) {
		textArea.setText(text);
		// Puts the caret at the start so the view shows the top of long text.
		textArea.setCaretPosition(0);
	}
	
	public void appendText(String text) {
		// Appending leaves the caret where it was.
		textArea.append(text);
	}
	
}
