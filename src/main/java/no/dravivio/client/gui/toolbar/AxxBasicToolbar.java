package no.dravivio.client.gui.toolbar;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import no.dravivio.client.gui.AxxDropdownButton;
import no.dravivio.client.gui.AxxSeparator;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.util.GUIUtil;

/**
 * This is a tailored toolbar to be used mainly from app specific
 * parts.
 *
 * Toolbar to get less/no margins around components.
 */
public class AxxBasicToolbar extends JToolBar {
    /**
     * Shared by every button here; it is only ever passed to setMargin and never changed.
     */
    private static final Insets INSETS = new Insets(0, 0, 0, 0);

    public AxxBasicToolbar() {
        super();
        init();
    }

    public AxxBasicToolbar(int orientation) {
        super(orientation);
        init();
    }

    public AxxBasicToolbar(String name) {
        super(name);
        init();
    }

    public AxxBasicToolbar(String name, int orientation) {
        super(name, orientation);
        init();
    }

    /**
     * Initializes toolbar
     */
    private void init() {
        setFloatable(false);
        setRollover(true);
    }

    /**
     * Add component to toolbar.
     */
    public Component add(Component comp) {
        super.add(comp);
        fixMargins(comp);
        return comp;
    }

    /**
     * Add component to toolbar at <tt>index</tt> position.
     */
    public Component add(Component comp, int index) {
        super.add(comp, index);
        fixMargins(comp);
        return comp;
    }

    /**
     * Add component to toolbar.
     */
    public void add(Component comp, Object constraints) {
        super.add(comp, constraints);
        fixMargins(comp);
    }

    /**
     * Set margins on component if it is AbstractButton instance.
     */
    private void fixMargins(Component comp) {
        // Margins are reset only when GUIUtil.IS_XP_OR_LATER is false.
        if (!GUIUtil.IS_XP_OR_LATER) {
            if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).setMargin(INSETS);
            } else if (comp instanceof AxxDropdownButton) {
                ((AxxDropdownButton) comp).setMargin(INSETS);
            }
        }
    }

    public void addSeparator() {
        add(new AxxSeparator());
    }

    public Component addSpace(int pixels) {
        AxxSpace space = new AxxSpace(pixels, 5);
        add(space);
        return space;
    }

}
