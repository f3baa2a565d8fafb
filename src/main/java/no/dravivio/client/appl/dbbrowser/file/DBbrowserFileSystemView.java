package no.dravivio.client.appl.dbbrowser.file;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicFileChooserUI;

import no.dravivio.client.appl.dbbrowser.DBbrowserTreeModel;
import no.dravivio.client.appl.dbbrowser.DBbrowserTreeNode;
import no.dravivio.client.appl.dbbrowser.DirectoryViewStorage;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.file.AxxVirtualFile;
import no.dravivio.client.gui.file.AxxVirtualFileSystemView;
import no.dravivio.client.gui.file.accessory.ImagePreviewAccessory;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.ResourceDescriptorFactory;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.SystemException;

/**
 * DB browser implementation of the L&F FileSystemView access class.
 */
public class DBbrowserFileSystemView extends AxxVirtualFileSystemView implements PropertyChangeListener, ICleanUp {
  /**
   * Root folder names double as keys: getSystemIcon picks the repository icon by comparing a
   * root's name with these labels, so renaming one changes its icon to the plain directory icon.
   */
  protected static final String LBL_MAPS = "maps repository";
  protected static final String LBL_IMAGES = "images repository";
  protected static final String LBL_TEMPLATES = "templates repository";
  /**
   * Used only as a helper for platform icons and traversability checks on ordinary files; it is
   * never shown.
   */
  protected JFileChooser fileChooserHelper = new JFileChooser();
  protected FileSystemView fsv = fileChooserHelper.getFileSystemView();
  protected String[] dataSourcesWanted = null;
  protected DBbrowserFileChooser chooser = null;
  protected boolean hookOnExistingFileViewSystem = false;
  /**
   * Holds DirectoryViewStorage entries; getDirectoryView returns the first one whose id matches,
   * so a repeated id resolves to the earlier view.
   */
  protected Vector directoryViewList = new Vector();
  protected ArrayList startUpDirs = new ArrayList();
  protected ApplicationContext appContext = null;

  protected DirectoryView graphs;
  protected DirectoryView images;
  protected DirectoryView templates;

  public DBbrowserFolder graphRoot;
  public DBbrowserFolder imageRoot;
  public DBbrowserFolder templateRoot;

  public static final String DIR_VIEW_MAP = "map";
  public static final String DIR_VIEW_IMAGE = "image";
  public static final String DIR_VIEW_TEMPLATE = "template";

  /*
   * Operation Thread
   */
  protected OpThread opThread;

  /*
   * Compare File - AxxVirtualFile - on name
   */
  protected Comparator sortComparator = new Comparator() {
    // Sorts by name only, so a file that is not an AxxVirtualFile causes a ClassCastException.
    public int compare(Object a, Object b) {
      return ((AxxVirtualFile) a).getName().compareTo(((AxxVirtualFile) b).getName());
    }
  };

  /**
   * Create the Virtual Filesystem for the DB Browser.
   * 
   * @param dataSourcesWanted
   *            array of strings with the directory view IDs of the wanted data
   *            sources or null.
   * @param hookOnExistingFileViewSystem
   *            When true, check for coexisting file system. (ex:/home/xxxuser/
   *            in UNIX)
   * @param startDirs
   *            start directories for the VLT. Can be both map://, image:// and
   *            template:// or any ordinary directory.
   */
  public DBbrowserFileSystemView(String[] dataSourcesWanted, boolean hookOnExistingFileViewSystem, String[] startDirs) {
    this.hookOnExistingFileViewSystem = hookOnExistingFileViewSystem;
    this.dataSourcesWanted = dataSourcesWanted;
    /*
     * Makes the startup directory elements available when the chooser is
     * created.
     */
    addStartUpDirElements(startDirs);
    // Must run after the fields are set, because init reads hookOnExistingFileViewSystem and
    // dataSourcesWanted.
    init();
  }

  /**
   * Internal method. Replaces the startup directory list with the given
   * directories. Those are the directories available at startup time and
   * visible to the user, used later during initialization.
   */
  private void addStartUpDirElements(String[] startDirs) {
    // Any earlier list is replaced; a null array leaves the list empty.
    startUpDirs.clear();
    if (startDirs != null) {
      for (int i = 0; i < startDirs.length; i++) {
        startUpDirs.add(startDirs[i]);
      }
    }
  }

