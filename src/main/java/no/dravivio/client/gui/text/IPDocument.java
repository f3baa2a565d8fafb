package no.dravivio.client.gui.text;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import no.dravivio.common.Logger;

/**
 * Document which takes care of what is input or deleted from a GuiIPComponent.
 */
public class IPDocument extends PlainDocument implements KeyListener {
    /**
     * Serialized form identifier; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3157931580393091314L;

    /**
     * Type constant selecting plain IP input, where the slash separator is filtered out of typed
     * text.
     */
    public static final int IP_MASK = 1;

    /**
     * Type constant selecting IP input followed by a netmask after a single slash.
     */
    public static final int IP_NET_MASK = 2;

    /**
     * Holds IP_MASK or IP_NET_MASK; any other value behaves like IP_MASK because only IP_NET_MASK
     * is ever tested.
     */
    private int TYPE;

    private JTextField comp;

    private String ipSeparator;

    private String netSeparator;

    /**
     * Caret position captured on each key press, before the document changes; caret placement
     * after an insert is computed from it.
     */
    private int lastCaretPosition;

    /**
     * Document which checks for correct input to a GuiIPComponent. It can also
     * handle netmask
     * 
     * @param comp
     *            Component using the document.
     * @param TYPE
     *            IPDocument.IP_MASK or IPDocument.IP_NET_MASK
     */
    public IPDocument(JTextField comp, int TYPE) {
        this.comp = comp;
        this.ipSeparator = ".";
        this.netSeparator = "/";
        // The document listens to its own field so keyPressed can record the caret before Swing
        // calls insertString.
        comp.addKeyListener(this);
        this.TYPE = TYPE;
    }

    /**
     * Rebuilds the whole text with the input merged in at offs, dropping every character that is
     * not a digit, a dot or (for IP_NET_MASK) a slash. If the result fails validation, dots are
     * added automatically and it is tested again; if it still fails, the text is left unchanged
     * and a beep sounds.
     */
    public void insertString(int offs, String input, AttributeSet attributes)
            throws BadLocationException {
        // Get the old string
        String ipString = getText(0, getEndPosition().getOffset() - 1);

        // Convert , to . for quick typing
        input = input.replace(',', '.');

        // Initialize phase.
        // Move the old string over to a list, and add the new sring in
        // the right position (input)
        ArrayList list = new ArrayList(input.length() + ipString.length());
        // Merged length before filtering; each index i takes from input inside [offs, offs +
        // input.length()) and from the old text otherwise, so both sources are used up exactly.
        int size = input.length() + ipString.length();
        // Captured before the text is replaced; endPosition - 1 is the old text length, used to
        // tell whether the caret was at the end.
        int endPosition = this.getEndPosition().getOffset();
        int textIndex = 0;
        int textIndex2 = 0;
        int listIndex = 0;
        int inserted = 0;
        for (int i = 0; i < size; i++) {
            // check if we are inside the area where we are pasting the input
            if (i >= offs && i < (offs + input.length())) {
                // check if the character is valid
                if ((Character.isDigit(input.charAt(textIndex)))
                        || (input.substring(textIndex, textIndex + 1)
                                .equals(ipSeparator))
                        || (input.substring(textIndex, textIndex + 1).equals(
                                netSeparator) && this.TYPE == IP_NET_MASK)) {
                    list.add(listIndex, input.substring(textIndex, textIndex + 1));
                    listIndex++;
                    inserted++;
                }
                textIndex++;
            } // not inside the paste area - move over old text as it is
            else {
                // check if old character is valid
                if ((Character.isDigit(ipString.charAt(textIndex2)))
                        || (ipString.substring(textIndex2, textIndex2 + 1)
                                .equals(ipSeparator))
                        || (ipString.substring(textIndex2, textIndex2 + 1)
                                .equals(netSeparator) && this.TYPE == IP_NET_MASK)) {

                    list.add(listIndex, ipString.substring(textIndex2, textIndex2 + 1));
                    listIndex++;
                }
                textIndex2++;
            }
        }
        // Separators from offs to the end are counted before and after the rewrite; the difference
        // shows how many automatic dots landed behind the caret.
        list.trimToSize();

        // algorithm for testing/fixing ip address.
        int separatorsPre = separatorsBefore(offs, list);
        // Test to see if the new string can be in the system
        if (isValidIpString(list)) {
            // remove old ip string
            ipString = new String();

            // make a string from new list
            for (int i = 0; i < list.size(); i++)
                ipString += (String) list.get(i);

            // insert the new string
            super.remove(0, getEndPosition().getOffset() - 1);
            super.insertString(0, ipString, attributes);

            // Counted on the same list as separatorsPre, since the list does not change in this
            // branch, so the correction is zero here.
            int separatorsPost = separatorsBefore(offs, list);
            // set carret to correct position
            // need to figure out where carret should be. Subtract separators
            // before if it moves.
            if (endPosition - 1 != lastCaretPosition) {
                comp.setCaretPosition(lastCaretPosition
                        + (inserted + (separatorsPre - separatorsPost)));
            }
            // Keeps the stored caret in step for a paste of several characters that arrives before
            // the next key press.
            lastCaretPosition += (inserted + (separatorsPre - separatorsPost));

            // Add a zero between dots, if two consecutive occur
            insertZeroBetweenDots(list, attributes);
        } else {
            // try to add ip separators
            list = tryToMakeValidIpString(list);
            // test again
            if (isValidIpString(list)) {
                // remove old ip string
                ipString = new String();

                // make a string from new list
                for (int i = 0; i < list.size(); i++)
                    ipString += (String) list.get(i);

                // insert the new string
                super.remove(0, getEndPosition().getOffset() - 1);
                super.insertString(0, ipString, attributes);

                // The list now holds any dots added by tryToMakeValidIpString, so this count can
                // differ from separatorsPre.
                int separatorsPost = separatorsBefore(offs, list);

                // set carret to correct position
                // need to figure out where carret should be. Subtract
                // separators before if it moves.
                if (endPosition - 1 != lastCaretPosition) {
                    comp.setCaretPosition(lastCaretPosition
                                          + (inserted + (separatorsPost - separatorsPre)));
                }
                lastCaretPosition += (inserted + (separatorsPost - separatorsPre));

                // Add a zero between dots, if two consecutive occur
                insertZeroBetweenDots(list, attributes);
            }
            // could not save the address. play a sound and set carret position
            else {
                // Rejected input leaves the document as it was and puts the caret back where it
                // was at the last key press.
                Toolkit.getDefaultToolkit().beep();
                comp.setCaretPosition(lastCaretPosition);
            }
        }
    }

