/*
 * Describes a notification feature by name, description and an array of notification type strings.
 * clone builds the copy through a private copy constructor, and getNotificationTypes hands out a
 * fresh array.
 */
package no.dravivio.mgt;

import java.io.Serializable;

public class MBeanNotificationInfo extends MBeanFeatureInfo implements Serializable, Cloneable
{
    static final long serialVersionUID = -4667680139752704148L;

    private String[] types = null;

    public MBeanNotificationInfo(String name, String[] notifs, String description)
    {
        super(name, description);
        types = notifs;
    }

    private MBeanNotificationInfo(MBeanNotificationInfo old)
    {
        super(old.name, old.getDescription());
        // The copy shares the types array with the original; callers only ever see copies of it.
        types = old.types;
    }

    public Object clone()
    {
        return new MBeanNotificationInfo(this);
    }

    public String[] getNotificationTypes()
    {
        if (types != null)
        {
            int len = types.length;
            String[] res = new String[len];
            for (int i = 0; i < len; i++)
                res[i] = new String(types[i]);
            return res;
        }
        else
        {
            // A null types array is reported as an empty array rather than null.
            return new String[0];
        }
    }
}