  public Icon getSystemIcon(File f) {
    Icon systemIcon = null;

    if (f != null) {
      // A folder that is not valid is still loading, so it shows the busy icon whatever its name.
      if (f instanceof DBbrowserFolder) {
        DBbrowserFolder folder = (DBbrowserFolder) f;
        if (!folder.isValid()) {
          return DBbrowserTreeNode.ICON_BUSY;
        }
        else if (folder.isRoot()) {
          String folderName = folder.getName();
          if (folderName.equals(LBL_MAPS)) {
            return DBbrowserTreeModel.FOLDER_GRAPH;
          }
          else if (folderName.equals(LBL_IMAGES)) {
            return DBbrowserTreeModel.FOLDER_IMAGE;
          }
          else if (folderName.equals(LBL_TEMPLATES)) {
            return DBbrowserTreeModel.FOLDER_TEMPLATE;
          }
        }
        // Non-root virtual folders, and roots with an unknown name, get the look and feel's
        // directory icon.
        return UIManager.getIcon("FileView.directoryIcon");
      }
      else if (f instanceof DBbrowserFile) {
        // Virtual files get no platform icon, so they fall through to the generic file icon.
        systemIcon = null;
      }
      else {
        systemIcon = fileChooserHelper.getIcon(f);
      }
    }
    return (systemIcon != null) ? systemIcon : UIManager.getIcon("FileView.fileIcon");
  }

  private String formatString(String name) {
    // Capitalises the first letter and lowercases the rest, e.g. "myView" becomes "Myview". An
    // empty name throws StringIndexOutOfBoundsException.
    String firstLetter = name.substring(0, 1).toUpperCase();
    String rest = name.substring(1, name.length()).toLowerCase();

    return firstLetter + rest;
  }

  /**
   * Keeps each path once and moves a repeated path to the end. The last entry becomes the current
   * directory in setStartUpDir.
   */
  public void addAdditionalStartUpDir(String dir) {
    if (!startUpDirs.contains(dir)) {
      startUpDirs.add(dir);
    }
    else {
      startUpDirs.remove(dir);
      startUpDirs.add(dir);
    }
  }

