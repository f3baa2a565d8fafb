package no.dravivio.client.gui;

/**
 * Text that can be searched and replaced. The search methods return the offset found, or -1.
 */
public interface ISearchable {

    /**
     * down picks the direction. wholeWord matches whole words only.
     */
    public int search(String find, boolean down, boolean matchCase, boolean wholeWord) throws Exception;

    /**
     * Repeats the last search from the caret position.
     */
    public int searchNext() throws Exception;

    /**
     * Replaces the next match in the given direction. Returns its offset, or -1.
     */
    public int replace(String find, String replace, boolean down, boolean matchCase, boolean wholeWord) throws Exception;

    /**
     * @return the number of replacements
     */
    public int replaceAll(String find, String replace, boolean matchCase, boolean wholeWord) throws Exception;

    public void setCaretPosition(int position);
}
