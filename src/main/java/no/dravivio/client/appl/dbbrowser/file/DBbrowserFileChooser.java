/*
 * A file chooser over a DBbrowserFileSystemView whose construction runs init, which picks a Motif,
 * Metal or Windows chooser UI by look-and-feel ID and then calls initializeGUI. initializeGUI adds
 * image and map filters, a file view and an image preview, as the four flags allow. The selection
 * setters keep their own copy, and the getters return that copy when it holds DBbrowserFile
 * objects and the superclass's value otherwise. Under Motif, parent-directory navigation and the
 * last-selected-folder lookups go through the Motif UI's state.
 */
package no.dravivio.client.appl.dbbrowser.file;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import no.dravivio.client.gui.file.AxxVirtualFileChooser;
import no.dravivio.client.gui.file.accessory.ImagePreviewAccessory;
import no.dravivio.client.gui.file.filters.GenericFileFilter;
import no.dravivio.common.ICleanUp;

/**
 * DBbrowserFileChooser
 *
 */
public class DBbrowserFileChooser extends AxxVirtualFileChooser implements ICleanUp {
    
    /** Cache of the UI file view */ 
    private transient FileView uiFileView = null;
        
    /**
     * These flags are read only by initializeGUI during construction, so changing them later has
     * no effect on what was set up.
     */
    protected boolean showPreview = true;
    protected boolean useFileView = true;
    protected boolean useImageFilters = true;
    protected boolean useMapFilter  = true;
    
    /**
     * Shadow copies of what was passed to the selection setters, which the getters use to return
     * DBbrowserFile instances.
     */
    protected File[] selectedFiles;
    protected File selectedFile;
    protected ImagePreviewAccessory preview;
    /**
     * True only when init found the Motif look and feel; it turns off the preview and enables the
     * Motif folder handling.
     */
    protected boolean motif = false;
    
    
    public DBbrowserFileChooser(DBbrowserFileSystemView systemView) {
        super(systemView);
        init();
    }
    
    public DBbrowserFileChooser(DBbrowserFileSystemView systemView, boolean showPreview, boolean useFileView,
                                boolean useImageFilters, boolean useMapFilter) {
        super(systemView);
        // The flags are assigned before init, because init reads them through initializeGUI.
        this.showPreview = showPreview;
        this.useFileView = useFileView;
        this.useImageFilters = useImageFilters;
        this.useMapFilter = useMapFilter;
        init();
    }

    protected void init() {
        // Other look-and-feel IDs keep the UI the superclass set up. Motif also installs extra
        // listeners and a fixed 650x450 preferred size.
        setAcceptAllFileFilterUsed(false);
        String uiId = UIManager.getLookAndFeel().getID();
        if (uiId.equals("Motif")) {
            motif = true;
            setUI(DBbrowserMotifFileChooserUI.createUI(this));
            ((DBbrowserMotifFileChooserUI)getUI()).installDBbrowserListeners();
            setPreferredSize(new Dimension(650,450));
        } else if (uiId.equals("Metal")) {
            setUI(DBbrowserMetalFileChooserUI.createUI(this));
        } else if (uiId.equals("Windows")) {
            setUI(DBbrowserWindowsFileChooserUI.createUI(this));
        }
        initializeGUI();
    }


    
    protected void initializeGUI() {
        setMultiSelectionEnabled(false);
        
        if (useImageFilters) {
            //Add filters
            addChoosableFileFilter(new GenericFileFilter(new String[]{"gif"},
                                       "Graphics Interchange Format (*.gif)"));
            addChoosableFileFilter(new GenericFileFilter(
               new String[]{"jpg","jpeg"}, "JPEG File Interchange  Format (*.jpg, *.jpeg)"));
            addChoosableFileFilter(new GenericFileFilter(
                                       new String[]{"png"}, "Portable Network Graphics (*.png)"));
            addChoosableFileFilter(new GenericFileFilter(
                                       new String[]{"bmp"}, "Windows Bitmap (*.bmp)"));
            addChoosableFileFilter(new GenericFileFilter(
                new String [] {"jpg","jpeg","png","bmp","gif"}, "All Pictures"));            
        }
        
        if (useMapFilter) {
            addChoosableFileFilter(new GenericFileFilter(
                new String [] {"map"}, "Map files (*.map)"));            
        }

        if (useFileView) {
            // The DBbrowserFileView is not stored here; the chooser is passed to its constructor.
            new DBbrowserFileView(this);
        }
        
        // No preview is created under Motif, so getImagePreviewAccessory returns null there.
        if (showPreview && !motif) {
            preview = new ImagePreviewAccessory(this);            
        }
    }

    
    public File getSelectedFile(){
        // For example, after setSelectedFile with a plain java.io.File, the superclass's selection
        // is returned instead of the cached field.
        if(selectedFile != null && selectedFile instanceof DBbrowserFile){
            return selectedFile;
        }else{
            return super.getSelectedFile();
        }
    }

