package no.dravivio.client.gui.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.dravivio.im.common.IfIndex;

import org.junit.Test;

/**
 * A form builds the interface index field and then adds its listener to it, as an editable
 * form attribute does.
 */
public class IfIndexEditorTest {

    @Test
    public void listenerIsTakenAfterTheFieldIsShown() {
        IfIndexEditor editor = new IfIndexEditor();
        // The test passes if nothing throws. The listener is added only after getFormComponent has
        // built the field from null arguments.
        editor.getFormComponent(null, null, null, new IfIndex("12"));
        editor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
    }
}
