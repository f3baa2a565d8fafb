/*
 * Keeps a list of at most eight file names, newest first, and rebuilds the menu items from it
 * after every change, disabling the menu while the list is empty. loadMenu reads the list from a
 * per-application file under the config root and saveMenu writes it back; neither runs on its own,
 * so callers must call them. Choosing an item opens the file through the IFileOperations found in
 * the context, and an IOException from that is shown in an exception dialog.
 */
package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.common.Env;

/**
 * Menu of the files opened last in an application, newest first. Choosing one opens it through
 * the file operations of the application; the list is kept in a local file per application.
 */
public class AxxRecentMenu extends AxxMenu {

    private static final int MAX_FILES = 8;
    private static final String FILES = "files";

    private ApplicationContext context;
    private List<String> files = new ArrayList<String>();

    public AxxRecentMenu(ApplicationContext context) {
        super("$RECENT");
        this.context = context;
        // Starts disabled and empty until loadMenu or addFilename fills the list.
        setEnabled(false);
    }

    private String getFileName() {
        return context.getName() + ".recent.xml";
    }

    /**
     * Puts the file on top of the list.
     */
    public void addFilename(String filename) {
        // Removing first keeps each name once: reopening a listed file moves it to the top instead
        // of adding a duplicate.
        files.remove(filename);
        files.add(0, filename);
        // Trims from the end, so the oldest names fall off; with eight listed, adding a new ninth
        // name drops the one that was eighth.
        while (files.size() > MAX_FILES) {
            files.remove(files.size() - 1);
        }
        buildItems();
    }

    public void loadMenu() {
        Env env = new Env();
        env.loadLocalOrDefault(Client.configRoot + getFileName());
        files.clear();
        List list = env.getList(FILES);
        if (list != null) {
            // Entries past MAX_FILES are ignored and each is turned into a string; a missing list
            // leaves the menu empty and disabled.
            for (int i = 0; i < list.size() && i < MAX_FILES; i++) {
                files.add(String.valueOf(list.get(i)));
            }
        }
        buildItems();
    }

    public void saveMenu() {
        Env env = new Env();
        env.set(FILES, new ArrayList<String>(files));
        env.saveLocal(getFileName());
    }

    private void buildItems() {
        removeAll();
        for (int i = 0; i < files.size(); i++) {
            final String file = files.get(i);
            // Items are numbered from 1 in list order, so the newest file shows as "1 " followed
            // by its name.
            JMenuItem item = new JMenuItem((i + 1) + " " + file);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    IFileOperations ops = context.get(IFileOperations.class);
                    // Without file operations in the context, choosing an item does nothing.
                    if (ops != null) {
                        try {
                            ops.open(file);
                        } catch (IOException ex) {
                            context.showExceptionDialog(file, ex);
                        }
                    }
                }
            });
            add(item);
        }
        setEnabled(!files.isEmpty());
    }
}
