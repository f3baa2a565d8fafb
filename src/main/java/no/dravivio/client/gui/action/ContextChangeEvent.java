package no.dravivio.client.gui.action;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Contains information about an event related to a context change
 */
public class ContextChangeEvent {
    public static final int OBJECT_CHANGED      =  1;
    public static final int OBJECT_ADDED        =  2;
    public static final int OBJECT_REMOVED      =  4;
    public static final int OBJECT_ACTIVATED    =  8;
    public static final int OBJECT_DEACTIVATED  = 16;

    private int type;
    private String id;
    private Class objectClass;

    private ApplicationContext appContext;
    // the changed object
    private Object object;

    public ContextChangeEvent() {
        // -1 marks a type that has not been set yet.
        type = -1;
    }

    public ContextChangeEvent(int type, String id, Object object) {
        this.type = type;
        this.id = id;
        this.object = object;
    }

    public ContextChangeEvent(int type, Class objectClass, Object object) {
        this.type = type;
        this.objectClass = objectClass;
        this.object = object;
    }

    /**
     * Returns the appContext.
     * @return ApplicationContext
     */
    public ApplicationContext getAppContext() {
        return appContext;
    }

    /**
     * Returns the id.
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the object.
     * @return Object
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns the objectClass.
     * @return Class
     */
    public Class getObjectClass() {
        return objectClass;
    }

    /**
     * Returns the type.
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the appContext.
     * @param appContext The appContext to set
     */
    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Sets the id.
     * @param id The id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the object.
     * @param object The object to set
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Sets the objectClass.
     * @param objectClass The objectClass to set
     */
    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Sets the type.
     * @param type The type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
