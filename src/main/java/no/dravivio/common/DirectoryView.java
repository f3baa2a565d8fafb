package no.dravivio.common;

/**
 * A tree of resources (such as the stored maps, images or templates) seen as
 * directories and files.
 */
public interface DirectoryView {

    public ResourceDescriptor getRoot();

    /** @return the resources in the directory */
    public ResourceDescriptor[] getResources(ResourceDescriptor dir);

    /** @return the new directory */
    public ResourceDescriptor createDirectory(ResourceDescriptor parent, String name);

    /** @return the resource under its new name */
    public ResourceDescriptor renameResource(ResourceDescriptor resource, String name);

    public void deleteResource(ResourceDescriptor resource);

    public void deleteResources(ResourceDescriptor[] resources);
}
