/*
 * Holds the translation keys for the management tree window. Each key starts with "$", and
 * ManagementTree passes keys such as STR_MANAGEMENT_TREE to TranslationManager.getString and to
 * its title, toolbar and status bar.
 */
package no.dravivio.client.appl.mgttree;

/**
 * Contains language tokens. The constants are primarily used to avoid
 * typing errors. Some ManagementTrees may not use all the tokens defined.
 */
public interface ManagementTreeConstants {
    /**
     * Also used as the prefix of the docked pane text, which is followed by ": " and the chosen
     * view name.
     */
    public static final String STR_MANAGEMENT_TREE =
            "$ManagementTree.MANAGEMENT_TREE";
    public static final String STR_TREE_VIEW = "$ManagementTree.TREE_VIEW";
    public static final String STR_SET_ACTIVE_NE
        = "$ManagementTree.SET_ACTIVE_NE";
    public static final String STR_SET_ACTIVE_NE_DESCR
        = "$ManagementTree.SET_ACTIVE_NE_DESCR";
    public static final String STR_REFRESH_DESCR
        = "$ManagementTree.REFRESH_DESCR";
    public static final String STR_SELECT_DESCR
        = "$ManagementTree.SELECT_DESCR";
    public static final String STR_STOP_DESCR
        = "$ManagementTree.STOP_DESCR";
    public static final String STR_UP_DESCR
        = "$ManagementTree.UP_DESCR";
    public static final String STR_SELECT_DEFAULT =
        "$ManagementTree.SELECT_DEFAULT";
    public static final String STR_SELECT_DEFAULT_DESCR =
            "$ManagementTree.SELECT_DEFAULT_MNEMONIC";
    public static final String STR_SELECT_DEFAULT_MNEMONIC =
        "$ManagementTree.SELECT_DEFAULT_MNEMONIC";
}
