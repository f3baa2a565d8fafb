/*
 * Matches notifications by type id and, when a MOID list is set, by whether the notification's
 * managed-element MOID is in that list. The same list can be rendered as a filter string of
 * NE='...' terms joined by OR, but parsing a filter string is refused. The list starts null, is
 * created on the first addMoid, and can be replaced or read directly.
 */
package no.dravivio.mgt.notification.filter;

import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.Notification;

public class ScopeFilter extends NotExprFilter
{
    static final long serialVersionUID = 48709947171538795L;
    
    private MOIDList moidList = null;

    /**
     * The value -1 lets any type id pass the type check in match.
     */
    private int notificationType = -1;

    public ScopeFilter()
    {
    }

    public String getFilter()
    {
        String filter = "";
        if(moidList != null)
        {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < moidList.size(); i++)
            {
                MOID moid = moidList.getMOID(i);
                // Two MOIDs a and b give NE='a' OR NE='b'.
                if(sb.length()>0)
                    sb.append(" OR ");
                sb.append("NE='"+moid.toString()+"'");
            }
            // An empty list gives "Id=-1", while a null list gives an empty string.
            if(moidList.size() == 0)
                filter = "Id=-1";
            else
                filter = sb.toString();
        }
        return filter;
    }

    public void setFilter(String filter) throws ParseException 
    {
        throw new ParseException("Not supported");
    }
    
   
    public ScopeFilter(int notificationType)
    {
        this.notificationType = notificationType;
    }
    
    public ScopeFilter(int notificationType, MOIDList moidList)
    {
        this.moidList = moidList;
        this.notificationType = notificationType;
    }

    public void addMoid(MOID moid)
    {
        if (moidList == null)
        {
            moidList = new MOIDList();
        }
        moidList.add(moid);
    }

    public void removeMoid(MOID moid)
    {
        if (moidList != null)
            moidList.remove(moid);
    }

    public void setMoidList(MOIDList moidList)
    {
        this.moidList = moidList;
    }

    public MOIDList getMoidList()
    {
        return moidList;
    }

    public boolean match(Notification notification)
    {
        boolean result = false;
        if (notification != null)
            if (notificationType==-1 || notification.getTypeId() == notificationType)
            {
                // With no list, the type ids must be equal, so a filter built with -1 and no MOIDs
                // matches only notifications whose type id is -1.
                if (moidList != null)
                {
                    result = moidList.contains(notification.getMeMoid());
                }
                else
                    result = (notification.getTypeId() == notificationType);
            }
        return result;
    }
}
