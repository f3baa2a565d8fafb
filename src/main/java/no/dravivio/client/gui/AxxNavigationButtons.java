/*
 * Panel of two toolbar buttons without text labels whose actions step a shared History back and
 * forward. The actions are kept in fields and returned by the getters so other code can use the
 * same action objects.
 */
package no.dravivio.client.gui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.common.History;

/**
 * Back and forward buttons moving through a history.
 */
public class AxxNavigationButtons extends JPanel {

    private AxxAction backAction;
    private AxxAction forwardAction;

    public AxxNavigationButtons(final History history) {
        // Left aligned with no gaps, so the two buttons sit flush against each other.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        backAction = new BackAction() {
            // Each anonymous subclass only adds the history step to BackAction or ForwardAction
            // and always reports OK.
            public AxxResult execute(AxxParam p) {
                history.back();
                return OK;
            }
        };
        forwardAction = new ForwardAction() {
            public AxxResult execute(AxxParam p) {
                history.forward();
                return OK;
            }
        };
        ToolbarButton back = new ToolbarButton(backAction);
        // setShowLabel(false) leaves both buttons without their text labels.
        back.setShowLabel(false);
        add(back);
        ToolbarButton forward = new ToolbarButton(forwardAction);
        forward.setShowLabel(false);
        add(forward);
    }

    public AxxAction getBackAction() {
        return backAction;
    }

    public AxxAction getForwardAction() {
        return forwardAction;
    }
}
