package no.dravivio.coreim.usermgt;

import java.security.BasicPermission;
import java.security.Permission;

import javax.security.auth.Subject;

import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.security.MBeanPermission;

/**
 * Grants MBean access only where the MBean's object id equals the name of the user in the current
 * subject.
 */
public class CurrentUserMBeanPermission extends BasicPermission {

    final static long serialVersionUID = 6789308933201881856L;
    
    public CurrentUserMBeanPermission(String name, String actions)
    {
      // Name and actions are ignored; a single space is passed because BasicPermission rejects an
      // empty name.
      super(" ");
    }

    /**
     * Tests whether the given permission is allowed by this CurrentUserMBeanPermission,
     * i.e. whether it targets the MBean of the current user.
     *
     * @param  p The target permission.
     *
     * @return \c true if the given permission is allowed by this
     *         instance, otherwise \c false
     */
    public boolean implies(Permission p)
    {
        boolean result = false;
        // Any other permission type, a missing subject or a missing user principal denies.
        if (p instanceof MBeanPermission)
        {
            MOID moid = ((MBeanPermission)p).getMoid();
            String oid = moid.getObjectId().getId();
            Subject sub = SubjectUtil.getSubject();
            if (sub != null) {
                UserPrincipal user =
                        SubjectUtil.getPrincipal(sub, UserPrincipal.class);
                if (user != null) {
                    String username = user.getName();
                    result = oid.equals(username);
                }
            }
        }
        return result;
    }
}
