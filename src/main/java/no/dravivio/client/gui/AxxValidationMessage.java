package no.dravivio.client.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Message label that is shown and hidden on demand, sliding open and closed unless the
 * transition is NONE. Property changes named ANIMATION_STARTED and ANIMATION_COMPLETE tell when
 * a slide starts and ends.
 */
public class AxxValidationMessage extends JLabel {

    public static final String ANIMATION_STARTED = "animationStarted";
    public static final String ANIMATION_COMPLETE = "animationComplete";

    /** How the message appears and disappears. */
    public enum TRANSITION_TYPE { NONE, SLIDE }

    private static final int STEPS = 8;

    private TRANSITION_TYPE transition = TRANSITION_TYPE.SLIDE;
    private Timer timer;
    private int step;
    private boolean showing;

    public AxxValidationMessage() {
        this(null);
    }

    public AxxValidationMessage(String text) {
        super(AxxMenuItem.translate(text));
    }

    public void setTransition(TRANSITION_TYPE transition) {
        this.transition = transition;
    }

    /**
     * Shows or hides the message; nothing happens if it already is so.
     */
    public void showMessage(boolean show) {
        // A running slide counts as unsettled. Showing during a hide reverses it, even though the
        // label is still visible.
        if (show == isVisible() && (timer == null || !timer.isRunning())) {
            return;
        }
        showing = show;
        if (timer != null) {
            timer.stop();
        }
        if (transition == TRANSITION_TYPE.NONE) {
            setPreferredSize(null);
            setVisible(show);
            revalidate();
            return;
        }
        // Cleared first so getPreferredSize gives the full natural size, not a height left over
        // from an earlier slide.
        setPreferredSize(null);
        final Dimension full = getPreferredSize();
        // A reversal starts over from 0 or STEPS, not from the current height.
        step = show ? 0 : STEPS;
        // The height moves in eighths with integer division: with a full height of 24, step 3
        // gives 24 * 3 / 8 = 9 pixels.
        setPreferredSize(new Dimension(full.width, full.height * step / STEPS));
        // Kept visible during both slides; a hide makes it invisible only at the end.
        setVisible(true);
        // The old and new values differ, so the event is always delivered.
        firePropertyChange(ANIMATION_STARTED, false, true);
        // Each 25 ms tick moves one step, so a full slide takes 8 ticks, about 200 ms.
        timer = new Timer(25, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                step += showing ? 1 : -1;
                setPreferredSize(new Dimension(full.width, full.height * step / STEPS));
                revalidate();
                // The slide ends at either bound, with the natural size restored.
                if (step <= 0 || step >= STEPS) {
                    timer.stop();
                    setPreferredSize(null);
                    setVisible(showing);
                    revalidate();
                    firePropertyChange(ANIMATION_COMPLETE, false, true);
                }
            }
        });
        timer.start();
    }
}
