package no.dravivio.client.gui.file;

import javax.swing.JFileChooser;

/**
 * File chooser browsing a virtual file system view.
 */
public class AxxVirtualFileChooser extends JFileChooser {

    public AxxVirtualFileChooser(AxxVirtualFileSystemView systemView) {
        // The view supplies the roots, children, parents and names for virtual files.
        super(systemView);
    }
}