    /**
     * Puts a "0" before a leading dot and between two consecutive dots, so ".5" becomes "0.5" and
     * "1..2" becomes "1.0.2". It rewrites the document only when something was added.
     */
    public void insertZeroBetweenDots(ArrayList list, AttributeSet attributes) throws BadLocationException {

        // Size is fixed before the loop, so characters pushed past the old end by an insert are
        // not checked.
        int size = list.size();
        int last = 0;
        for (int i = 0; i < size; i++) {
            if (list.get(i).equals(ipSeparator)) {

                // If we're inserting as the first digit, add 0 as first character
                if (i == 0) {
                    list.add(i, "0");
                    last = i + 1;
                }
                // two consecutive dots, add 0 between them
                else if (((String) list.get(i - 1)).equals(ipSeparator)) {
                    list.add(i, "0");
                    last = i;
                }
            }
        }

        // Stays 0 both when nothing was added and when the only addition was at index 1; that
        // second case leaves the document unrewritten.
        if (last != 0) {
            // remove old ip string
            String ipString = new String();

            // make a string from new list
            for (int i = 0; i < list.size(); i++)
                ipString += (String) list.get(i);

            // insert the new string
            super.remove(0, getEndPosition().getOffset() - 1);
            super.insertString(0, ipString, attributes);

            // manipulate the carret position
            if (last == 1) {
                last = 0;
            }
            // Puts the caret just after the added zero, or at 1 when the zero was added at the
            // start.
            comp.setCaretPosition(last + 1);
        }
    }

    /**
     * Counts the number of separators occurring from the given offset to the
     * end of the list.
     * 
     * @param offs
     *            The position of the caret.
     * @param list
     *            The string to search in.
     * @return Returns the number of separators occurring from the given
     *         offset on.
     */
    public int separatorsBefore(int offs, ArrayList list) {

        // Counts from offs to the end; in spite of the name, that means separators after the
        // caret.
        int size = list.size();
        int nrOfDotSeparators = 0;
        int nrOfNetSeparators = 0;

        for (int i = offs; i < size; i++) {
            if (list.get(i).equals(ipSeparator)) {
                nrOfDotSeparators++;
            }
            if (list.get(i).equals(netSeparator)) {
                nrOfNetSeparators++;
            }
        }

        // return the total nr of separators
        return nrOfDotSeparators + nrOfNetSeparators;
    }

    /**
     * This method adds a . when you've reached 3 numbers between to dots.
     * 
     * @param list
     *            The string to test for correctness
     * @return Returns the correct string
     */
    public ArrayList tryToMakeValidIpString(ArrayList list) {

        // Digits in the current group; a fourth digit with no dot in between makes the group too
        // long.
        int groupCount = 0;
        int nrOfDotSeparators = 0;
        int size = list.size();
        boolean isInNetMaskArea = false;

        // count total amount of dot separators in string
        for (int i = 0; i < size; i++) {
            if (list.get(i).equals(ipSeparator)) {
                nrOfDotSeparators++;
            }
        }

        // loop through the list - add the separator if a group gets more
        // than 3 digits
        for (int i = 0, listIndex = 0; i < size; i++, listIndex++) {
            groupCount++;

            if (list.get(listIndex).equals(ipSeparator)) {
                groupCount = 0;
            }

            // true if > 3 digits without separator
            if (groupCount > 3) {
                // if there's less than 3 dot separators
                if (nrOfDotSeparators < 3) {
                    // Adds a dot before the fourth digit: "1234" becomes "123.4".
                    list.add(listIndex, ipSeparator);

                    listIndex++;
                    nrOfDotSeparators++;
                    groupCount = 1;
                }
                // else we have max nr of dot separators. safe to add netmask if
                // needed.
                else if (!isInNetMaskArea && this.TYPE == IP_NET_MASK) {
                    // Once all three dots are present, an overflowing last group is split by a
                    // slash instead; at most one slash is added.
                    list.add(listIndex, netSeparator);
                    listIndex++;
                    isInNetMaskArea = true;
                }
            }
        }
        list.trimToSize();

        return list;
    }

