/*
 * Keeps one shared instance that owns two bookmark models, favorites and links. Each model is
 * loaded from its own user config file when the instance is built, and save writes both back.
 * Callers get menus and toolbars built over those models. addToFavorites derives a label for an
 * address and stores it at once, and invokeBookmark turns a stored bookmark back into an address
 * on a target.
 */
package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.renderers.AddressRenderer;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.SingletonRegister;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public class BookmarkManager implements IContextProvider {

    public final static String FAVORITES_CONFIGFILE = "Favorites.xml";
    public final static String LINKS_CONFIGFILE = "Links.xml";

    public final static String OBJECT_PROTOCOL = "object";
    public final static String MAP_PROTOCOL = "map";
    public final static String IM_PROTOCOL = "im";

    /**
     * Fallback icon for getDefaultIcon, loaded once when the class initialises.
     */
    private static final Icon DEF_ICON = ResourceService.getInstance().getImage("16x16/Bookmark.gif");

    private static BookmarkManager instance;
    static {
        // The registered cleanup clears the singleton, so the next create() builds a fresh manager
        // and reloads both files.
        SingletonRegister.getInstance().add(new ICleanUp() {
            public void cleanUp() {
                instance = null;
            }
        });
    }

    /**
     * Builds the singleton only once, and later calls keep the existing instance; getInstance
     * returns null until this has run.
     */
    public static void create() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
    }

    public static BookmarkManager getInstance() {
        return instance;
    }

    private EventListenerList listenerList = new EventListenerList();

    private BookmarkModel favorites;
    private BookmarkModel links;

    private AddressRenderer renderer = new AddressRenderer();

    private ContextStore contextStore = new ContextStore();

    public BookmarkManager() {

        // Ids starting with equipment.moid. take the MOID stored in the environment under
        // EQUIPMENT.MOID and ask a MOIDContext for the rest of the id, so equipment.moid.name is
        // looked up as name. Any other id is answered by Env directly.
        contextStore.addContext("env", new ContextStore() {
            MOIDContext moidContext = new MOIDContext();

            @Override
            public String getContext(String id) {

                String prefix = "equipment.moid.";
                if (id.startsWith(prefix)) {
                    MOID moid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
                    moidContext.setMOID(moid);
                    return moidContext.getContext(id.substring(prefix.length()));
                } else {
                    return Env.getInstance().getContext(id);
                }
            }
        });

        load();
    }

    private void load() {
        favorites = new BookmarkModel(FAVORITES_CONFIGFILE);
        links = new BookmarkModel(LINKS_CONFIGFILE);
    }

    public void save() {
        favorites.save();
        links.save();
    }

    public void addBookmarkChangeListener(BookmarkModelChangeListener l) {
        listenerList.add(BookmarkModelChangeListener.class, l);
    }

    public void removeBookmarkChangeListener(BookmarkModelChangeListener l) {
        listenerList.remove(BookmarkModelChangeListener.class, l);
    }

    public AxxFavoritesMenu getFavoritesMenu(IAddressable addressable) {
        return new AxxFavoritesMenu(favorites, addressable);
    }

    public AxxFavoritesToolbar getFavoritesToolbar(IAddressable addressable) {
        // The toolbar is built over the links model, not over favorites.
        return new AxxFavoritesToolbar(links, addressable);
    }

    public Icon getDefaultIcon(Address address) {
        // The shared renderer is primed with the address and asked for its icon; a null icon falls
        // back to DEF_ICON.
        renderer.setValue(address, false);
        Icon icon = renderer.getIcon();
        if (icon != null) {
            return icon;
        }
        return DEF_ICON;
    }

    public void addToFavorites(Address address) {
        renderer.setValue(address, false);
        String label = renderer.getText();
        String protocol = address.getProtocol();
        // Any failure inside this block, such as an address without a MOID, is swallowed, and the
        // label keeps the value it had reached.
        try {
            // Keeps only the text after the last slash, so a/b/Switch becomes Switch. A map
            // address is then relabelled Map - <object id>. Any protocol other than object or im
            // gets - <object id> appended, and protocol case is ignored.
            int index = label.lastIndexOf('/');
            if (index != -1) {
                label = label.substring(index + 1);
            }

            if (protocol.equalsIgnoreCase(MAP_PROTOCOL)) {
                label = "Map - " + address.getMOID().getObjectId().getId();
            } else if (!protocol.equalsIgnoreCase(OBJECT_PROTOCOL)
                    && !protocol.equalsIgnoreCase(IM_PROTOCOL)) {
                label = label + " - " + address.getMOID().getObjectId().getId();
            }
        } catch (Throwable t) {}

        // The bookmark gets no icon or description; it is appended at top level and the favorites
        // file is written at once.
        Bookmark bookmark = new Bookmark(label, null, address.toString(), null);
        favorites.add(bookmark);
        favorites.save();
    }

    public BookmarkModel getFavoritesModel() {
        return favorites;
    }

    public BookmarkModel getLinksModel() {
        return links;
    }

    public String getContext(String id) {
        return contextStore.getContext(id);
    }

    public static void invokeBookmark(Bookmark bookmark, IAddressable addressable) {
        try {
            Address address = bookmark.getAddress();
            if (address != null) {
                String addressText = bookmark.getAddress().toString();
                // The stored text goes through CommandManager.resolveContext with the singleton as
                // context provider before a new Address is built and handed to the target.
                addressText = CommandManager.resolveContext(addressText, getInstance());
                addressable.setAddress(new Address(addressText));
            } else {
                Desktop.getInstance().showMessageDialog("The favorite has no address");
            }
        } catch (Throwable t) {
            // A failure while resolving or navigating is logged with its cause and shown to the
            // user as a generic error dialog.
            String msg = "The page cannot be displayed";
            Logger.getLogger().error(msg, t);
            Desktop.getInstance().showErrorDialog(msg + ".\nSee the log for more details.");
        }
    }

}