    public ImagePreviewAccessory getImagePreviewAccessory() {
        return preview;        
    }

    
    public File [] getSelectedFiles(){
        // A null cache gives an empty array. Only the first element's type decides whether the
        // cache or the superclass's value is returned.
        if(selectedFiles == null){
            return new File[0];
        }
        if(selectedFiles.length > 0 && selectedFiles[0] instanceof DBbrowserFile){
            return selectedFiles;
        }else{
            return super.getSelectedFiles();
        }
    }
    
    public void setSelectedFile(File file){
        // The file is cached before the superclass is updated, so getSelectedFile can return the
        // same DBbrowserFile later.
        this.selectedFile = file;
        super.setSelectedFile(file);
       
    }
        
    public void setSelectedFiles(File[] files ){
        this.selectedFiles = files;
        super.setSelectedFiles(files);
    }
    
    public int showOpenDialog(){
        // Each call passes a new Frame as the dialog's parent.
        return super.showOpenDialog(new Frame());
    }
    
    public int showSaveDialog(){
        return super.showSaveDialog(new Frame());
    }
    
    
    protected File getLastSelectedMotifFolder() {
        // Only the Motif UI keeps track of the last selected folder
        if (motif) {
            return (File)((DBbrowserMotifFileChooserUI)getUI()).lastSelectedFolder;
        } else {
            return null;
        }
    }

    
    protected DBbrowserFolder getLastSelectedDBbrowserMotifFolder() {
        // Only the Motif UI keeps track of the last selected DBbrowser folder
        if (motif) {
            return ((DBbrowserMotifFileChooserUI)getUI()).lastSelectedDBbrowserFolder;
        } else {
            return null;
        }
    }
    
    
    public void changeToParentDirectory() {
        // Under Motif, if the last selected folder is named ".." and a last DBbrowser folder is
        // known, the current directory becomes that folder's containing folder. Every other case
        // uses the superclass's behaviour.
        if (motif) {
            // With the Motif UI, selecting ".." while inside a DBbrowser folder
            // changes to the containing folder of the last selected DBbrowser folder
            File lastSelectedFolder = getLastSelectedMotifFolder();
            if (lastSelectedFolder != null &&
                lastSelectedFolder.getName().equals("..")) {
                DBbrowserFolder lastSelectedDBbrowserFolder = 
                    getLastSelectedDBbrowserMotifFolder();
                if (lastSelectedDBbrowserFolder != null) {
                    DBbrowserFolder parent = (DBbrowserFolder)lastSelectedDBbrowserFolder.getContainingFolder();
                    setCurrentDirectory(parent);
                } else {
                    super.changeToParentDirectory();
                }
            } else {
                super.changeToParentDirectory();
            }
        } else {
            super.changeToParentDirectory();
        }
    }

    public boolean isTraversable(File f) {
        // A DBbrowserFolder can always be opened, whatever the superclass would decide.
        if (f instanceof DBbrowserFolder) {
            return true;
        } else {
            return super.isTraversable(f);
        }
    }
    
    public void cleanUp(){
        FileSystemView sysView = getFileSystemView();
        // The clean-up is passed on only when the file system view implements ICleanUp; the
        // instanceof test already rejects null.
        if(sysView != null && sysView instanceof ICleanUp){
            ((ICleanUp)sysView).cleanUp();
        }
    }

   
    /**
     * Returns the icon for the file or folder f, as specified by the
     * DBbrowserFileChooser's current FileView if available or currentUI as
     * default.
     *
     * @param   f   a File
     * @return  An icon
     * @see     FileView#getIcon
     */
    public Icon getIcon(File f) {
        Icon icon = null;
        // The UI's file view is fetched again on every call. The chooser's own FileView is tried
        // first and the UI's is the fallback, and a null file gives a null icon.
        uiFileView = getUI().getFileView(this);
        if (f != null) {
            if (getFileView() != null) {
                icon = getFileView().getIcon(f);
            }
            if (icon == null && uiFileView != null) {
                icon = uiFileView.getIcon(f);
            }
        }
        return icon;
    }
}
