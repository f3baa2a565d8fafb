/*
 * Converts a BookmarkModel to and from XML text kept in the user config under a given file name.
 * Loading fetches the text and parses it with an event handler that adds bookmarks, folders and
 * separators to the model in document order, nesting them through a stack of open folders. Saving
 * walks the model's items, recursing into folders, to build a DOM tree under a bookmarks root,
 * then serialises it and stores it back. loadBookmarks must set the model field before parsing
 * because the inner handler reads it.
 */
package no.dravivio.client.gui.bookmark;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.xml.AxxSimpleXmlParser;
import no.dravivio.common.xml.DocHandler;
import no.dravivio.common.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads bookmarks from and saves them to the XML user config.
 */
public class BookmarkXmlHandler {

    private static final String BOOKMARKS = "bookmarks";
    private static final String BOOKMARK = "bookmark";
    private static final String FOLDER = "folder";
    private static final String SEPARATOR = "separator";
    private static final String NAME = "name";
    private static final String ICON = "icon";
    private static final String ADDRESS = "address";
    private static final String DESCRIPTION = "description";

    private BookmarkModel model;

    private class Handler extends DefaultHandler implements DocHandler {

        /**
         * Open folders, innermost on top; a new item goes into the top folder or, when the stack
         * is empty, into the model's top level.
         */
        private Stack<BookmarkFolder> folders = new Stack<BookmarkFolder>();

        public void startElement(String tag, Map<String, String> h) throws Exception {

            BookmarkFolder parent = (folders.size() > 0) ? folders.peek() : null;
            // Absent attributes come back from the map as null and are passed on as such.
            String name = h.get(NAME);

            // Tags other than bookmark, folder and separator, including the bookmarks root, create
            // nothing.
            if (tag.equals(BOOKMARK)) {

                String icon = h.get(ICON);
                String address = h.get(ADDRESS);
                String desc = h.get(DESCRIPTION);

                Bookmark bookmark = new Bookmark(name, icon, address, desc);
                model.add(parent, bookmark);

            } else if (tag.equals(FOLDER)) {

                BookmarkFolder folder = new BookmarkFolder(name);
                model.add(parent, folder);
                // Pushed after adding, so later elements nest inside it until its end tag pops it;
                // <folder><bookmark/></folder> puts the bookmark in that folder.
                folders.push(folder);

            } else if (tag.equals(SEPARATOR)) {

                model.add(parent, new BookmarkSeparator());

            }
        }

        public void endElement(String tag) throws Exception {
            if (tag.equals(FOLDER)) {
                folders.pop();
            }
        }

        public void text(String text) throws Exception {}
    }

    /**
     * Loads the xml bookmark config file into the model
     * @param file
     * @param model
     * @throws Exception
     *    an exception 
     */
    public void loadBookmarks(String file, BookmarkModel model) throws Exception {
        this.model = model;
        String config = UserMgtUtil.getInstance().getUserConfig(file);
        // With no stored config nothing is added, and the model stays as the caller left it.
        if (config != null) {
            StringReader reader = new StringReader(config);
            AxxSimpleXmlParser parser = new AxxSimpleXmlParser();
            parser.parse(new Handler(), reader);
            reader.close();
        }
    }

    private Element getDOM(Document document, BookmarkModel model) {
        Element root = null;
        try {

            int num = model.size();
            root = document.createElement(BOOKMARKS);
            // Only top-level items are read here; folder contents are written by addFolder, which
            // recurses into nested folders.
            for (int i = 0; i < num; i++) {

                IBookmark item = model.getItem(i);
                if (item instanceof Bookmark) {
                    addBookmark(document, root, (Bookmark) item);
                } else if (item instanceof BookmarkFolder) {
                    addFolder(document, root, (BookmarkFolder) item);
                } else if (item instanceof BookmarkSeparator) {
                    root.appendChild(document.createElement(SEPARATOR));
                }
            }
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to create DOM for a model", t);
        }
        return root;
    }

    private void addFolder(Document document, Element parent, BookmarkFolder folder) {

        Element e = document.createElement(FOLDER);
        int num = folder.getChildrenCount();

        e.setAttribute(NAME, folder.getName());
        for (int i = 0; i < num; i++) {

            IBookmark item = folder.getItem(i);
            if (item instanceof Bookmark) {
                addBookmark(document, e, (Bookmark) item);
            } else if (item instanceof BookmarkFolder) {
                addFolder(document, e, (BookmarkFolder) item);
            } else if (item instanceof BookmarkSeparator) {
                e.appendChild(document.createElement(SEPARATOR));
            }
        }

        // The folder element is attached only after all its children are built.
        parent.appendChild(e);
    }

    private void addBookmark(Document document, Element parent, Bookmark bookmark) {

        Element e = document.createElement(BOOKMARK);

        Address address = bookmark.getAddress();
        // Address and icon are omitted when null, and description when null or empty, so on reload
        // they read back as null. The name is always written.
        if (address != null) {
            e.setAttribute(ADDRESS, address.toString());
        }
        e.setAttribute(NAME, bookmark.getName());
        String icon = bookmark.getIconName();
        if (icon != null) {
            e.setAttribute(ICON, icon);
        }
        String desc = bookmark.getDescription();
        if (desc != null && !desc.equals("")) {
            e.setAttribute(DESCRIPTION, desc);
        }

        parent.appendChild(e);
    }

    public void saveBookmarks(String file, BookmarkModel model)
            throws Throwable {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        // getDOM logs any failure itself and returns whatever root it has built.
        Element root = getDOM(document, model);
        document.appendChild(root);

        StringWriter writer = new StringWriter();
        XmlUtil.saveXml(writer, document);
        // The serialised text replaces the stored config for this file name.
        UserMgtUtil.getInstance().setUserConfig(file, writer.toString());
        writer.close();
    }

}
