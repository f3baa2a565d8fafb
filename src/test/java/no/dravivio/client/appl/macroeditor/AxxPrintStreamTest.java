package no.dravivio.client.appl.macroeditor;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.Test;

public class AxxPrintStreamTest {

    /** Numbers, chars and objects are printed into the area, each once, with their line ends. */
    @Test
    public void printsNumbersAndObjectsToTheArea() {
        JTextArea area = new JTextArea();
        AxxPrintStream out = new AxxPrintStream(area);
        out.print(42);
        out.print('x');
        out.println(2.5);
        out.println(Boolean.TRUE);
        out.println("done");
        String nl = System.getProperty("line.separator");
        assertEquals("42x2.5" + nl + "true" + nl + "done\n", area.getText());
    }
}
