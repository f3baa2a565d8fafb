package no.dravivio.client.appl.macroeditor;

import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * A <CODE>PrintStream</CODE> that prints to a {@link JTextArea}.
 * <p>
 * 
 */
public class AxxPrintStream extends PrintStream {

	private JTextArea comp;

	public AxxPrintStream(JTextArea textComponent) {
		// Autoflush is on, but every print goes to the text area, the inherited ones through
		// write(byte[], int, int); only single bytes from write(int) still reach System.out.
		super(System.out, true);
		comp = textComponent; 
		textComponent.setCaretPosition(0);
	}

	/**
	 * Prints a string.
	 *
	 * @param s the string.
	 */
	public void print(String s) {
		comp.append(s);
	}
	
	/**
	 * Prints a string and then terminate the line.
	 *
	 * @param s the string.
	 */
	public void println(String s) {
		print(s);
		println();
	}

	/**
	 * Terminates the line.
	 */
	public void println() {
		// Appending on the calling thread touches Swing state; output from a non-event thread
		// lands directly in the area.
		comp.append("\n");
	}

	/**
	 * Appends the text of the bytes that the inherited prints write.
	 */
	public void write(byte[] buf, int off, int len) {
		comp.append(new String(buf, off, len));
	}
}
