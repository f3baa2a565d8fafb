package no.dravivio.client.gui.text;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import no.dravivio.common.Logger;

/**
 * Document object for TextFormField.
 */
public class UnitMaskDocument extends PlainDocument {
    private static final String spaceChar = " ";

    private String unit = null;
    private JTextField comp;
    private boolean allowNegative;

    /**
     * Constructs a UnitMaskDocument.
     *
     * @param unit Unit to show in text field, if null empty string is used.
     * @param comp Text component to associate with document.
     */
    public UnitMaskDocument(String unit, final JTextField comp) {
        if (unit == null) unit = "";
        this.unit = unit;
        this.comp = comp;
    }

    /**
     * Constructs a UnitMaskDocument.
     *
     * @param comp Text component to associate with document.
     */
    public UnitMaskDocument(final JTextField comp) {
        this("", comp);
    }

    /**
     * Overriden method in PlainDocument class.
     */
    public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
        int nrOfNonDigitChars = 0;
        // The end position sits one past the last character, so subtracting 1 gives the current
        // text length.
        int endPosition = getEndPosition().getOffset() - 1;
        String ipString = getText(0, endPosition);
        ArrayList list = new ArrayList(str.length() + ipString.length());

        // set list pointer to pos where insert takes place.
        int size = str.length() + ipString.length();
        int textIndex = 0;
        int textIndex2 = 0;
        int listIndex = 0;
        // Walks the combined length of old text and new string: positions inside the insert range
        // take characters from str, all others take them from the old text.
        for (int i = 0; i < size; i++) {
            if (i >= offs && i < offs + str.length()) {
                // Only digits are kept from the inserted string; everything else is counted so the
                // caret can be moved back by that many.
                if (Character.isDigit(str.charAt(textIndex)) || (i == 0 && isPassedAsNegative(str))) {
                    // first char can be declared '-' to indicate negative integer.
                    list.add(listIndex, str.substring(textIndex, textIndex + 1));
                    listIndex++;
                } else {
                    nrOfNonDigitChars++;
                }
                textIndex++;
            } else {
                // The last unit.length() characters of the old text are the unit and are skipped,
                // so the unit is never read back in as a value.
                if ((textIndex2 < ipString.length() - unit.length()
                        && Character.isDigit(ipString.charAt(textIndex2)))
                        || (i == 0 && isPassedAsNegative(ipString))) {
                    list.add(listIndex, ipString.substring(textIndex2, textIndex2 + 1));
                    listIndex++;
                }
                textIndex2++;
            }
        }
        list.trimToSize();

        // find index in list pointing to end of numbers.
        int i;
        // Stops at the first character that is not a digit; a leading '-' is let through only at
        // index 0.
        for (i = 0; i < list.size(); i++) {
            if (!Character.isDigit(list.get(i).toString().charAt(0))) {
                if (!(i == 0 && list.get(i).equals("-"))) break;
            }
        }

        // remove units or extra numbers.
        if (i < list.size() && !list.subList(i, list.size()).toString().equals(unit)) {
            // Removes every non-digit entry from index i on, except the last element.
            list.removeAll(list.subList(i, list.size() - 1));
        }

        // append unit.
        list.add(spaceChar);
        for (int j = 0; j < unit.length(); j++) {
            list.add(unit.substring(j, j + 1));
        }

        String valueAndUnit = "";
        for (int j = 0; j < list.size(); j++) {
            valueAndUnit += list.get(j);
        }

        // Replaces the whole text through super, so this override is not re-entered while the
        // rebuilt text is written.
        super.remove(0, getEndPosition().getOffset() - 1);
        super.insertString(0, valueAndUnit, attr);

        // fix cursor position.
        if (offs >= i) {
            comp.setCaretPosition(i);
        } else {
            // Offsets the caret by the non-digit characters that were dropped; for example,
            // inserting "1a2" at offset 0 puts it at 3 - 1 = 2.
            comp.setCaretPosition(offs + str.length() - nrOfNonDigitChars);
        }
    }

    /**
     * Returns full text of component excluding (unit) or without unit and
     * white spaces on either side.
     *
     * @param includeUnit If desired text should include units.
     * @return The text.
     */
    public String getText(boolean includeUnit) {
        int endPos = getEndPosition().getOffset();
        try {
            // If the text is shorter than the unit, it is returned whole rather than cut at a
            // negative offset.
            if (includeUnit || endPos < unit.length()) {
                return getText(0, endPos).trim();
            }
            // Cuts off the unit plus the space put before it by insertString.
            return getText(0, endPos - unit.length() - 1).trim();
        } catch (Throwable e) {
            Logger.getLogger().error("Unable to get text", e);
        }
        return null;
    }

    /**
     * Overriden method in PlainDocument class.
     */
    public void remove(int offs, int len) throws BadLocationException {
        int lastValuePos = getLastValuePos();

        // Pressing backspace on the unit or the space deletes the last digit instead.
        if (offs > lastValuePos && len == 1) {
            offs = lastValuePos - 1;
        } else {
            // A range that reaches past the digits is shortened so the space and unit are never
            // removed.
            len = offs + len > lastValuePos ? (lastValuePos) - offs : len;
        }

        if (len > 0) {
            super.remove(offs, len);
            // An empty insert rebuilds the text so the unit is added back and the caret moved.
            insertString(offs, "", null);
        }
    }

    /**
     * Returns pos of last value character.
     */
    private int getLastValuePos() throws BadLocationException {
        String originalText = getText(0, getLength());
        int lastValuePos = 0;
        boolean found = false;
        for (int i = 0; i < originalText.length() && !found; i++) {
            if (!Character.isDigit(originalText.charAt(i))) {
                if (!(i == 0 && isPassedAsNegative(originalText))) {
                    found = true;
                    lastValuePos = i;
                }
            }
        }
        return lastValuePos;
    }

    /**
     * Sets new unit for document.<br><br>
     *
     * @param unit New unit.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Sets whether or not negative numbers are allowed to
     * be entered in field.
     *
     * @param enable Enables negative numbers when value is true.
     */
    public void setAllowNegative(boolean enable) {
        this.allowNegative = enable;
    }

    /**
     * Checks if first sign from the left is '-'.
     *
     * @param string String to look at.
     * @return true if string has '-' as first character.
     */
    private boolean isPassedAsNegative(String string) {
        // Requires string to be at least one character long.
        return (allowNegative && string.substring(0, 1).equals("-"));
    }
}