    /**
     * Tests if the string is valid.
     * 
     * @param list
     *            The string to test.
     * @return True if valid, false if not.
     */
    public boolean isValidIpString(ArrayList list) {

        // Accepts partial input: up to four groups of at most three digits and three dots, then
        // optionally one slash followed by at most two digits. Digit values are not checked here,
        // so "999" passes.
        int groupCount = 0;
        int nrOfDotSeparators = 0;
        int size = list.size();
        boolean isInNetMaskArea = false;

        for (int i = 0; i < size; i++) {
            groupCount++;

            // check if dot separator should be allowed, or netmask
            if (list.get(i).equals(netSeparator) || isInNetMaskArea) {
                if (!isInNetMaskArea) {
                    isInNetMaskArea = true;
                    groupCount = 0;
                } else if (list.get(i).equals(ipSeparator) || groupCount > 2
                        || list.get(i).equals(netSeparator) && isInNetMaskArea) {
                    return false;
                }
            } else if (!isInNetMaskArea) {
                // check for ip separators
                if (list.get(i).equals(ipSeparator)) {
                    nrOfDotSeparators++;
                    groupCount = 0;
                }
                // test the 1.2.3.4 string
                if (nrOfDotSeparators > 3 || groupCount > 3) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Replacing a selection applies the change and then rolls back to the previous text if the
     * result is not a valid partial address. Any failure is logged instead of being passed to
     * Swing.
     */
    public void replace(int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        try {
            // text is replaced over a selection
            if (length != 0) {

                // save the old string in case the new one is not valid
                String originalIpString = comp.getText();
                // replace the text, and test if the string is valid
                super.remove(offset, length);
                // The caret sits at offset once the selection is gone.
                lastCaretPosition = offset;
                // Goes through this document's insertString, so the input is filtered and given
                // automatic dots on this path too.
                insertString(offset, text, attrs);

                // test the string ...
                String tmpIpString = comp.getText();

                ArrayList list = new ArrayList(tmpIpString.length());
                for (int i = 0; i < tmpIpString.length(); i++) {
                    list.add(i, tmpIpString.substring(i, i + 1));
                }

                // if string is not ip, restore old ip address
                if (!isValidIpString(list)) {
                    super.remove(0, getEndPosition().getOffset() - 1);
                    super.insertString(0, originalIpString, attrs);
                    // The caret goes back to where it was at the last key press, matching a
                    // rejected insert.
                    comp.setCaretPosition(lastCaretPosition);
                }
            }
            // nothing selected
            else if (length == 0) {
                super.replace(offset, length, text, attrs);
            }
        } catch (Throwable t) {
            Logger.getLogger().error("Could not replace values ", t);
        }

    }

    /**
     * The deletion is simulated on a copy first and applied only when the remainder is still a
     * valid partial address, so for example removing a dot that would join two groups into four
     * digits is refused.
     */
    public void remove(int offs, int len) throws BadLocationException {
        String ipString = comp.getText();
        ArrayList list = new ArrayList(ipString.length());
        int size = offs + len;
        for (int i = 0; i < ipString.length(); i++)
            list.add(i, ipString.substring(i, i + 1));
        list.trimToSize();

        // remove the characters from the list
        for (int i = size - 1; i >= offs; i--)
            list.remove(i);
        list.trimToSize();

        // only remove if the resulting string is still valid
        if (isValidIpString(list)) {
            super.remove(offs, len);
        }
    }

    public void keyPressed(KeyEvent e) {
        // Recorded before Swing applies the key, so insert and replace can work out caret moves
        // relative to it.
        lastCaretPosition = comp.getCaretPosition();

        // Ctrl+Shift with an undefined key code inserts a default address
        if (e.isControlDown() && e.isShiftDown() && e.getKeyCode() == 0) {
            try {
                comp.setCaretPosition(0);
                super.remove(0, getLength());
                // The base class insert skips the filtering in insertString, so the slash is kept
                // even for IP_MASK.
                super.insertString(0, "192.168.0.0/24", null);
            } catch (Throwable t) {
                Logger.getLogger().warn("could not remove text and " +
                                        "insert default ip address",
                                        t);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        // Not used at the moment.
    }

    public void keyTyped(KeyEvent e) {
        // Not used at the moment.
    }
}
