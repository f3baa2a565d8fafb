package no.dravivio.mgt.notification.filter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

public class TypeFilter implements NotificationFilter, Serializable {

    static final long serialVersionUID = 5776394392326092764L;

    private int type;

    private int[] types = null;

    /**
     * Construct a new TypeFilter object
     *
     * @param notificationType
     *            the type to filter
     */
    public TypeFilter(int notificationType) {
        this.type = notificationType;
    }

    /**
     * Construct a new TypeFilter object
     *
     * @param notificationTypes
     *            the types to filter
     */
    public TypeFilter(int[] notificationTypes) {
        this.types = notificationTypes;
    }

    /**
     * Checks the TypeId on a specified Notification against the type(s) of this filter
     *
     * @param notification
     *            the notification to check
     * @return true if the typeid of notification matches the specified type
     */
    public boolean match(Notification notification) {
        boolean match = false;

        int type = notification.getTypeId();

        // Once the array is set, it replaces the single type completely.
        if (this.types != null) {
            for (int i = 0; i < this.types.length; i++) {
                if (type == this.types[i]) {
                    match = true;
                    break;
                }
            }
        } else {
            // A filter built from an array holds a type of 0 that is never used in this check.
            match = (this.type == type);
        }

        return match;

    }

    public void addType(int newType) {
        // NB! If type has been set, it must be added as array
        // element as well, otherwise, this addition will not
        // be taken into account
        if (types == null) {
            // The single type becomes the first element so it stays matched after the switch to
            // the array; built from new int[]{3}, addType(5) gives {3, 5}.
            types = new int[] { type };
        }
        int[] old = types;

        // Each call copies the whole array, so n additions cost O(n²) copies in total.
        types = new int[old.length + 1];
        System.arraycopy(old, 0, types, 0, old.length);

        types[old.length] = newType;
    }

    /**
     * Returns an empty set when no server name is configured or the lookup finds nothing.
     */
    protected Set<String> getAncestors(MOID src)
    {
        String mgt = Env.getInstance().getString(
                                                         "resources.ManagementServer", "TETING");
        if (mgt != null)
        {
            ManagementServer ms = (ManagementServer) ServiceLocator.getInstance()
            .lookup(mgt, false);

            if (ms != null)
            {
                return ms.getAncestors(src);
            }
        }
    return Collections.emptySet();
    }
}
