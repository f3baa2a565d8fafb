package no.dravivio.mgt.security;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * A callback asking the handler for an object of the wanted class, such as the CallbackObject
 * that shows messages to the user.
 */
public class ObjectCallback implements Callback, Serializable {

    private static final long serialVersionUID = 3651120937468520184L;

    private Class wantedClass;
    /**
     * Null until the handler sets it. Nothing here checks that it is an instance of wantedClass.
     */
    private Object object;

    public ObjectCallback(Class wantedClass) {
        this.wantedClass = wantedClass;
    }

    public Class getWantedClass() {
        return wantedClass;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
