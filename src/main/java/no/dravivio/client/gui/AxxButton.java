package no.dravivio.client.gui;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.dravivio.client.gui.toolbar.ToolbarButton;

/**
 * Button that can show its icon gray until pointed at (see ToolbarButton) and can raise its
 * border only while the mouse is over it.
 */
public class AxxButton extends ToolbarButton {

    private boolean autoRaise;

    private ChangeListener rollover = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            if (autoRaise) {
                // Raised only while pointed at and enabled, so a disabled button stays flat.
                boolean over = getModel().isRollover() && isEnabled();
                setBorderPainted(over);
                setContentAreaFilled(over);
            }
        }
    };

    public AxxButton() {
        this(null, null);
    }

    public AxxButton(Icon icon) {
        this(null, icon);
    }

    public AxxButton(String text, Icon icon) {
        super(AxxMenuItem.translate(text), icon);
        // Listens on the model, so it follows every rollover change.
        getModel().addChangeListener(rollover);
    }

    /**
     * Texts starting with "$" are resource keys and are translated.
     */
    public void setText(String text) {
        super.setText(AxxMenuItem.translate(text));
    }

    /**
     * With auto raise the border and background show only while the mouse is over the button.
     */
    public void setAutoRaise(boolean autoRaise) {
        this.autoRaise = autoRaise;
        // Without rollover enabled, the model never reports the mouse over the button and the
        // border would never show.
        setRolloverEnabled(true);
        // Turning auto raise off shows the border and fill all the time again.
        setBorderPainted(!autoRaise);
        setContentAreaFilled(!autoRaise);
    }

    public boolean isAutoRaise() {
        return autoRaise;
    }
}
