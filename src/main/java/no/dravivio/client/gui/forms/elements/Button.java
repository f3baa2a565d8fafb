/*
 * Form button whose click runs the node's "command" script in the form's application context,
 * fires any "onClick" notification on the model, and hands the button text to every target of the
 * node. getFormComponent copies title, icon, tooltip and these settings from the node, so it must
 * run before the first click.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * Form Button.
 */
public class Button extends JButton implements IFormElement {
    private String cmd;
    private AxxFormModel model;
    private AxxFormNode node;
    private String onClick;

    /**
     * The command is resolved against the model for context references before it is executed. The
     * onClick notification is deferred to a later event-loop pass, after the script has run and
     * the targets below have been called.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String command = cmd;
            if (command != null && model != null) {
                command = CommandManager.resolveContext(command, model);
            }
            GUIUtil.execute(FormUtil.getFormContainer(Button.this).getApplicationContext(), model.getScript(), command);
            if (onClick != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        model.fireNotification(onClick);
                    }
                });
            }
            ITargetable[] target = FormUtil.getTargets(FormUtil.getFormContainer(Button.this), node);
            for (int i = 0; i < target.length; i++) {
                target[i].handleEvent(node, getText());
            }
        }
    };

    public Button() {
        addActionListener(actionListener);
    }

    /**
     * Lets a caller replace the default click behavior with its own listener.
     */
    public void removeDefaultActionListener() {
        removeActionListener(actionListener);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        String title = (String) node.getProperty("title");
        String icon = (String) node.getProperty("icon");
        String tip = (String) node.getProperty("tooltip");
        this.node = node;
        onClick = (String) node.getProperty("onClick");
        this.model = model;
        // The "text" property is the fallback when no "title" is given.
        if (title == null) {
            title = (String) node.getProperty("text");
        }
        setText(TranslationManager.getInstance().getString(title));

        if (icon != null) {
            setIcon(ResourceService.getInstance().getImage(icon));
        } else {
            setIcon(null);
        }
        cmd = (String) node.getProperty("command");
        if (tip != null) {
            // The tooltip is resolved for context first and the result is then translated.
            setToolTipText(TranslationManager.getInstance().getString(CommandManager.resolveContext(tip, model)));
        }

        return this;
    }

    /**
     * Grid cell, weights (default 0), anchor (default west) and fill (default horizontal) all come
     * from node properties.
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(0, 0));
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
    }

    /**
     * An "authorized" property of Boolean.FALSE keeps the button disabled whatever is requested.
     */
    public void setEnabled(boolean enable) {
        Boolean authorization = (Boolean) node.getProperty("authorized");
        if (authorization != null && authorization == Boolean.FALSE) {
            enable = false;
        }
        super.setEnabled(enable);
    }
}
