package no.dravivio.client.gui.table;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A tooltip that stays until the user clicks elsewhere: an icon and a text, one line of the text
 * per line, shown with show(component, x, y).
 */
public class AxxTooltip extends JPopupMenu {

    private JLabel label = new JLabel();

    public AxxTooltip() {
        setLayout(new BorderLayout());
        setBorder(UIManager.getBorder("ToolTip.border"));
        setBackground(UIManager.getColor("ToolTip.background"));
        label.setForeground(UIManager.getColor("ToolTip.foreground"));
        label.setFont(UIManager.getFont("ToolTip.font"));
        label.setVerticalAlignment(JLabel.TOP);
        add(label, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    /**
     * Sets the text; line breaks in it start new lines.
     */
    public void setTipText(String text) {
        // Only plain text with line breaks is converted; HTML and one-line text pass unchanged.
        if (text != null && text.indexOf('\n') >= 0 && !text.startsWith("<html>")) {
            // & is escaped first so the entities added next stay as they are; "a<b\nc" becomes
            // "<html>a&lt;b<br>c</html>".
            text = "<html>" + text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                   .replaceAll(" ", "&nbsp;").replaceAll("\n", "<br>") + "</html>";
        }
        label.setText(text);
        // Resizes the popup to the new text.
        pack();
    }
}
