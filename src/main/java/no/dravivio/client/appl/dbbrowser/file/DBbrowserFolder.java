package no.dravivio.client.appl.dbbrowser.file;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import no.dravivio.client.gui.file.AxxVirtualFile;
import no.dravivio.client.gui.file.AxxVirtualFolder;
import no.dravivio.common.ResourceDescriptor;

/**
 * The DBbrowser folder representation.
 * Extedends the AxxVirtualFolder with the Resource code for connecting the
 * folder to a database repository.
 */
public class DBbrowserFolder extends AxxVirtualFolder {

  /**
   * Keeps the real resource represended by this folder.
   */
  protected ResourceDescriptor resource = null;
  /** The validation flag */
  protected boolean valid = false;
  /* If it is in the process of retrieving data from the db */
  protected boolean buildingData = false;
  /* When the folder is a root folder */
  protected boolean root = false;
  /** Constant empty directory */
  protected static final String DIRVIEW_EMPTY = "";
  /** Indicates the associated repository View of this folder */
  protected String dirView = DIRVIEW_EMPTY;

  /**
   * Constructs a folder with only the name set.<p>
   *
   * This is for use when the resource is not set.
   */
  public DBbrowserFolder(String name) {
    super(name);
  }

  /**
   * Constructs a folder for the given resource, named after it.
   */
  public DBbrowserFolder(ResourceDescriptor resource) {
    super(resource.getName());
    this.resource = resource;
  }

  /** Adds a node to this folder.*/
  public void addChild(AxxVirtualFile f) {
    // Also sets this folder as the child's container, so the child can inherit this folder's view
    // type.
    children.add(f);
    f.setContainingFolder(this);
  }

  /** Removes a child
   * @param index the index of the child
   */
  public void removeChild(int index) {
    children.remove(index);
  }

  /** Removes all children*/
  public void removeAllChildren() {
    // Removes from the end, so no remaining elements are shifted.
    while (children.size() > 0) {
      children.remove(children.size() - 1);
    }
  }

  public boolean isDirectory() {
    return true;
  }

  /** Returns the child array*/
  public File[] getChildren()
  {
    return (File[])children.toArray(new File[] { });
  }

  /**
   * Check validation of the folder.
   * @return boolean
   */
  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public boolean isRoot() {
    return root;
  }

  public void setRoot(boolean root) {
    this.root = root;
  }

  public boolean isBuildingData() {
    return buildingData;
  }

  public void setBuildingData(boolean building) {
    buildingData = building;
  }

  public void setDirectoryViewType(String dirViewType) {
    dirView = dirViewType;
  }

  public String getDirectoryViewType() {
    // An unset type is taken from the parent chain. It stays empty if no ancestor has one.
    if (dirView.equals(DIRVIEW_EMPTY)) {
      checkDirView();
    }
    return dirView;
  }

  /** Sets the real resource*/
  public void setResource(ResourceDescriptor resource) {
    this.resource = resource;
  }

  /** Get the ResourceDescriptor*/
  public ResourceDescriptor getResource() {
    return resource;
  }

  /** Returns the URL of the resource*/
  public URL toURL() throws MalformedURLException
  {
    return resource.getURL();
  }

  protected void checkDirView() {
    if (dirView.equals(DIRVIEW_EMPTY)) {
      // A containing folder that is not a DBbrowserFolder causes a ClassCastException here.
      DBbrowserFolder parent = (DBbrowserFolder) getContainingFolder();
      if (parent != null) {
        setDirectoryViewType(parent.getDirectoryViewType());
      }
    }
  }

  /**
   * Checks whether the children are valid, judged by the first child.
   * @return <code>true</code> when the children are valid.
   */
  public boolean isChildrenValid() {
    if (children.size() > 0) {
      Object child = children.get(0);
      // Only the first child is checked. A not-yet-valid placeholder folder there means the real
      // children have not loaded.
      if (child != null && child instanceof DBbrowserFolder && !((DBbrowserFolder) child).isValid()) {
        return false;
      }
    }
    return true;
  }
}
