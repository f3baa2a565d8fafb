package no.dravivio.client.gui.text;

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
 * This also handles subnets
 */
public class IPSubnetDocument extends PlainDocument implements KeyListener {

    private JTextField comp;

    private String ipSeparator;

    private String netSeparator;

    /**
     * Text of the last pressed key, as given by KeyEvent.getKeyText.
     */
    private String lastPressedKey;

    /**
     * Caret at the last key press or removal; after an insert the caret is placed relative to it,
     * plus the change in text length.
     */
    private int lastCaretPosition;

    /**
     * Text length at the same moment, so that caret + (new length - this) skips over added dots
     * and padding.
     */
    private int originalLengthOfText;

    /**
     * Document which checks for correct input to a IPGuiComponent. It can also
     * handle subnet
     * 
     * @param comp
     *            Component using the document.
     */
    public IPSubnetDocument(JTextField comp) {
        this.comp = comp;
        this.ipSeparator = ".";
        this.netSeparator = "/";
        comp.addKeyListener(this);
    }

    /**
     * Merges the input into the filtered old text (digits, dots and slashes only), validates it,
     * adds dots automatically when needed, and pads the slash as " / ". Input that would result in
     * more than one slash is ignored.
     */
    public void insertString(int offs, String input, AttributeSet attributes)
            throws BadLocationException {
        // Get the old string
        String ipString = getText(0, getEndPosition().getOffset() - 1);

        // Convert , to . for quick typing
        input = input.replace(',', '.');

        // Initialize phase.
        // Move the old string over to a list, and add the new sring in
        // the right position
        ArrayList list = new ArrayList(input.length() + ipString.length());
        // Slashes from the old text and the input are both counted, so typing a second slash is
        // rejected even when the old one sits elsewhere.
        int nrOfNetSeparators = 0;
        int size = input.length() + ipString.length();
        int textIndex = 0;
        int textIndex2 = 0;
        // Old padding spaces fail the filter and are dropped, so the rebuilt text only ever
        // contains the padding added below.
        for (int i = 0, listIndex = 0; i < size; i++) {
            // check if we are outside the area where we are pasting the input
            if (i < offs || i >= (offs + input.length())) {

                // check if old character is valid
                if ((Character.isDigit(ipString.charAt(textIndex2)))
                        || (ipString.substring(textIndex2, textIndex2 + 1)
                                .equals(ipSeparator))
                        || (ipString.substring(textIndex2, textIndex2 + 1).equals(
                                netSeparator))) {
                    if (ipString.substring(textIndex2, textIndex2 + 1).equals(
                            netSeparator)) {
                        nrOfNetSeparators++;
                    }
                    list.add(listIndex, ipString.substring(textIndex2, textIndex2 + 1));
                    listIndex++;
                }
                textIndex2++;
            } // inside the paste area - test the character
            else {
                // check if the character is valid
                if ((Character.isDigit(input.charAt(textIndex)))
                        || (input.substring(textIndex, textIndex + 1)
                                .equals(ipSeparator))
                        || (input.substring(textIndex, textIndex + 1).equals(
                                netSeparator))) {
                    if (input.substring(textIndex, textIndex + 1).equals(
                            netSeparator)) {
                        nrOfNetSeparators++;
                    }

                    list.add(listIndex, input.substring(textIndex, textIndex + 1));
                    listIndex++;
                }
                textIndex++;
            }
        }
        list.trimToSize();

        // more than one slash is never accepted
        if (nrOfNetSeparators <= 1) {

            // get the position of the subnet separator
            int netSeparatorIndex = list.indexOf(netSeparator);

            // Test to see if the new string can be in the system
            if (isValidIpAndSubnetString(list)) {
                // add some padding around the slash
                if (netSeparatorIndex != -1) {
                    // The space after the slash is added first so that netSeparatorIndex still
                    // points at the slash when the space before it is added.
                    list.add(netSeparatorIndex + 1, " ");
                    list.add(netSeparatorIndex, " ");
                    list.trimToSize();
                }

                // remove old ip string
                ipString = new String();

                // make a string from new list
                for (int i = 0; i < list.size(); i++)
                    ipString += (String) list.get(i);

                // insert the new string
                super.remove(0, getEndPosition().getOffset() - 1);
                super.insertString(0, ipString, attributes);
            }
            // could not save the address. try to add separators to it.
            else {
                // see what can be added to get correct string
                list = tryToMakeValidIpString(list);

                // check for new subnet position
                netSeparatorIndex = list.indexOf(netSeparator);

                // test again
                if (isValidIpAndSubnetString(list)) {
                    // add some padding around the slash
                    if (netSeparatorIndex != -1) {
                        list.add(netSeparatorIndex + 1, " ");
                        list.add(netSeparatorIndex, " ");
                        list.trimToSize();
                    }

                    // remove old ip string
                    ipString = new String();

                    // make a string from new list
                    for (int i = 0; i < list.size(); i++)
                        ipString += (String) list.get(i);

                    // insert the new string
                    super.remove(0, getEndPosition().getOffset() - 1);
                    super.insertString(0, ipString, attributes);
                }
            }
            // Moves the caret by the net growth of the text; for "192168" followed by typing "1"
            // with the caret at 6, the text becomes "192.1681"→"192.168.1", so the caret ends at 6
            // + (9 - 6) = 9. This also runs when nothing was inserted, so the caret still moves.
            comp.setCaretPosition(lastCaretPosition
                    + (comp.getText().length() - originalLengthOfText));
        }
    }

