/*
 * Extends the Motif file chooser UI for a DBbrowserFileChooser browsing DBbrowser folders. A
 * double-click press in the directory list records the entry and starts loading a
 * DBbrowserFolder's children through the file system view. The double-click handler then reads
 * that recorded entry to decide between entering, going to the parent or approving. Enter in the
 * path field jumps to one of the view's graph, image or template roots. A property listener keeps
 * the name and path fields, both lists and the accessory panel in step with the chooser. The
 * approve action sets DBbrowserFile selections on the chooser itself.
 */
package no.dravivio.client.appl.dbbrowser.file;

import com.sun.java.swing.plaf.motif.MotifFileChooserUI;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import no.dravivio.common.Logger;

public class DBbrowserMotifFileChooserUI extends MotifFileChooserUI implements IDBbrowserFileChooserUI  {

	private static Logger log = Logger.getLogger();

	protected Action approveSelectionAction = new ApproveSelectionAction();
    /**
     * Accessory panel sizes: PREF_ACC_SIZE and MAX_SIZE apply while an accessory is present, and
     * ZERO_ACC_SIZE (1x1) collapses the panel when none is set.
     */
    protected static final Dimension PREF_ACC_SIZE = new Dimension(10, 10);
    protected static final Dimension ZERO_ACC_SIZE = new Dimension(1, 1);
    protected static final Dimension MAX_SIZE = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);

	/**
	 * Entry under the last double-click press in the directory list; mouseListListenerAction sets
	 * it, and DoubleClickListener reads it and resets it to null.
	 */
	public Object lastSelectedFolder = null;
	public DBbrowserFolder lastSelectedDBbrowserFolder = null;

	protected DBbrowserFileChooser chooser = null;
	protected DBbrowserFileSystemView systemView = null;

	/**
	 * Runs on the press of a double click. AWT delivers the press before the click, so
	 * lastSelectedFolder is already set when the double-click handler's mouseClicked reads it.
	 */
	protected MouseListener listMouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			if (e.getClickCount() >= 2)
				mouseListListenerAction(e);
		}
	};

	/**
	 * Navigates only when the text equals the absolute path of the graph, image or template root,
	 * ignoring case. For example, "c:\data\graphs" matches a graph root of "C:\Data\Graphs", while
	 * any other text leaves the directory unchanged.
	 */
	protected ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
   			String pathValue = new String(pathField.getText());
			log.info("PathField: " + pathValue);
		    if(pathValue!=null && pathValue.length()>0) {

				log.info("GraphName: "+ ((systemView.graphRoot != null) ? systemView.graphRoot.getAbsolutePath() : null));
				log.info("ImageName: "+ ((systemView.imageRoot != null) ? systemView.imageRoot.getAbsolutePath() : null));
				log.info("TemplateName: "+ ((systemView.templateRoot != null) ? systemView.templateRoot.getAbsolutePath() : null));

		    	if (systemView.graphRoot != null && pathValue.equalsIgnoreCase(systemView.graphRoot.getAbsolutePath()))
		    		chooser.setCurrentDirectory(systemView.graphRoot);
		    	else if (systemView.imageRoot != null && pathValue.equalsIgnoreCase(systemView.imageRoot.getAbsolutePath()))
		    		chooser.setCurrentDirectory(systemView.imageRoot);
		    	else if (systemView.templateRoot != null && pathValue.equalsIgnoreCase(systemView.templateRoot.getAbsolutePath()))
		    		chooser.setCurrentDirectory(systemView.templateRoot);
				// Cleared whenever the field holds text, even when no root matched.
				lastSelectedDBbrowserFolder = null;
			}
		}
	};

	public DBbrowserMotifFileChooserUI(DBbrowserFileChooser filechooser) {
		super(filechooser);
		chooser = filechooser;
		// The cast requires the chooser's FileSystemView to be a DBbrowserFileSystemView.
		systemView = (DBbrowserFileSystemView)chooser.getFileSystemView();
	}

	/**
	 * Must run after installComponents has created directoryList and pathField; neither the
	 * constructor nor installUI here calls it.
	 */
	public void installDBbrowserListeners() {
		directoryList.addMouseListener(listMouseListener);
		pathField.addActionListener(actionListener);
	}

	protected void mouseListListenerAction(MouseEvent e) {
		JList data = (JList)e.getSource();
		int index = data.locationToIndex(e.getPoint());
		Object clicked = data.getModel().getElementAt(index);

		if (clicked != null && clicked instanceof DBbrowserFolder) {
			lastSelectedDBbrowserFolder = (DBbrowserFolder)clicked;

			// Loading starts only when the children are stale and no load is running, so repeated
			// double clicks during a load do not start a second build.
			if (!lastSelectedDBbrowserFolder.isChildrenValid() && !lastSelectedDBbrowserFolder.isBuildingData()) {
				systemView.buildData(lastSelectedDBbrowserFolder, chooser);
			}
		}

		// Recorded even when the entry is not a DBbrowserFolder, such as the ".." entry that
		// DoubleClickListener checks.
		lastSelectedFolder = clicked;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}

	public void installComponents(JFileChooser fc) {
		super.installComponents(fc);
	}


	public static ComponentUI createUI(JComponent c) {
		return new DBbrowserMotifFileChooserUI((DBbrowserFileChooser)c);
	}

    // Refresh the view
    public void rescanCurrentDirectory(JFileChooser fc) {
        // Only revalidates the model's cached listing; nothing else in the view is rebuilt.
        getModel().validateFileCache();
    }

    /**
     * Returns the display name of a file.
     * @param file relevant file.
     * @return name of file (only name or full path).
     */
    protected String fileNameString(File file) {
        if (file == null) {
            return null;
        } else {
            JFileChooser fc = getFileChooser();
            // In directories-only mode the full path is shown, otherwise just the name.
            if ((fc.isDirectorySelectionEnabled() && !fc.isFileSelectionEnabled())) {
                return file.getPath();
            } else {
                return file.getName();
            }
        }
    }
    
    /**
     * Builds a string of file names, quoted when there are several.
     * @param files array of relevant files
     * @return string representation of file names.
     */
    protected String fileNameString(Object[] files) {
        // Two files a.txt and b.txt give "a.txt" "b.txt", each quoted and separated by a space.
        // One file gives a.txt unquoted, and a null or empty array gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; files != null && i < files.length; i++) {
            if (i > 0) {
                buf.append(" ");
            }
            if (files.length > 1) {
                buf.append("\"");
            }
            buf.append(fileNameString((File) files[i]));
            if (files.length > 1) {
                buf.append("\"");
            }
        }
        return buf.toString();
    }
    
	/**
	 * Updates the text field and file list depending on the property
	 * that changed.
	 */
	public PropertyChangeListener createPropertyChangeListener(
							final JFileChooser fc) {

		return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
					File f = (File) e.getNewValue();

					// A null new selection falls back to the file list's current selection for the
					// name field.
					if (f != null) {
						setFileName(getFileChooser().getName(f));
						fileList.setSelectedValue(f, true);
					} else {
						File newFile = fileList.getSelectedValue();
						if (newFile != null) {
								setFileName(getFileChooser().getName(newFile));
						}
					}

				} else if (prop.equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
					File[] files = (File[]) e.getNewValue();
					JFileChooser fc = getFileChooser();
                    // Names are shown when several files are selected, when directories may be
                    // selected, or when the single file is not a directory. A lone directory in
                    // files-only mode falls back to the list selection under the same test;
                    // otherwise the field is left as it was.
                    if (files != null && files.length > 0 &&
                        (files.length > 1 || fc.isDirectorySelectionEnabled() || !files[0].isDirectory())) {
						setFileName(fileNameString(files));
					} else {
						Object[] newFiles = fileList.getSelectedValues();
	                    if (newFiles != null && newFiles.length > 0 &&
	                        (newFiles.length > 1 || fc.isDirectorySelectionEnabled() ||
	                            !((File)newFiles[0]).isDirectory())) {
	                        setFileName(fileNameString(newFiles));
						}
					}
                } else if (prop.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)) {
                    log.info("DIRECTORY_CHANGED_PROPERTY was called");
                    // Both lists are about to show the new directory's entries, so any old
                    // selection is dropped first.
                    directoryList.clearSelection();
                    directoryList.getSelectionModel().removeSelectionInterval(0, 0);
                    fileList.clearSelection();
                    fileList.getSelectionModel().removeSelectionInterval(0, 0);
                    File currentDirectory = getFileChooser().getCurrentDirectory();
                    
                    if (currentDirectory != null) {
                      try {
                          log.info("File (e) value was: " + e.getNewValue());
                        // Shows the canonical path of the new value; if resolving it throws
                        // IOException, the absolute path is shown instead.
                        setDirectoryName(((File)e.getNewValue()).getCanonicalPath());
                      }
                      catch (IOException ioe) {
                          log.info("Got an IOException\n" + ioe.toString());
                          setDirectoryName(((File)e.getNewValue()).getAbsolutePath());
                      }					  
                      // With single directory selection, the name field mirrors the directory just
                      // entered.
                      if (getFileChooser().getFileSelectionMode() ==
                          JFileChooser.DIRECTORIES_ONLY && !getFileChooser().isMultiSelectionEnabled()) {
                          log.info("Calling: setFileName(getDirectoryName())");
                          setFileName(getDirectoryName());
					  }
                      log.info("End of the DIRECTORY_CHANGED_PROPERTY call");
                    }

				} else if (prop.equals(JFileChooser.FILE_SELECTION_MODE_CHANGED_PROPERTY)) {
					directoryList.clearSelection();
				} else if (prop == JFileChooser.MULTI_SELECTION_ENABLED_CHANGED_PROPERTY) {
					if (getFileChooser().isMultiSelectionEnabled()) {
						fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					} else {
						// Leaving multi-selection also clears the list and the chooser's selected
						// files, so no multiple selection survives.
						fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						fileList.clearSelection();
						getFileChooser().setSelectedFiles(null);
					}
				} else if (prop == JFileChooser.ACCESSORY_CHANGED_PROPERTY) {
					if (getAccessoryPanel() != null) {
						// The old accessory is removed before the new one is added in the centre;
						// a null new accessory collapses the panel to 1x1.
						if (e.getOldValue() != null) {
							getAccessoryPanel().remove((JComponent)e.getOldValue());
						}
						JComponent accessory = (JComponent)e.getNewValue();
						if (accessory != null) {
							getAccessoryPanel().add(accessory, BorderLayout.CENTER);
                        getAccessoryPanel().setPreferredSize(PREF_ACC_SIZE);
                        getAccessoryPanel().setMaximumSize(MAX_SIZE);
                        } else {
                            getAccessoryPanel().setPreferredSize(ZERO_ACC_SIZE);
                            getAccessoryPanel().setMaximumSize(ZERO_ACC_SIZE);
                        }
					}
				} else if (prop == JFileChooser.APPROVE_BUTTON_TEXT_CHANGED_PROPERTY ||
								prop == JFileChooser.APPROVE_BUTTON_TOOL_TIP_TEXT_CHANGED_PROPERTY ||
								prop == JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY) {
					approveButton.setText(getApproveButtonText(getFileChooser()));
					approveButton.setToolTipText(getApproveButtonToolTipText(getFileChooser()));
				} else if (prop.equals("componentOrientation")) {
                    ComponentOrientation o = (ComponentOrientation)e.getNewValue();
		    JFileChooser cc = (JFileChooser)e.getSource();
                    // Orientation is re-applied to the whole chooser tree only when it actually
                    // changed.
                    if (o != (ComponentOrientation)e.getOldValue()) {
                        cc.applyComponentOrientation(o);
                    }
                }
			}
		};
	}

	/**
	 * Installs the DBbrowser double-click handling in place of the superclass listener for the
	 * given list.
	 */
	protected MouseListener createDoubleClickListener(JFileChooser fc, JList list) {
		return new DoubleClickListener(list);
	}

	protected class DoubleClickListener extends BasicFileChooserUI.DoubleClickListener {

		protected JList list = null;

		public DoubleClickListener(JList list) {
			super(list);
			this.list = list;
		}

        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (e.getClickCount() == 2) {
					int index = list.locationToIndex(e.getPoint());
					if (index >= 0) {
						File f = (File)list.getModel().getElementAt(index);
						// Entries other than DBbrowserFolder are resolved to their canonical file;
						// if that fails, the entry is used as listed.
						try {
							if (!(f instanceof DBbrowserFolder))
								f = f.getCanonicalFile();
						} catch (IOException ex) {
							// Canonical file cannot be found.
						}

		                // Traversable entries are entered. Otherwise, a remembered ".." entry goes
		                // to the parent, a plain file approves the selection, and a
		                // non-traversable directory is entered anyway.
		                if (chooser.isTraversable(f)) {
							list.clearSelection();
		                    chooser.setCurrentDirectory(f);
		                } else {
							File folder = (File)lastSelectedFolder;
							if (folder != null && folder.getName().equals(".."))
								chooser.changeToParentDirectory();
		                    else if (!(f.isDirectory()))
		                        chooser.approveSelection();
		                    else {
								list.clearSelection();
		                        chooser.setCurrentDirectory(f);
		                    }
		                }
						// The remembered entry serves one double click only; it is cleared after
						// changeToParentDirectory has read it.
						lastSelectedFolder = null;
		            }
				}
			}
		}
	}

	public Action getApproveSelectionAction() {
		return approveSelectionAction;
	}


	protected class ApproveSelectionAction extends BasicFileChooserUI.ApproveSelectionAction {

		File selectedFile = null;
		File[] selectedFiles = null;

		protected ApproveSelectionAction() {
			super();
		}

		public void actionPerformed(ActionEvent e) {
			boolean dbBrowswerfiles = false;

			// Uses the superclass fileList directly, so the components must be installed before
			// this runs. DBbrowserFile selections are then set and approved on the chooser, and
			// other non-null selections go to the standard handling.
			Object files[] = fileList.getSelectedValues();

			if (files != null) {
				if ((files.length > 0) && files[0] instanceof DBbrowserFile) {
					dbBrowswerfiles = true;
					selectedFiles = new File[files.length];
					for (int i = 0; i < files.length; ++i)
						selectedFiles[i] = (File)files[i];
					if (selectedFiles.length > 0)
						selectedFile = selectedFiles[0];
				}
				else
					super.actionPerformed(e);
			}

			if (dbBrowswerfiles) {
				if (selectedFiles == null && selectedFile == null) {
					chooser.cancelSelection();
				} else {
					if (chooser.isMultiSelectionEnabled()) {
						chooser.setSelectedFiles(selectedFiles);
						chooser.setSelectedFiles(selectedFiles);
					} else {
						chooser.setSelectedFile(selectedFile);
						chooser.setSelectedFile(selectedFile);
					}
					chooser.approveSelection();
				}
			}

		}

	}

	public void clearFileSelection() {
		// Relies on fileList having been created by installComponents.
		fileList.clearSelection();
	}

}
