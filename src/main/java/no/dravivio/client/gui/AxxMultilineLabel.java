/*
 * Keeps a horizontal alignment and applies it as the paragraph alignment of the whole styled text
 * each time the alignment or the text changes, so text set later still gets the alignment chosen
 * before it.
 */
package no.dravivio.client.gui;

import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import no.dravivio.client.gui.text.AxxWordwrapLabel;

/**
 * Word wrapping label whose lines can be centred or right aligned.
 */
public class AxxMultilineLabel extends AxxWordwrapLabel {

    /**
     * A SwingConstants value; any value other than CENTER or RIGHT is applied as left alignment.
     */
    private int alignment = SwingConstants.LEFT;

    /**
     * @param opaque whether the label paints its background.
     */
    public AxxMultilineLabel(boolean opaque) {
        super();
        setOpaque(opaque);
    }

    public void setHorizontalAlignment(int alignment) {
        this.alignment = alignment;
        applyAlignment();
    }

    public void setText(String text) {
        // The alignment is applied again after the text is set so that the new text gets it too.
        super.setText(text);
        applyAlignment();
    }

    private void applyAlignment() {
        StyledDocument doc = getStyledDocument();
        // With no document there is nothing to align; the stored alignment is applied on the next
        // setText or setHorizontalAlignment.
        if (doc == null) {
            return;
        }
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrs, alignment == SwingConstants.CENTER ? StyleConstants.ALIGN_CENTER
                                    : alignment == SwingConstants.RIGHT ? StyleConstants.ALIGN_RIGHT
                                    : StyleConstants.ALIGN_LEFT);
        // The false flag merges the alignment into the existing paragraph attributes instead of
        // replacing them, so other paragraph styles are kept.
        doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
    }
}
