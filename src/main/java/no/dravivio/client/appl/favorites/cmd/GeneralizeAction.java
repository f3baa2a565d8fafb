/*
 * Rewrites the selected bookmark's address by applying regex rules from the "bookmark.rules"
 * environment list, then reports how many rules changed it. Each rule's "in" pattern and "out"
 * replacement run on the output of the previous rule. Any Throwable, such as a bad pattern, is
 * logged and shown as an error dialog.
 */
package no.dravivio.client.appl.favorites.cmd;

import java.util.ArrayList;

import no.dravivio.client.appl.favorites.FavoritesConstants;
import no.dravivio.client.appl.favorites.FavoritesTreeModel;
import no.dravivio.client.appl.favorites.OrganizeFavorites;
import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;

public class GeneralizeAction
        extends AxxAction
        implements FavoritesConstants {
    private static final long serialVersionUID = -935029136486576176L;
    private TranslationManager trsmgr = TranslationManager.getInstance();

    public GeneralizeAction() {
        super("Generalize", "$Favorites.GENERALIZE", "20x20/GeneralizeBookmark.gif", 
                "$Favorites.GENERALIZE_DESCR", "$Favorites.GENERALIZE_HOT_KEY", 
                "$Favorites.GENERALIZE_MNEMONIC");
    }

    /**
     * The cast to BookmarkTreeNode relies on updateActions enabling this action only when a
     * bookmark is selected.
     */
    public AxxResult execute(AxxParam param) {
        OrganizeFavorites app = (OrganizeFavorites)appContext.getDesktopWindow();
        AxxTree tree = appContext.get(AxxTree.class);
        BookmarkTreeNode node = (BookmarkTreeNode)tree.getSelectedNode();
        Bookmark bookmark = node.getBookmark();
        Address address = bookmark.getAddress();

        try {
            // When the bookmark has no address, nothing changes and no dialog appears.
            if (address != null) {
                ArrayList rules = Env.getInstance().getList("bookmark.rules");

                if ((rules != null) && (rules.size() > 0)) {
                    String adr = address.toString();
                    int num = rules.size();
                    int changes = 0;

                    // Apply each configured regex rewrite rule in turn
                    for (int i = 0; i < num; i++) {
                        Env rule = (Env)rules.get(i);
                        String regex = rule.getString("in");
                        String out = rule.getString("out");
                        // replaceAll treats "in" as a regex and "out" as a replacement in which
                        // group references are expanded.
                        String replaced = adr.replaceAll(regex, out);

                        // Only rules that changed the text are counted; with three rules of which
                        // the first and third match, changes is 2.
                        if (!replaced.equals(adr)) {
                            changes++;
                        }

                        adr = replaced;
                    }
                    // The address is replaced and the model marked edited even when changes is 0;
                    // the text is then the same as before.
                    bookmark.setAddress(new Address(adr));

                    // Showing the current panel again displays the rewritten address.
                    app.showPanel(app.getPanel());
                    ((FavoritesTreeModel)tree.getModel()).setEdited(true);

                    if (changes == 0) {
                        appContext.showMessageDialog("$Favorites.COULD_NOT_GENERALIZE");
                    } else {
                        // The count fills the message, and "rule" is used only when exactly one
                        // rule changed the address.
                        appContext.showMessageDialog(trsmgr.getFormattedString("$Favorites.NR_OF_GENERALIZATIONS", 
                                new Object[] {new Integer(changes), changes==1?"rule":"rules"}));
                    }
                } else {
                    appContext.showMessageDialog(trsmgr.getString("$Favorites.UNABLE_TO_GENERALIZE")+"\n"+
                            trsmgr.getString("$Favorites.NO_RULES_DEFINED"));
                }
            }
        } catch (Throwable t) {
            // The message is logged with the Throwable, and the dialog adds a pointer to the log.
            String msg = trsmgr.getString("$Favorites.UNABLE_TO_GENERALIZE");
            Logger.getLogger().error(msg, t);
            appContext.showErrorDialog(msg+"\n"+trsmgr.getString("$SEE_LOG_FOR_MORE_DETAILS"));
        }

        return null;
    }
}
