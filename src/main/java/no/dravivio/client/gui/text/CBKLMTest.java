/*
 * Builds a test window with three editable combo boxes. Each combo's editor text component is
 * given a PatternPopupDocument that was first created with that combo and given a pattern string.
 * The first two use only a pattern. The third also installs a query that answers each field name
 * of its pattern with a list of numbers.
 */
package no.dravivio.client.gui.text;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.DesktopWindow;

class CBKLMTest extends DesktopWindow {

    public void initUI() {
        setSize(310, 400);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("CBKLM Test Application");
        setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));

        {
            JComboBox combo = new JComboBox();
            combo.setEditable(true);
            PatternPopupDocument doc = new PatternPopupDocument(combo);
            doc.setPattern("Slot/Port/C.B.K.L.M");
            // The pattern document replaces the document of the combo's own editor component, so
            // it holds the text typed into the combo itself.
            JTextComponent textField = (JTextComponent) combo.getEditor().getEditorComponent();
            textField.setDocument(doc);
            combo.setPreferredSize(new Dimension(300, 21));
            add(combo);
        }
        {
            JComboBox combo = new JComboBox();
            combo.setEditable(true);
            PatternPopupDocument doc = new PatternPopupDocument(combo);
            doc.setPattern("C.B.K.L.M");
            JTextComponent textField = (JTextComponent) combo.getEditor().getEditorComponent();
            textField.setDocument(doc);
            combo.setPreferredSize(new Dimension(300, 21));
            add(combo);
        }
        {
            JComboBox combo = new JComboBox();
            combo.setEditable(true);
            PatternPopupDocument doc = new PatternPopupDocument(combo);
            doc.setPattern("hour:minute:second");
            doc.setQuery(new IPopupQuery() {
                // Gives the Integers 0 to cnt-1 for the field name asked about: "hour" gives 24
                // values (0 to 23), and "minute" and "second" give 60 values (0 to 59). Any other
                // name leaves cnt at 0, so the loop adds nothing and an empty list is returned.
                // The basedOn map is not read.
                public List query(String forData, Map basedOn) {
                    int cnt = 0;
                    if (forData.equals("hour")) {
                        cnt = 24;
                    } else if (forData.equals("minute")) {
                        cnt = 60;
                    } else if (forData.equals("second")) {
                        cnt = 60;
                    }
                    ArrayList l = new ArrayList();
                    for (int i = 0; i < cnt; i++) {
                        l.add(new Integer(i));
                    }
                    return l;
                }
            });
            JTextComponent textField = (JTextComponent) combo.getEditor().getEditorComponent();
            textField.setDocument(doc);
            combo.setPreferredSize(new Dimension(300, 21));
            add(combo);
        }
    }
}
