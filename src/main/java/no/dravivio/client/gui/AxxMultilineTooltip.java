package no.dravivio.client.gui;

import javax.swing.JToolTip;

/**
 * Tooltip that shows each line of its text on a line of its own.
 */
public class AxxMultilineTooltip extends JToolTip {

    public void setTipText(String text) {
        if (text != null && text.indexOf('\n') >= 0 && !text.startsWith("<html>")) {
            // & is escaped first so the entities added next stay intact: "a<b\nc" becomes
            // "<html>a&lt;b<br>c</html>".
            text = "<html>" + text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                   .replaceAll("\n", "<br>") + "</html>";
        }
        super.setTipText(text);
    }
}