    /**
     * This method adds a . when you've reached 3 numbers between to dots.
     * It also adds / when the IP section is OK.
     * 
     * @param list
     *            The string to test for correctness
     * @return Returns the correct string
     */
    protected ArrayList tryToMakeValidIpString(ArrayList list) {
        int groupCount = 0;
        int nrOfDotSeparators = 0;
        int nrOfNetSeparators = 0;
        boolean isInSubnetArea = false;

        // count total amount of dot and net separators in string
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(ipSeparator))
                nrOfDotSeparators++;

            if (list.get(i).equals(netSeparator))
                nrOfNetSeparators++;
        }

        // loop through the list - add the separator if a group gets more
        // than 3 digits
        for (int i = 0; i < list.size(); i++) {
            // Counts every character, slashes included, as part of the group; the dot check then
            // resets the count.
            groupCount++;

            if (list.get(i).equals(ipSeparator)) {
                groupCount = 0;
            }

            // true if > 3 digits without separator
            if (groupCount > 3) {
                // if there's less than 3 dot separators
                if (nrOfDotSeparators < 3) {
                    // The loop reads list.size() live, so characters added here are included in
                    // later passes; i skips past the added dot.
                    list.add(i, ipSeparator);
                    i++;
                    nrOfDotSeparators++;
                    groupCount = 1;
                }
                // else we have max nr of dot separators. safe to add netmask if
                // needed.
                else if (nrOfDotSeparators >= 3 && !isInSubnetArea) {
                    if (nrOfNetSeparators < 1) {
                        list.add(i, netSeparator);
                        i++;
                        groupCount = 1;
                    } else {
                        groupCount = 0;
                    }
                    // The dot count is reset so that the subnet part after the slash can get its
                    // own three automatic dots.
                    nrOfDotSeparators = 0;
                    isInSubnetArea = true;
                }
            } else if (list.get(i).equals(netSeparator) && !isInSubnetArea) {
                nrOfDotSeparators = 0;
                groupCount = 0;
                isInSubnetArea = true;
            }
        }

        list.trimToSize();

        return list;
    }

    /**
     * Tests if the string is valid IP or subnet.
     * 
     * @param list
     *            The string to test.
     * @return True if valid, false if not.
     */
    protected boolean isValidIpAndSubnetString(ArrayList list) {
        // Accepts an address prefix of at most four groups of three digits; at a slash the rest is
        // checked recursively, so the subnet has the same shape.
        int groupCount = 0;
        int nrOfDotSeparators = 0;
        int size = list.size();

        // remove any padding around the slash.
        for (int j = size - 1; j > 0; j--) {
            if (list.get(j).equals(" ")) {
                list.remove(j);
                size--;
            }
        }

        for (int i = 0; i < size; i++) {
            groupCount++;

            // check for ip separators
            if (list.get(i).equals(ipSeparator)) {
                nrOfDotSeparators++;

                // reset group count
                groupCount = 0;

            }

            // if we've found a subnet separator, test the subnet string
            if (list.get(i).equals(netSeparator)) {
                // new list without the ipadress
                ArrayList subList = new ArrayList(list.subList(i + 1, list.size()));

                // A valid tail ends the check as valid; an invalid tail does not, and the scan
                // carries on with the slash counted as a group character.
                if (isValidIpAndSubnetString(subList)) {
                    return true;
                }
            }

            // test the 1.2.3.4/ string
            if (nrOfDotSeparators > 3 || groupCount > 3) {
                return false;
            }
        }

        return true;
    }

    /**
     * This methods tests the final string.
     * 
     * @return True if the string is IP and subnet, false if not.
     */
    public boolean isValid() {
        // Checks the complete text, which must be four IP octets and four subnet octets, unlike
        // the check for partial input that runs while typing.
        try {
            // get string
            String ipAddress = getText(0, getEndPosition().getOffset() - 1);

            // validate it
            return isValidFinalString(ipAddress);

        } catch (Throwable t) {
            Logger.getLogger().error("Could not get the ip adress to validate" + t);
        }

        return false;
    }

    /**
     * This method takes a string of the form <b>a.b.c.d/xxxx.yyyy.zzzz.kkkk</b>
     * and verifies if this string includes correct ip number s and a netmask or
     * not. <b>Spaces are stripped off</b> Both the whole string.
     * <i>"203.0.113.130/24.34.67.0"</i> and digit by digit separated by white
     * spaces <i>"203.0.113.130 / 24.34.67.0"</i>.
     * 
     * @param address
     *            The ip/netmask string to validate.
     * @return true if the ip adress is valid. false if not valid.
     */
    protected boolean isValidFinalString(String address) {
        boolean error = false;

        if (address == null) {
            error = true;
        } else {
            // More than one slash gives more than two fields, so it fails the fields.length == 2
            // test below.
            String[] fields = address.split("/"); // split around the "/"

            // split the ip part on ., note that "." is escaped.
            String[] ipTokens = fields[0].split("\\.");
            // split the subnet part.
            String[] subnetTokens = new String[0];
            if (fields.length > 1) {
                // split on ., note that "." is escaped.
                subnetTokens = fields[1].split("\\.");
                // strip off any leading/trailing whitespace.
                subnetTokens[0] = subnetTokens[0].trim();
            }

            // strip off any leading/trailing whitespace.
            ipTokens[ipTokens.length - 1] = ipTokens[ipTokens.length - 1].trim();

            // loop through and check.
            if (fields.length == 2) {
                if (ipTokens == null || ipTokens.length != 4 || subnetTokens == null || subnetTokens.length != 4) {
                    error = true;
                } else {
                    for (int i = 0; i < 4 && !error; i++) {
                        try {
                            int currentIpInt = Integer.parseInt(ipTokens[i]);
                            int currentSubnetInt = Integer.parseInt(subnetTokens[i]);

                            // each number must be in the range 0-255
                            if (currentIpInt < 0 || currentIpInt > 255 || currentSubnetInt < 0 || currentSubnetInt > 255) {
                                error = true;
                            }
                        } catch (NumberFormatException nfe) {
                            error = true;
                        }
                    }
                }
            } else {
                error = true;
            }
        }
        return !error;
    }

    public void remove(int offs, int len) throws BadLocationException {
        String text = this.getText(offs, len);

        // removing a space adjacent to the slash, or the slash itself,
        // removes the slash together with its padding
        if (len == 1) {
            if (text.equals(" ")) {
                if (this.getText(offs + 1, len).equals(netSeparator)) {
                    len += 2;
                } else if (this.getText(offs - 1, len).equals(netSeparator)) {
                    len += 2;
                    offs -= 2;
                }
            } else if (text.equals(netSeparator)) {
                len += 2;
                // Starts at the leading space before the slash.
                offs -= 1;
            }
        }

        // save old string
        String ipString = getText(0, getEndPosition().getOffset() - 1);

        // remove text from document
        super.remove(offs, len);

        // get new string and save it in a list
        String ipStringNew = getText(0, getEndPosition().getOffset() - 1);

        // move the new text over and test it
        ArrayList list = new ArrayList(ipStringNew.length());
        for (int i = 0; i < ipStringNew.length(); i++)
            list.add(i, ipStringNew.substring(i, i + 1));

        if (!isValidIpAndSubnetString(list)) {
            super.remove(0, getEndPosition().getOffset() - 1);
            // Goes through this class's insertString, so the restored text is filtered and padded
            // again.
            insertString(0, ipString, null);
        } else {
            // get the return position of the carret
            int caret = comp.getCaretPosition();
            lastCaretPosition = caret;
            originalLengthOfText = getText(0, getEndPosition().getOffset() - 1).length();

            // call insertString
            insertString(caret, "", null);
        }
    }

    public void keyPressed(KeyEvent e) {
        lastPressedKey = KeyEvent.getKeyText(e.getKeyCode());

        lastCaretPosition = comp.getCaretPosition();

        originalLengthOfText = comp.getText().length();
    }

    public void keyReleased(KeyEvent e) {
        // Not used at the moment.
    }

    public void keyTyped(KeyEvent e) {
        // Not used at the moment.
    }
}
