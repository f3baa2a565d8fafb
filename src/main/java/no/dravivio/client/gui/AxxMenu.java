package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Menu that translates "$" keys and carries the display condition of its configuration.
 */
public class AxxMenu extends JMenu {

    private String condition;

    /**
     * Used by clone, which sets the text, name and the rest afterwards.
     */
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
     * Texts starting with "$" are resource keys and are translated.
     */
    public void setText(String text) {
        // The JMenu constructors also reach this, so every way of setting the text translates. A
        // null text passes through unchanged.
        super.setText(AxxMenuItem.translate(text));
    }

    /**
     * Adds an item for the action at the given position.
     */
    public JMenuItem add(Action action, int index) {
        // Built the way JMenu.add(Action) builds its item, but inserted at index instead of
        // appended.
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
     * A new menu with the same text, name, mnemonic and condition, and items for the same
     * actions and listeners; sub menus are copied the same way.
     */
    public Object clone() {
        AxxMenu copy = new AxxMenu();
        copy.setText(getText());
        copy.setName(getName());
        copy.setIcon(getIcon());
        copy.setMnemonic(getMnemonic());
        copy.setCondition(condition);
        // Items with an action get a new item on the same action. Other items get a new item that
        // shares the original listener objects, not copies of them. Any other component, such as a
        // separator, becomes a separator.
        Component[] comps = getMenuComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof AxxMenu) {
                // Sub menus are copied deeply rather than shared, since a component can have only
                // one parent.
                copy.add((JMenu) ((AxxMenu) comps[i]).clone());
            } else if (comps[i] instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) comps[i];
                if (item.getAction() != null) {
                    copy.add(item.getAction());
                } else {
                    JMenuItem itemCopy = copy.add(new JMenuItem(item.getText(), item.getIcon()));
                    ActionListener[] listeners = item.getActionListeners();
                    for (int j = 0; j < listeners.length; j++) {
                        itemCopy.addActionListener(listeners[j]);
                    }
                }
            } else {
                copy.addSeparator();
            }
        }
        return copy;
    }

    /**
     * True when the menu holds no visible item other than separators.
     */
    public boolean isEmpty() {
        Component[] comps = getMenuComponents();
        for (int i = 0; i < comps.length; i++) {
            // A sub menu is itself a JMenuItem and counts here. Separators are not menu items, so
            // they never count.
            if (comps[i] instanceof JMenuItem && comps[i].isVisible()) {
                return false;
            }
        }
        return true;
    }
}
