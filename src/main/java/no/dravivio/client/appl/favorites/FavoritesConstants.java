/*
 * Resource keys for the favorites texts. Each value is "$Favorites." followed by the constant's
 * name without the STR_ prefix, so STR_LINKS maps to "$Favorites.LINKS". Classes that implement
 * this interface use the keys unqualified. For example, FavoritesTreeModel uses STR_FAVORITES and
 * STR_LINKS as the labels of its two top nodes, and STR_UNABLE_TO_PASTE and STR_UNABLE_TO_ADD as
 * logged error messages.
 */
package no.dravivio.client.appl.favorites;

/**
 * Constants for the tree Favorites.
 */
public interface FavoritesConstants {

    static public final String STR_ADD_TO_FAVORITES = "$Favorites.ADD_TO_FAVORITES";
    static public final String STR_ORGANIZE_FAVORITES = "$Favorites.ORGANIZE_FAVORITES";
    /**
     * Action keys come in families that share a base name with suffixes _DESCR, _MNEMONIC and
     * sometimes _HOT_KEY. ADD_FAVORITE and GENERALIZE have all four, while ADD_FOLDER and
     * ADD_SEPARATOR have no hot key.
     */
    static public final String STR_ADD_FAVORITE = "$Favorites.ADD_FAVORITE";
    static public final String STR_ADD_FAVORITE_DESCR = "$Favorites.ADD_FAVORITE_DESCR";
    static public final String STR_ADD_FAVORITE_MNEMONIC = "$Favorites.ADD_FAVORITE_MNEMONIC";
    static public final String STR_ADD_FAVORITE_HOT_KEY = "$Favorites.ADD_FAVORITE_HOT_KEY";
    static public final String STR_ADD_FOLDER = "$Favorites.ADD_FOLDER";
    static public final String STR_ADD_FOLDER_DESCR = "$Favorites.ADD_FOLDER_DESCR";
    static public final String STR_ADD_FOLDER_MNEMONIC = "$Favorites.ADD_FOLDER_MNEMONIC";
    static public final String STR_ADD_SEPARATOR = "$Favorites.ADD_SEPARATOR";
    static public final String STR_ADD_SEPARATOR_DESCR = "$Favorites.ADD_SEPARATOR_DESCR";
    static public final String STR_ADD_SEPARATOR_MNEMONIC = "$Favorites.ADD_SEPARATOR_MNEMONIC";
    static public final String STR_GENERALIZE = "$Favorites.GENERALIZE";
    static public final String STR_GENERALIZE_DESCR = "$Favorites.GENERALIZE_DESCR";
    static public final String STR_GENERALIZE_MNEMONIC = "$Favorites.GENERALIZE_MNEMONIC";
    static public final String STR_GENERALIZE_HOT_KEY = "$Favorites.GENERALIZE_HOT_KEY";
	static public final String STR_COULD_NOT_GENERALIZE = "$Favorites.COULD_NOT_GENERALIZE";
	static public final String STR_NR_OF_GENERALIZATIONS = "$Favorites.NR_OF_GENERALIZATIONS";
	static public final String STR_UNABLE_TO_GENERALIZE = "$Favorites.UNABLE_TO_GENERALIZE";
	static public final String STR_NO_RULES_DEFINED = "$Favorites.NO_RULES_DEFINED";
    static public final String STR_CLICK_TO_EDIT = "$Favorites.CLICK_TO_EDIT";
    static public final String STR_CREATE = "$Favorites.CREATE";
    static public final String STR_FAVORITES = "$Favorites.FAVORITES";
    static public final String STR_LINKS = "$Favorites.LINKS";
    static public final String STR_UNABLE_TO_PASTE = "$Favorites.UNABLE_TO_PASTE";
    static public final String STR_UNABLE_TO_ADD = "$Favorites.UNABLE_TO_ADD";
}
