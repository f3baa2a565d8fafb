package no.dravivio.common.resource;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import no.dravivio.common.Env;

/**
 * The resources of the client by type: the images (ImageResource.ID) and the objects built
 * from the configuration ("RepositoryObject", a TemplateResource).
 */
public class ResourceService {
    private static final String REPOSITORY = "RepositoryObject";

    private static ResourceService instance;

    private Map<String, Object> resources = new HashMap<String, Object>();

    private ResourceService() {
        // Only images are there at first; without a "RepositoryObject" resource the shared
        // TemplateResource is used.
        resources.put(ImageResource.ID, new ImageResource());
    }

    /**
     * Creates the service, with the images of the image folder, unless it exists.
     */
    public static synchronized void create() {
        if (instance == null) {
            instance = new ResourceService();
        }
    }

    public static synchronized boolean isCreated() {
        return instance != null;
    }

    /**
     * Returns the service, creating it on first use.
     */
    public static synchronized ResourceService getInstance() {
        create();
        return instance;
    }

    /**
     * Adds a resource (an ImageResource or a TemplateResource) under the given type.
     */
    public synchronized void addResource(String type, Object resource) {
        resources.put(type, resource);
    }

    public ImageIcon getImage(String name) {
        return ((ImageResource) resources.get(ImageResource.ID)).getImage(name);
    }

    public Object getResource(String type, String id) {
        return getResource(type, id, null);
    }

    /**
     * Returns the resource of the given type and id. For repository objects the id qualified
     * by prefix ("prefix.id") is tried first, and the "default" object stands in for an id
     * that has none.
     */
    public Object getResource(String type, String id, String prefix) {
        Object resource = resources.get(type);
        if (resource instanceof ImageResource) {
            // For images the prefix is not used.
            return ((ImageResource) resource).getImage(id);
        }
        if (resource instanceof TemplateResource) {
            TemplateResource templates = (TemplateResource) resource;
            TagData data = null;
            if (prefix != null) {
                // No default here, so a missing qualified id falls through: prefix "north", id
                // "router" tries "north.router", then "router", then "default".
                data = templates.getResolvedTagData(prefix + "." + id, false);
            }
            if (data == null) {
                data = templates.getResolvedTagData(id, true);
            }
            // Null tag data builds to null; each call builds a new object.
            return templates.build(data);
        }
        // An unknown type gives null.
        return null;
    }

    /**
     * Returns the menu with the given id, or null.
     */
    public JMenu getMenu(String id) {
        // No default: an unknown id gives null, not the default menu.
        Object menu = getTemplates().getResource(id, false);
        return menu instanceof JMenu ? (JMenu) menu : null;
    }

    /**
     * Returns the menu of the repository object with the given id, or null.
     */
    public JMenu getMenuByParentID(String parentId) {
        Object menu = getChild("menu", parentId);
        return menu instanceof JMenu ? (JMenu) menu : null;
    }

    /**
     * Returns the settings of the given tag (e.g. "dnd") of the repository object with the
     * given id, or null.
     */
    public Env getEnvByParentID(String tag, String parentId) {
        Object env = getChild(tag, parentId);
        return env instanceof Env ? (Env) env : null;
    }

    private Object getChild(String tag, String parentId) {
        TemplateResource templates = getTemplates();
        // The parent falls back to the default object, so an unknown parent id yields the
        // default's child.
        TagData parent = templates.getResolvedTagData(parentId, true);
        TagData child = parent != null ? parent.getChildByTag(tag) : null;
        return templates.build(child);
    }

    private TemplateResource getTemplates() {
        Object resource = resources.get(REPOSITORY);
        return resource instanceof TemplateResource ? (TemplateResource) resource : TemplateResource.getInstance();
    }
}
