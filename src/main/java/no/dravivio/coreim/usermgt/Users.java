package no.dravivio.coreim.usermgt;

import java.util.ArrayList;

import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.Relation;

import org.apache.log4j.Category;

/**
 * 
 * Users class for implementation of members mbean
 * 
 */
public class Users extends DefaultDynamicMBean implements UsersMBean {
    /**
     * Class name for User class
     */
    private static final String USER_CLASS =
        "no.dravivio.coreim.usermgt.User";

    /**
     * The attribute name for User ID
     */
    private static final String ATTR_USERID = "UserId";

    /**
     * The attribute name for the user resources
     */
    private static final String ATTR_USER_RESOURCES = "Resources";

    /**
     * Name of the relation type
     */
    private static final String REL_TYPE = "AXXRelation";
    /**
     * Parent role
     */
    private static final String PARENT_ROLE = "parent";
    /**
     * Child role
     */
    private static final String CHILD_ROLE = "child";

    /**
     * List of children
     */
    private MOIDList children = new MOIDList();
    /**
     * A handle to db
     */
    private DBResource dbResource;
    private Category cat =
        Category.getInstance("im.usermgt.Users");
    /**
     * Constructor
     * 
     * @param info
     */
    public Users(MBeanInfo info) {
        super(info);
    }

    /**
     * Get the number of users
     * 
     * @return Integer
     */
    public Integer getNumberOfUsers() {
        MOID id = getId();
        MOID childrenPattern =
            new MOID(USER_CLASS, null, id.getResourceId());

        QueryPath query = new QueryPath(id, childrenPattern);
        // The count also refreshes the cached children list that addUser and removeUser use.
        children =
            resource.queryMBeans(query);
        return new Integer(children.size());
    }

    /**
     * Adds a user
     * 
     * @param atts The AttributeList for User
     * @return MOID
     */
    public MOID addUser(AttributeList atts) {
        // The new id is added to the cache; failures are thrown before this point.
        MOID retval = localAddUser(context.getResource(), moid, atts);
        children.add(retval);
        return retval;
    }

    /**
     * Remove a User mbean
     * 
     * @param user The MOID for User mbean
     */
    public void removeUser(MOID user) {
    	// A copy is passed so the remove inside localRemoveUser does not touch the cached list.
    	ArrayList listOfChildren = new ArrayList();
    	for(int i=0;i<children.size();i++){
    		listOfChildren.add(children.get(i));
    	}
    	
        localRemoveUser(context.getResource(), listOfChildren, user);
        // The cache is cleared rather than updated; getNumberOfUsers rebuilds it.
        children = new MOIDList();
    }

    /**
     * Used to refuse user ids that equal an existing role id.
     */
    private MOIDList getRoleWithId(String id) {
        MOID query = new MOID(Role.class.getName(), id, context.getResource().getRID());
        return context.getManagementServer().queryMBeans(query);
    }
	/**
	 * @param resource
	 * @param usersMoid
	 * @param atts
	 * @return MOID
	 * @throws InstanceAlreadyExistsException
	 */
	private MOID localAddUser(
		ManagedResource resource,
		MOID usersMoid,
        AttributeList atts)
        throws InstanceAlreadyExistsException {
        MOID newMOID = null;
        try {
            dbResource = (DBResource) resource;
            // Sets this object's moid to the Users object passed in.
            moid = usersMoid;
            Attribute userAtt = atts.getAttribute(ATTR_USERID);
            // Sjekk om vi kan opprette ID.
            MOIDList roles = getRoleWithId((String)userAtt.getValue());
            if (roles != null && roles.size() > 0){
            	String msg = "It is not allowed to create a user with id:"+userAtt.getValue();
            	cat.error(msg);
            	// Rejection reaches the caller, as other failures do.
            	throw new AttributesOperationException(msg);
            }
            newMOID =
                new MOID(
                    USER_CLASS,
                    userAtt.getValue().toString(),
                    getId().getResourceId());

            // The user object must exist before its attributes are set and before the relation
            // refers to it.
            dbResource.getContainerDB().create(newMOID);
            dbResource.setAttributes(newMOID, atts);

            // Construct relation
            StringBuffer relIdBuff = new StringBuffer();
            // The relation id joins parent id, user id and resource id without separators, e.g.
            // "Users"+"anna"+"r1" = "UsersannaR1" style strings.
            relIdBuff.setLength(0);
            relIdBuff.append(usersMoid.getObjectId().getId());
            relIdBuff.append(newMOID.getObjectId().getId());
            relIdBuff.append(usersMoid.getResourceId().getId());

            // Add relation
            no.dravivio.mgt.relation.Role roleArray[] = new no.dravivio.mgt.relation.Role[2];
            roleArray[0] = new no.dravivio.mgt.relation.Role(PARENT_ROLE, usersMoid);
            roleArray[1] = new no.dravivio.mgt.relation.Role(CHILD_ROLE, newMOID);
            dbResource.getRelationDB().addRelation(
                new Relation(
                    relIdBuff.toString(),
                    REL_TYPE,
                    roleArray));
            
        } catch(AttributesOperationException aoe){
        	// Rethrown so validation and runtime errors reach the caller instead of the generic
        	// handler below.
        	throw aoe;
        } catch (AxxRuntimeException are) {
        	throw are;
        }
        catch (Exception e) {
        	cat.error("addUser caught "+e.getClass().getName(),e);
        	throw new RuntimeException(e);
        		
        }
        return newMOID;
    }

    /**
     * @param resource
     * @param children
     * @param toRemove
     * @return ArrayList of remaining children
     */
    private ArrayList localRemoveUser(
        ManagedResource resource,
        ArrayList children,
        MOID toRemove) {
        dbResource = (DBResource) resource;

        // First remove all resources
        try {
            // Resource rows are cleared first so none remain after the user object is deleted.
            Object o =
                dbResource.getAttribute(
                    toRemove,
                    ATTR_USER_RESOURCES);
            if (o != null) {
                MOID res = (MOID) o;
                MOID[] rows =
                    ((AxxMBTableMBean) MBeanProxy.createInstance(
                        res,
                        context.getManagementServer())).getRows();
                if (rows.length > 0) {
                    for (int i = 0; i < rows.length; i++) {
                        // Each row is deleted on its own, so one failure does not stop the
                        // rest.
                        try {
                            ((AxxMBTableMBean) MBeanProxy
                                .createInstance(
                                    res,
                                    context.getManagementServer()))
                                .deleteRow(rows[i]);
                        } catch (Exception ioe) {
                            cat.error(
                                "Unable to delete resource : "
                                    + rows[i]
                                        .getObjectId()
                                        .getId()
                                    + " from user",
                                ioe);
                        }
                    }
                }
            }

            // Runs even when some rows failed; a failure here is reported to the caller.
            dbResource.getContainerDB().delete(toRemove);
        } catch (Exception e) {
        	cat.error("Exception caught",e);
        	throw new RuntimeException(e);
        }

        // remove the moid which was just deleted above
        children.remove(toRemove);
        return children;
    }
}
