// Stand-in for the JDK-on-Windows file chooser UI, written for this project from its callers;
// not the JDK class. Outside Windows it is the basic file chooser UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Unlike the JDK class, this adds no Windows-style controls.
 */
public class WindowsFileChooserUI extends BasicFileChooserUI {

    public WindowsFileChooserUI(JFileChooser filechooser) {
        super(filechooser);
    }
}
