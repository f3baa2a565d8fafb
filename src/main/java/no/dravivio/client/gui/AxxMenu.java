package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Menu that translates "$" keys and carries the display condition of its configuration.
 */
public class AxxMenu extends JMenu {

    private String condition;

    public AxxMenu() {
        super();
    }

    public AxxMenu(String text) {
        super(AxxMenuItem.translate(text));
    }

    public AxxMenu(String text, char mnemonic) {
        this(text);
        setMnemonic(mnemonic);
    }

    /**
     * Adds an item for the action at the given position.
     */
    public JMenuItem add(Action action, int index) {
        JMenuItem item = createActionComponent(action);
        item.setAction(action);
        add(item, index);
        return item;
    }

    public void addSeparator() {
        add(new AxxSeparator(SwingConstants.HORIZONTAL));
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * True when the menu holds no visible item other than separators.
     */
    public boolean isEmpty() {
        Component[] comps = getMenuComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JMenuItem && comps[i].isVisible()) {
                return false;
            }
        }
        return true;
    }
}