  protected void setStartUpDir() {
    /*
     * Set the current directory according to the startup list.
     */

    if (startUpDirs != null) {
      File dir = null;
      String path;
      // Every convertible entry becomes a root. Only the last one that converts becomes the
      // current directory.
      for (int i = 0; i < startUpDirs.size(); i++) {
        path = (String) startUpDirs.get(i);
        if (path != null) {
          dir = convertToFile(path);
          if (dir != null) {
            addRootFolder(dir);
          }
        }
      }
      // Set the actual current directory.
      try {
        // Failures here are ignored, so a start directory that cannot be set leaves the chooser
        // where it was.
        chooser.validate();
        if (dir != null) {
          chooser.setCurrentDirectory(dir);
        }
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Internal method to convert a given string element (representing a resource)
   * to a file representation.
   * 
   * @param path
   *            the string representation to convert.
   * @return a File representation of the path.
   */
  protected File convertToFile(String path) {
    Object retVal = null;
    /*
     * Make a file representation of the element.
     */
    if (path.startsWith("map://")) {
      // The bare scheme maps to the repository root. This is null unless that repository was
      // requested in dataSourcesWanted.
      if (path.equals("map://")) {
        return graphRoot;
      }

      try {
        // The folder is returned at once, before its children load. buildData fills them later on
        // the operation thread.
        retVal = new DBbrowserFolder(ResourceDescriptorFactory.create(path, true));
        ((DBbrowserFolder) retVal).setDirectoryViewType(DIR_VIEW_MAP);
        ((DBbrowserFolder) retVal).setValid(true);
        buildData((DBbrowserFolder) retVal, chooser);
      }
      catch (Exception e) {
        // skip, the resource is not available.
      }
    }
    else if (path.startsWith("image://")) {
      if (path.equals("image://")) {
        return imageRoot;
      }
      try {
        retVal = new DBbrowserFolder(ResourceDescriptorFactory.create(path, true));
        ((DBbrowserFolder) retVal).setDirectoryViewType(DIR_VIEW_IMAGE);
        ((DBbrowserFolder) retVal).setValid(true);
        buildData((DBbrowserFolder) retVal, chooser);
      }
      catch (Exception e) {
        // skip, the resource is not available.
      }
    }
    else if (path.startsWith("template://")) {
      if (path.equals("template://")) {
        return templateRoot;
      }
      try {
        retVal = new DBbrowserFolder(ResourceDescriptorFactory.create(path, true));
        ((DBbrowserFolder) retVal).setDirectoryViewType(DIR_VIEW_TEMPLATE);
        ((DBbrowserFolder) retVal).setValid(true);
        buildData((DBbrowserFolder) retVal, chooser);
      }
      catch (Exception e) {
        // skip, the resource is not available.
      }
    }
    else {
      // Any path without a known scheme is treated as a local file path.
      retVal = new File(path);
    }
    return (File) retVal;
  }

  /**
   * Internal method: Create a virtual filesystem with the root virtual
   * directory. This involves creating the virtual root directory and the actual
   * virtual root folders. The latter one is application specific, that is in
   * the DB browser getting the MAP, Image, Template directories as root
   * directory elements.
   */
  protected void init() {
    String id;
    DBbrowserFolder folder;
    DirectoryViewStorage vStorage;

    // Root element.
    if (hookOnExistingFileViewSystem) {
      // Add roots to the filesystem: That is, if the current
      // file system has several roots: For instance C:/, D:/ e.g.
      Directory dir = new Directory(null, true);
      // Adds each file system root, such as each drive letter, as a top-level folder.
      if (dir.getChildCount() > 0) {
        for (int i = 0; i < dir.getChildCount(); i++) {
          Directory child = (Directory) dir.getChild(i);
          File fileChild = child.getDirectory();
          addRootFolder(fileChild);
        }
      }
    }

    // Add DB repositories.
    if (dataSourcesWanted != null) {
      for (int i = 0; i < dataSourcesWanted.length; i++) {
        id = dataSourcesWanted[i];
        folder = null;
        // The three well-known repositories are created here, but their roots are added after the
        // loop. This puts them after any custom views.
        if (id.equals(DIR_VIEW_MAP) || id.equals(DIR_VIEW_IMAGE) || id.equals(DIR_VIEW_TEMPLATE)) {
          initDefaultData(id);
        }
        else {
          // Custom views become a root named after the id, e.g. "reports" gives "Reports". The
          // root is filled at once on the calling thread.
          vStorage = new DirectoryViewStorage(id, Storage.getDirectoryView(id));
          directoryViewList.add(vStorage);
          folder = new DBbrowserFolder(formatString(id));
          folder.setDirectoryViewType(id);
          folder.setValid(true);
          folder.setResource(vStorage.getView().getRoot());
          traverseDir(folder.getResource(), folder, vStorage.getView(), true);
        }
        if (folder != null) {
          addRootFolder(folder);
        }
      }
    }

    // Add well known repositories.
    if (graphRoot != null) {
      addRootFolder(graphRoot);
      // With a hooked file system, the map root is filled later on the operation thread in
      // initializeRemoteDB.
      if (!hookOnExistingFileViewSystem) {
        traverseDir(graphRoot.getResource(), graphRoot, graphs, true);
      }
    }
    if (imageRoot != null) {
      addRootFolder(imageRoot);
    }
    if (templateRoot != null) {
      addRootFolder(templateRoot);
    }
  }

  /**
   * Method to create and setup the default directory views, their data
   * placeholder and default root directories.
   * 
   * @param id
   *            the directory view ID
   */
  protected void initDefaultData(String id) {
    if (id.equals(DIR_VIEW_MAP)) {
      graphs = Storage.getDirectoryView(DIR_VIEW_MAP);
      directoryViewList.add(new DirectoryViewStorage(id, graphs));
      graphRoot = new DBbrowserFolder(LBL_MAPS);
      graphRoot.setDirectoryViewType(DIR_VIEW_MAP);
      graphRoot.setValid(true);
      graphRoot.setResource(graphs.getRoot());
      graphRoot.setRoot(true);
    }
    else if (id.equals(DIR_VIEW_IMAGE)) {
      images = Storage.getDirectoryView(DIR_VIEW_IMAGE);
      directoryViewList.add(new DirectoryViewStorage(id, images));
      imageRoot = new DBbrowserFolder(LBL_IMAGES);
      imageRoot.setDirectoryViewType(DIR_VIEW_IMAGE);
      imageRoot.setValid(true);
      imageRoot.setResource(images.getRoot());
      imageRoot.setRoot(true);
    }
    else if (id.equals(DIR_VIEW_TEMPLATE)) {
      templates = Storage.getDirectoryView(DIR_VIEW_TEMPLATE);
      directoryViewList.add(new DirectoryViewStorage(id, templates));
      templateRoot = new DBbrowserFolder(LBL_TEMPLATES);
      templateRoot.setDirectoryViewType(DIR_VIEW_TEMPLATE);
      templateRoot.setValid(true);
      templateRoot.setResource(templates.getRoot());
      templateRoot.setRoot(true);
    }
  }

  /**
   * Initialization of the Filesystem view utility. This prepares the virtual
   * filesystem for browsing the remote repositories.
   * 
   * @param chooser
   *            JFileChooser - where the virtual filesystem is used.
   */
  public void initializeRemoteDB(DBbrowserFileChooser chooser) {

    this.chooser = chooser;
    // Registering here lets the chooser's directory changes trigger lazy loading in
    // propertyChange.
    chooser.addPropertyChangeListener(this);

    if (opThread == null) {
      // Uses a single operation thread, shared with buildData. Queued work therefore runs one job
      // at a time, in order.
      opThread = new OpThread(this.getClass().getName(), 1);
      opThread.start();
    }

    opThread.addOp(new Operation() {
      public Object execute() {
        /*
         * Initialize remote storages, adding also remote data items as start
         * up directories. This will scan all connected remote repositories.
         * NB: Don't add root elements here.
         */
        if (graphRoot != null && hookOnExistingFileViewSystem) {
          traverseDir(graphRoot.getResource(), graphRoot, graphs, true);
        }
        if (imageRoot != null) {
          traverseDir(imageRoot.getResource(), imageRoot, images, true);
        }
        if (templateRoot != null) {
          traverseDir(templateRoot.getResource(), templateRoot, templates, true);
        }
        /*
         * Set selected user directory as current dir.
         * Runs on the operation thread.
         */
        setStartUpDir();
        return null;
      }
    });
  }

  /**
   * Fill current nodes children with the correct data given the current view
   * and current directory. The collection is the folders and files represented
   * as AxxVirtualFolder and AxxVirtualFile elements.
   * 
   * @param resource
   *            ResourceDescriptor
   * @param currentNode
   *            current folder element
   * @param dView
   *            current view
   * @param root
   *            indicate if we want to down traverse from this root
   */
  synchronized protected void traverseDir(ResourceDescriptor resource, DBbrowserFolder currentNode, DirectoryView dView,
      boolean root) {
    // A null view happens when a folder's view type matches no registered storage; the folder then
    // keeps its current children.
    if (resource == null || dView == null) {
      return;
    }
    // Contain the files as AxxVirtualFile
    ArrayList rootFileData = new ArrayList();
    // Contain the subdirs as AxxVirtualFolder
    ArrayList rootDirData = new ArrayList();

    // The root flag forces a listing even when the resource does not report itself as a directory.
    if (!resource.isDirectory() && !root) {
      // We handle a file: it gets no children.
      Collections.sort(rootFileData, sortComparator);
      currentNode.setChildren(rootFileData);
    }
    else {
      // Fill the file and folder collections.
      ResourceDescriptor resources[] = dView.getResources(resource);
      for (int i = 0; i < resources.length; i++) {
        ResourceDescriptor r = resources[i];
        if (r.isDirectory()) {
          DBbrowserFolder newNode = new DBbrowserFolder(r);
          DBbrowserFolder dummy = new DBbrowserFolder("Wait...");
          // The placeholder is not valid, so isChildrenValid reports false. The first visit then
          // triggers buildData.
          newNode.addChild(dummy);
          // Links the subfolder to this node, so getDirectoryViewType can inherit the view type
          // from the parent.
          newNode.setContainingFolder(currentNode);
          newNode.setValid(true);
          rootDirData.add(newNode);
        }
        else {
          rootFileData.add(new DBbrowserFile(r));
        }
      }
      // Sort the data
      Collections.sort(rootFileData, sortComparator);
      Collections.sort(rootDirData, sortComparator);
      // Let the directories be the first elements, position them before the
      // files.
      rootDirData.addAll(rootFileData);
      // Set new children
      currentNode.setChildren(rootDirData);
    }
  }

  /**
   * Internal method to enable easier management of the different directory views
   * and their data-section.
   * 
   * @param dirViewId
   *            the directory view id requested.
   */
  protected DirectoryView getDirectoryView(String dirViewId) {
    DirectoryViewStorage storage;
    for (int index = 0; index < directoryViewList.size(); index++) {
      storage = (DirectoryViewStorage) directoryViewList.elementAt(index);
      if (storage.getId().equals(dirViewId)) {
        return storage.getView();
      }
    }
    return null;
  }

  /**
   * Method to refresh all root nodes with all its children.
   */
  public void flush() {
    File[] roots = getRoots();
    File rootFolder;
    for (int i = 0; i < roots.length; i++) {
      rootFolder = roots[i];

      // Only virtual roots are reloaded; local file system roots are left as they are.
      if (rootFolder != null && rootFolder instanceof DBbrowserFolder) {
        ((DBbrowserFolder) rootFolder).removeAllChildren();
        buildData((DBbrowserFolder) rootFolder, chooser);
      }
    }

    setStartUpDir();

    ((IDBbrowserFileChooserUI) chooser.getUI()).clearFileSelection();
    ImagePreviewAccessory preview = chooser.getImagePreviewAccessory();
    if (preview != null) {
      preview.flush();
    }
    // Clear the filename when refreshing.
    ((BasicFileChooserUI) chooser.getUI()).setFileName("");
  }

  /**
   * Contact a remote directory to get its children and populate its
   * representation.
   * 
   * @param folderObj
   *            the folder to check.
   * @param fileChooser
   *            the file chooser associated with the filesystem
   */
  public void buildData(final DBbrowserFolder folderObj, final DBbrowserFileChooser fileChooser) {
    // Guards against queuing a second load of the same folder while one is pending.
    if (!folderObj.isBuildingData()) {
      folderObj.setBuildingData(true);

      if (opThread == null) {
        opThread = new OpThread(this.getClass().getName(), 1);
        opThread.start();
      }
      opThread.addOp(new Operation() {
        public Object execute() {

          try {
            traverseDir(folderObj.getResource(), folderObj, getDirectoryView(folderObj.getDirectoryViewType()), false);
            // The building flag is cleared on success and after a SystemException or
            // AccessControlException, so a later refresh loads the folder again.
            folderObj.setValid(true);
            folderObj.setBuildingData(false);
            // The chooser is rescanned so the new children show up.
            fileChooser.rescanCurrentDirectory();
          }
          catch (SystemException e) {
            folderObj.setBuildingData(false);
            String msg = ((e.getMessage() != null) ? e.getMessage() + "." : "") + "\nPlease refresh.";
            String title = "Error during initialization";
            if (appContext != null) {
              appContext.showErrorDialog(title, msg);
            }
            else {
              JOptionPane.showInternalConfirmDialog(chooser, msg, title, JOptionPane.YES_NO_OPTION);
            }
          }
          catch (AccessControlException ac) {
            folderObj.setBuildingData(false);
            String msg = ((ac.getMessage() != null) ? ac.getMessage() + "." : "Operation failed.");
            String title = "Error during initialization";
            if (appContext != null) {
              appContext.showErrorDialog(title, msg);
            }
            else {
              JOptionPane.showInternalConfirmDialog(chooser, msg, title, JOptionPane.YES_NO_OPTION);
            }
          }
          return null;
        }
      });
    }
  }

  /**
   * Listen for de current directory being changed: When it is about to change to
   * a folder, expand this one. This to obtain the lazy loading behaviour.
   * 
   * @param evt
   */
  public void propertyChange(PropertyChangeEvent evt) {
    Object newFile;
    if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
      newFile = evt.getNewValue();
      if (newFile != null && newFile instanceof DBbrowserFolder) {
        DBbrowserFolder selectedFolder = (DBbrowserFolder) newFile;
        // The folder is loaded only once: when its placeholder child is still present and no load
        // is pending.
        if (!selectedFolder.isChildrenValid() && !selectedFolder.isBuildingData()) {
          buildData(selectedFolder, chooser);
        }
      }
    }
  }

  /**
   * Add a root folder to the set of available roots.
   * 
   * Overrides the method from the super class to keep folders with the same
   * name from being added twice at the root level.
   * 
   * @param f
   *            the root directory to add to this file chooser.
   */
  public void addRootFolder(File f) {
    boolean found = false;

    //
    // Check to see if identical subdirs don't enter the same hierarchy level
    //
    for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
      File element = (File) iterator.next();
      // Tests the whole root set on every pass; found stays false when there are no roots yet.
      if (roots.contains(f)) {
        found = true;
        break;
      }
      else if (element.getName().equals(f.getName())) {
        /*
         * Either the existing is not a root but the to be added is a root,
         * accept f as a root or vice versa.
         */
        if (element instanceof DBbrowserFolder && !((DBbrowserFolder) element).isRoot()) {
          found = true;
        }
        else if (f instanceof DBbrowserFolder && ((DBbrowserFolder) f).isRoot()) {
          found = true;
        }
        break;
      }
      /*
       * Here, for instance: Insert subdirs in the hierarchy:
       * this code does not merge subdirs with same name to the same place.
       */
    }
    if (!found) {
      super.addRootFolder(f);
    }
  }

  /**
   * Cleaning up
   */
  public void cleanUp() {
    if (opThread != null) {
      // Stops the shared operation thread. A later buildData or initializeRemoteDB call starts a
      // new one.
      opThread.endThread();
      opThread = null;
    }
  }

  /**
   * Represents a given directory node in the file tree. Implemented for the
   * hookOnExistingFileViewSystem == true.
   */
  protected class Directory {
    private File dir;
    private Directory[] children = null;
    private boolean root = false;
    private boolean expanded = false;
    // Only want traversable directories, not files
    private FileFilter filter = new FileFilter() {
      public boolean accept(File pathname) {
        return fsv.isTraversable(pathname);
      }
    };

    public Directory(File dir, boolean root) {
      this.root = root;
      // Non-root nodes wrap one directory. A root node has no directory of its own and starts
      // expanded, with the system roots (or the given directory) as its children.
      if (!root) {
        this.dir = dir;
      }
      else {
        expanded = true;
        if (dir == null) {
          children = filterOutFiles(fsv.getRoots(), null);
        }
        else {
          children = filterOutFiles(new File[] {
            dir
          }, null);
        }
      }
    }

    public boolean isRoot() {
      return root;
    }

    private Directory[] filterOutFiles(File[] files, FileFilter filter) {
      if (files == null) {
        return null;
      }
      // Fills a full-size buffer, then copies only the accepted entries into an array of exact
      // length.
      Directory[] temp = new Directory[files.length];
      int counter = 0;
      for (int i = 0; i < files.length; i++) {
        if (filter == null) {
          temp[counter] = new Directory(files[i], false);
          counter++;
        }
        else if (filter != null && filter.accept(files[i])) {
          temp[counter] = new Directory(files[i], false);
          counter++;
        }
      }
      Directory[] result = new Directory[counter];
      System.arraycopy(temp, 0, result, 0, counter);
      return result;
    }

    protected void setExpanded(boolean v) {
      expanded = v;
      if (v && fileChooserHelper.isTraversable(dir)) {
        File actual = dir;
        // The computer node lists the drive roots unfiltered. Other directories list only
        // traversable children, with hidden files excluded.
        if (fsv.isComputerNode(dir)) {
          children = filterOutFiles(File.listRoots(), null);
        }
        else {
          children = filterOutFiles(fsv.getFiles(actual, true), filter);
        }
      }
      else {
        children = null;
      }
    }

    public int getChildCount() {
      if (!expanded) {
        return 0;
      }
      else if (children == null) {
        return 0;
      }
      else {
        return children.length;
      }
    }

    public int getChildIndex(Directory child) {
      int val = -1;
      if (expanded) {
        // Setting i past the end stops the loop at the first match.
        for (int i = 0; i < children.length; i++) {
          if (children[i].equals(child)) {
            val = i;
            i = children.length;
          }
        }
      }
      return val;
    }

    public Object getChild(int index) {
      return children[index];
    }

    protected boolean isExpanded() {
      return expanded;
    }

    protected boolean isLeaf() {
      if (!expanded) {
        return false;
      }
      else if (children == null || children.length == 0) {
        return true;
      }
      else {
        return false;
      }
    }

    protected File getDirectory() {
      return dir;
    }

    public boolean equals(Object o) {
      // A null directory equals only a null argument. Any other argument is cast to Directory.
      if (dir == null && o == null) {
        return true;
      }
      else if (dir != null && o != null) {
        Directory d = (Directory) o;
        return dir.equals(d.getDirectory());
      }
      else {
        return false;
      }
    }

    public String toString() {
      if (dir == null) {
        return "";
      }
      else {
        return fsv.getSystemDisplayName(dir);
      }
    }
  }
}
