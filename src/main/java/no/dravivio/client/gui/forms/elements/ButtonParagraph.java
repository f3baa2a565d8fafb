/*
 * Group that puts each Button added to it into one shared ButtonGroup, so that selecting one
 * deselects the others. The group is created on the first getFormComponent call, so buttons are
 * expected to be added only after that call.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;

/**
 * Paragraph with Buttons.
 * Automatically give buttons button groups.
 */
public class ButtonParagraph extends Group {
    private ButtonGroup group;
    private boolean initialize = true;

    /**
     * Buttons join the shared group before the normal add; other components are added unchanged.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp instanceof Button) {
            Button btn = (Button) comp;
            group.add(btn);
        } else if (comp instanceof AlarmStatus) {
            // todo how to make this work?
        }
        super.addImpl(comp, constraints, index);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        if (initialize) {
            createButtonGroup();
        }
        return super.getFormComponent(container, model, node, value);
    }

    /**
     * Creates the group at most once and clears the flag, so later getFormComponent calls keep the
     * same group and its members.
     */
    protected void createButtonGroup() {
        if (group == null) {
            group = new ButtonGroup();
        }
        initialize = false;
    }
}
